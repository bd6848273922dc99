/*
 * Loads per-device display tuning at construction and then only serves it through getters: a
 * default, max, min and step for three channels named h, s and i, plus several flags. The
 * constructor first matches the device name against known product series and appends a phone or
 * pad suffix. It then tries an XML file on the system partition, then the config resource bundled
 * with the app, and finally hard-coded values. Reading-mode support is decided last, from
 * whichever product name ended up loaded. Nothing is reloaded later, so the object keeps the
 * screen mode seen at construction.
 */
package com.teltario.splendid.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.splendid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config {

	private static final String TAG = "Config";

	/**
	 * Each entry is tested as a substring of the upper-cased device name, in array order, and the
	 * first hit wins. For example, a device named "t00c" matches "T00C".
	 */
	public static final String[] PADPHONE_SERIES_PRODUCT = new String[] { "A80", "A86", "T00C", "T008", "T00D", "T00E", "T00N", "T00S", "T00T" };
	/**
	 * Compared by exact equality against the loaded product_name, not against the device name.
	 */
	public static final String[] SPECIAL_SUPPORT_READINGMODE_PRODUCT = new String[] { "ASUS_T00F", "ASUS_T00G" };

	private String product_name;
	private int mDDSMode = 0; // 0: unknown, 1: phone, 2: pad

	private double h_default;
	private double s_default;
	private double i_default;
	private double h_max;
	private double h_min;
	private double s_max;
	private double s_min;
	private double i_max;
	private double i_min;
	private double h_step;
	private double s_step;
	private double i_step;
	private boolean is_vivid_default;
	private int advance_ui_mode;
	private boolean independent_vivid_hsv;
	private boolean is_two_panel;
	private boolean need_both_gamma_and_hsv;
	private boolean is_support_reading_mode = false;

	public boolean init_success;

	public Config(Context context) {
		// Holds the raw device name until a series matches. It is then replaced by the series code
		// plus "_PHONE" or "_PAD", and mDDSMode records which suffix was used.
		String asus_padphone_product = Build.DEVICE;
		for (String tmp : PADPHONE_SERIES_PRODUCT) {
			if (asus_padphone_product.toUpperCase().contains(tmp)) {

				if (Utils.isPhoneMode(context)) {
					Log.d(TAG, "Padphone series: " + tmp + "_PHONE");
					asus_padphone_product = tmp + "_PHONE";
					mDDSMode = 1;
				} else {
					Log.d(TAG, "Padphone series: " + tmp + "_PAD");
					asus_padphone_product = tmp + "_PAD";
					mDDSMode = 2;
				}
				break;
			}
		}
		// With no series match an empty name is passed, so the file's first <config> is accepted
		// whatever its product. The resource fallback below is given the raw device name instead
		// and accepts only a config whose first attribute equals it.
		init_success = getConfigFromFile(context, mDDSMode == 0 ? "" : asus_padphone_product);

		if (!init_success) {
			init_success = getConfigFromRes(context, asus_padphone_product);
		}

		if (init_success) {
			if (Constants.DEBUG) {
				Log.d(TAG, toString());
			}
		} else {
			Log.d(TAG, "init config fail, use default ME302C config");
			// The hard-coded values overwrite anything left behind by rejected elements, including
			// product_name.
			initConfig();
		}

		// Runs after all three sources, so it sees the final product_name, including the fallback
		// one.
		for (String tmp : SPECIAL_SUPPORT_READINGMODE_PRODUCT) {
			if (tmp.equals(product_name)) {
				is_support_reading_mode = true;
				break;
			}
		}
	}

	/**
	 * Follows the same sequence as the constructor above, but the phone-or-pad choice comes from
	 * the argument instead of the current screen, so either mode's config can be loaded.
	 */
	public Config(Context context, boolean isPhoneMode) {
		String asus_padphone_product = Build.DEVICE;
		for (String tmp : PADPHONE_SERIES_PRODUCT) {
			if (asus_padphone_product.toUpperCase().contains(tmp)) {

				if (isPhoneMode) {
					Log.d(TAG, "Padphone series: " + tmp + "_PHONE");
					asus_padphone_product = tmp + "_PHONE";
					mDDSMode = 1;
				} else {
					Log.d(TAG, "Padphone series: " + tmp + "_PAD");
					asus_padphone_product = tmp + "_PAD";
					mDDSMode = 2;
				}
				break;
			}
		}
		init_success = getConfigFromFile(context, mDDSMode == 0 ? "" : asus_padphone_product);

		if (!init_success) {
			init_success = getConfigFromRes(context, asus_padphone_product);
		}

		if (init_success) {
			if (Constants.DEBUG) {
				Log.d(TAG, toString());
			}
		} else {
			Log.d(TAG, "init config fail, use default ME302C config");
			initConfig();
		}

		for (String tmp : SPECIAL_SUPPORT_READINGMODE_PRODUCT) {
			if (tmp.equals(product_name)) {
				is_support_reading_mode = true;
				break;
			}
		}
	}

	/**
	 * Fills the fields from the first accepted <config> element and returns true. It returns false
	 * when the file is missing, unreadable or malformed, or when no element is accepted.
	 */
	private boolean getConfigFromFile(Context context, String specify_product) {
		boolean success = false;
		FileInputStream fis = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			fis = new FileInputStream(new File("/system/etc/firmware/Splendid/asussplendid_config.xml"));
			// A null encoding lets the pull parser work out the encoding from the document itself.
			xpp.setInput(fis, null);

			//Begin processing some XML!
			int index;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("config")) {
						index = 0;
						// Attributes are read by position, not by name. Each <config> must list 18
						// of them in this order: product name, the three defaults, h max/min, s
						// max/min, i max/min, the three steps, vivid default, advance UI mode,
						// independent vivid HSV, two-panel, and need-both. product_name is written
						// even for elements that are then rejected.
						product_name = xpp.getAttributeValue(index++);
						if (!TextUtils.isEmpty(specify_product)) { // for Padphone series products
							if (!specify_product.equals(product_name)) {
								Log.d(TAG, "non-matching config:" + product_name);
								// The parser must be advanced before continue, because continue
								// skips the next() at the loop's end and the same tag would
								// otherwise be examined forever.
								eventType = xpp.next();
								continue;
							}
						}
						h_default = Double.parseDouble(xpp.getAttributeValue(index++));
						s_default = Double.parseDouble(xpp.getAttributeValue(index++));
						i_default = Double.parseDouble(xpp.getAttributeValue(index++));
						h_max = Double.parseDouble(xpp.getAttributeValue(index++));
						h_min = Double.parseDouble(xpp.getAttributeValue(index++));
						s_max = Double.parseDouble(xpp.getAttributeValue(index++));
						s_min = Double.parseDouble(xpp.getAttributeValue(index++));
						i_max = Double.parseDouble(xpp.getAttributeValue(index++));
						i_min = Double.parseDouble(xpp.getAttributeValue(index++));
						h_step = Double.parseDouble(xpp.getAttributeValue(index++));
						s_step = Double.parseDouble(xpp.getAttributeValue(index++));
						i_step = Double.parseDouble(xpp.getAttributeValue(index++));
						// Boolean attributes are true only for the exact text "true"; "True" or
						// any other value gives false.
						is_vivid_default = xpp.getAttributeValue(index++).equals("true");
						advance_ui_mode = Integer.parseInt(xpp.getAttributeValue(index++));
						independent_vivid_hsv = xpp.getAttributeValue(index++).equals("true");
						is_two_panel = xpp.getAttributeValue(index++).equals("true");
						need_both_gamma_and_hsv = xpp.getAttributeValue(index++).equals("true");

						success = true;
						// Stops at the first accepted element, so later matching elements are
						// ignored.
						break;
					}
				}
				eventType = xpp.next();
			}

			fis.close();

		} catch (XmlPullParserException e2) {
			Log.d(TAG, "Ill-formatted asussplendid.config file");
		} catch (IOException e) {
			Log.d(TAG, "Unable to read asussplendid.config file");
		} finally {
			// Closes the stream on the exception paths as well; on the success path it was already
			// closed above.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return success;
	}

	/**
	 * Uses the same positional parse as getConfigFromFile, but over the app's bundled config
	 * resource.
	 */
	private boolean getConfigFromRes(Context context, String specify_product) {
		boolean success = false;
		XmlResourceParser xrp = null;

		try {
			xrp = context.getResources().getXml(R.xml.asussplendid_config);
			int index;
			// The event type is read fresh from the parser on each pass, so the next() calls,
			// including the one before continue, are what move the loop forward.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().equals("config")) {
						index = 0;
						product_name = xrp.getAttributeValue(index++);
						if (!TextUtils.isEmpty(specify_product)) { // for Padphone series products
							if (!specify_product.equals(product_name)) {
								Log.d(TAG, "non-matching config:" + product_name);
								xrp.next();
								continue;
							}
						}
						h_default = Double.parseDouble(xrp.getAttributeValue(index++));
						s_default = Double.parseDouble(xrp.getAttributeValue(index++));
						i_default = Double.parseDouble(xrp.getAttributeValue(index++));
						h_max = Double.parseDouble(xrp.getAttributeValue(index++));
						h_min = Double.parseDouble(xrp.getAttributeValue(index++));
						s_max = Double.parseDouble(xrp.getAttributeValue(index++));
						s_min = Double.parseDouble(xrp.getAttributeValue(index++));
						i_max = Double.parseDouble(xrp.getAttributeValue(index++));
						i_min = Double.parseDouble(xrp.getAttributeValue(index++));
						h_step = Double.parseDouble(xrp.getAttributeValue(index++));
						s_step = Double.parseDouble(xrp.getAttributeValue(index++));
						i_step = Double.parseDouble(xrp.getAttributeValue(index++));
						is_vivid_default = xrp.getAttributeValue(index++).equals("true");
						advance_ui_mode = Integer.parseInt(xrp.getAttributeValue(index++));
						independent_vivid_hsv = xrp.getAttributeValue(index++).equals("true");
						is_two_panel = xrp.getAttributeValue(index++).equals("true");
						need_both_gamma_and_hsv = xrp.getAttributeValue(index++).equals("true");

						success = true;
						break;
					}
				}
				xrp.next();
			}
			xrp.close();

		} catch (XmlPullParserException e) {
			Log.d(TAG, "Ill-formatted asussplendid.config file");
		} catch (IOException e) {
			Log.d(TAG, "Unable to read asussplendid.config file");
		} finally {
			if (xrp != null) {
				xrp.close();
			}
		}

		return success;
	}

	/**
	 * With these values, h spans (50 - (-50)) / 1 = 100 steps, s spans 2.0 / 0.02 = 100 steps, and
	 * i spans (1.99 - 0.79) / 0.01 = 120 steps.
	 */
	private void initConfig() { //default is ME302C config
		product_name = "ME302C";

		h_default = 0.0;
		s_default = 1.0;
		i_default = 1.0;

		h_max = 50.0;
		h_min = -50.0;
		s_max = 2.0;
		s_min = 0.0;
		i_max = 1.99;
		i_min = 0.79;

		h_step = 1.0;
		s_step = 0.02;
		i_step = 0.01;

		is_vivid_default = false;
		advance_ui_mode = 1;
		independent_vivid_hsv = false;
		is_two_panel = false;
		need_both_gamma_and_hsv = false;
	}

	@Override
	public String toString() {
		// The constructors log this string only when Constants.DEBUG is set.
		return "Config:{product_name:" + product_name + ", h_default:" + h_default + ", s_default:" + s_default + ", i_default:" + i_default + ", h_max:" + h_max + ", h_min:"
				+ h_min + ", s_max:" + s_max + ", s_min:" + s_min + ", i_max:" + i_max + ", i_min:" + i_min + ", h_step:" + h_step + ", s_step:" + s_step + ", i_step:" + i_step
				+ ", is_vivid_default:" + is_vivid_default + ", advance_ui_mode:" + advance_ui_mode + ", independent_vivid_hsv:" + independent_vivid_hsv + ", is_two_panel:" + is_two_panel
				+ ", need_both_gamma_and_hsv:" + need_both_gamma_and_hsv + ", is_support_reading_mode:" + is_support_reading_mode + "}";

	}

	/**
	 * Returns 0 when no series matched, 1 for phone and 2 for pad; the value is fixed at
	 * construction.
	 */
	public int getDDSMode() {
		return mDDSMode;
	}

	public String getName() {
		return product_name;
	}

	public double getHDefault() {
		return h_default;
	}

	public double getSDefault() {
		return s_default;
	}

	public double getIDefault() {
		return i_default;
	}

	public double getHMax() {
		return h_max;
	}

	public double getHMin() {
		return h_min;
	}

	public double getSMax() {
		return s_max;
	}

	public double getSMin() {
		return s_min;
	}

	public double getIMax() {
		return i_max;
	}

	public double getIMin() {
		return i_min;
	}

	public double getHStep() {
		return h_step;
	}

	public double getSStep() {
		return s_step;
	}

	public double getIStep() {
		return i_step;
	}

	public boolean getIsVividDefault() {
		return is_vivid_default;
	}

	public int getAdvanceUiMode() {
		return advance_ui_mode;
	}

	public boolean getIsIndependentVividHsv() {
		return independent_vivid_hsv;
	}

	public boolean getIsTwoPanel() {
		return is_two_panel;
	}

	public boolean needBothGammaAndHSV() {
		return need_both_gamma_and_hsv;
	}

	public boolean getIsSupportReadingMode() {
		return is_support_reading_mode;
	}

}
