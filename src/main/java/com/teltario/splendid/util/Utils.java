/*
 * Static helpers shared by the app. They convert between slider positions and channel values,
 * build short option strings for color temperature and HSV, and test screen size and features.
 * They also cache a check for the five-level reading mode and turn a service action into an
 * explicit intent. The only state is the preference entry that is5LevelReadingMode writes on its
 * first call.
 */
package com.teltario.splendid.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.teltario.splendid.SplendidColor;

import java.io.File;
import java.util.List;

public class Utils {

	public static int hsvValueToProgress(double value, double value_step, double value_min) {
		// The int cast truncates toward zero, so a value that falls between two steps gives the
		// lower position when the result is positive.
		return (int) Arith.div(Arith.sub(value, value_min), value_step);
	}

	public static double hsvProgressToValue(int progress, double value_step, double value_min) {
		return Arith.add(Arith.mul(progress, value_step), value_min);
	}

	/**
	 * Maps positions 0..20 to a two-digit label: below 10 gives "C" plus the distance from 10,
	 * above 10 gives "W" plus the distance, and 10 gives "DEF". For example, 3 gives C07, 0 gives
	 * C10, 13 gives W03 and 20 gives W10. Outside 0..20 the label gets three digits, so -1 gives
	 * C011.
	 */
	public static String convertProcessToColorTemp(int progress) {
		String cmd;
		if (progress < 10) {
			if (10 - progress == 10)
				cmd = "C" + (10 - progress);
			else
				cmd = "C0" + (10 - progress);
		} else if (progress > 10) {
			if (progress - 10 == 10)
				cmd = "W" + (progress - 10);
			else
				cmd = "W0" + (progress - 10);
		} else
			cmd = "DEF";

		return cmd;
	}

	public static String convertColorHSV(SplendidColor splendidColor) {
		return "-h " + splendidColor.h + " -s " + splendidColor.s + " -i " + splendidColor.v;
	}

	public static String convertColorHSV(double h, double s, double v) {
		return "-h " + h + " -s " + s + " -i " + v;
	}

	public static boolean isPhoneMode(Context context) { //smallest width < 600 dp
		Configuration rConfig = context.getResources().getConfiguration();
		return rConfig.smallestScreenWidthDp < 600;
	}

	/**
	 * Below 720 dp the result is true. From 720 to 799 dp it is true only when the rounded
	 * diagonal is under 9 inches: 8.4 rounds to 8 and gives true, while 8.6 rounds to 9 and gives
	 * false. At 800 dp and above the result is false.
	 */
	public static boolean isPortraitMode(Context context) {
		boolean result = false;

		Configuration rConfig = context.getResources().getConfiguration();
		if (rConfig.smallestScreenWidthDp >= 720) {
			if (rConfig.smallestScreenWidthDp < 800)
				if (getScreenInches(context) < 9)
					result = true;
		} else
			result = true;

		return result;
	}

	public static boolean supportWindowTranslucentStatus(Context context) {
		// getIdentifier returns 0 when the framework defines no attribute of that name.
		return (context.getResources().getIdentifier("windowTranslucentStatus", "attr", "android") != 0);
	}

	public static boolean is5LevelReadingMode(Context context) {
		boolean result = false;

		// Always false before API 21. Otherwise the answer is cached in private preferences, where
		// -1 means not yet checked. The first call searches the LUT directory tree for
		// LUT_Rd03.txt and stores 1 or 0, so later calls never touch the filesystem.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SharedPreferences sp = context.getSharedPreferences("asus.preference.splendid", // file name
					Context.MODE_PRIVATE);
			int is5level = sp.getInt("READINGMODE_IS_5_LEVEL", -1);

			if (is5level == -1) {
				String searchFile = "LUT_Rd03.txt";
				boolean fileExist = checkFile("/system/etc/firmware/Splendid/LUT/", searchFile, false);
				if (fileExist) {
					is5level = 1;
				} else {
					is5level = 0;
				}
				sp.edit().putInt("READINGMODE_IS_5_LEVEL", is5level).commit();
			}
			if (is5level == 1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Does a depth-first search under path for a regular file named exactly file and stops at the
	 * first hit. A path that cannot be listed gives false, and passing bFounded as true returns
	 * true at once.
	 */
	private static boolean checkFile(String path, String file, boolean bFounded) {
		if (!bFounded) {

			File dir = new File(path);
			String files[] = dir.list();

			if (files != null) {

				for (String f : files) {

					File tmp = new File(dir.getPath() + "/" + f);
					if (tmp.isFile() && f.equals(file)) {
						bFounded = true;
						break;
					}

					if (tmp.isDirectory()) {
						bFounded = checkFile(dir.getPath() + "/" + f, file, bFounded);

						if (bFounded) {
							break;
						}
					}

				}
			} else {
				bFounded = false;
			}
		}

		return bFounded;
	}

	public static boolean isAndroidL(Context context) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}

	public static int getDefaultScreenMode(Context context) {
		return 0;
	}

	/**
	 * Returns null unless exactly one service answers the action implicitIntentStr.
	 */
	public static Intent getExplicitIntent(Context context, String implicitIntentStr) {
		PackageManager pm = context.getPackageManager();
		Intent implicitIntent = new Intent(implicitIntentStr);
		// Only services are queried. The returned intent carries the component alone, not the
		// original action.
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
		if (resolveInfos == null || resolveInfos.size() != 1) {
			return null;
		}
		ResolveInfo resolveInfo = resolveInfos.get(0);
		String packageName = resolveInfo.serviceInfo.packageName;
		String className = resolveInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		Intent explicitIntent = new Intent();
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

	/**
	 * Computes the diagonal from pixel counts divided by per-axis dpi and rounds it to whole
	 * inches. For example, 1920x1200 at 240 dpi on both axes gives 8 x 5 inches, and sqrt(89) ≈
	 * 9.43 is returned as 9.
	 */
	private static int getScreenInches(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float xInches = dm.widthPixels / dm.xdpi;
		float yInches = dm.heightPixels / dm.ydpi;
		double screenSize = Math.sqrt(xInches * xInches + yInches * yInches);
		Log.i("AsusSplendidActivity", String.valueOf(screenSize));
		return (int) Math.round(screenSize);
	}

}
