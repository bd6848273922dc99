package com.teltario.splendid.util;

import android.os.Build;

public class Constants {
	public static final boolean DEBUG = Build.TYPE.equals("userdebug");

	public static final String[] READING_MODE_OPTION2LUT = new String[] { "RdWeak", "RdStrong", "Rd01", "Rd02", "Rd03" }; // map option to LUT name
	/**
	 * The two tables are inverse permutations of each other. Seekbar positions 0 to 4 give RdWeak,
	 * Rd01, Rd02, Rd03 and RdStrong. Edit both tables together.
	 */
	public static final int[] READING_MODE_SEEKBAR_PROGRESS2OPTION = new int[] { 0, 2, 3, 4, 1 }; // map progress to option
	public static final int[] READING_MODE_SEEKBAR_OPTION2PROGRESS = new int[] { 0, 4, 1, 2, 3 }; // map option to progress
}
