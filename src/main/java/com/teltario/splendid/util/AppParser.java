/*
 * Reads package names from an XML resource given by id, walking the whole document once per call
 * with the platform pull parser. The first method keeps <App> elements with check="true", the
 * second keeps every <FollowApp>, and the third collects both kinds into two separate lists. Any
 * exception is logged and ends the walk early, and whatever was collected by then is returned.
 */
package com.teltario.splendid.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class AppParser {

	private static final String TAG = "AppParser";

	public static List<String> getDefaultCheckedAppList(Context context, int id) {
		// Stays null until the START_DOCUMENT event, so null comes back only if an exception is
		// thrown before the first event is handled.
		List<String> list = null;

		try (XmlResourceParser xmlPullParser = context.getResources().getXml(id)) {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						if (list == null) {
							list = new ArrayList<String>();
						}
						break;
					case XmlPullParser.START_TAG:
						// The check attribute must be exactly "true", so an <App> with "TRUE" or
						// with no check attribute is skipped. A missing package_name adds null,
						// and duplicates are kept.
						if ("App".equals(xmlPullParser.getName()) && "true".equals(xmlPullParser.getAttributeValue(null, "check"))) {
							list.add(xmlPullParser.getAttributeValue(null, "package_name"));
						}
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return list;
	}

	public static List<String> getFollowSettingsAppList(Context context, int id) {
		List<String> list = null;

		try (XmlResourceParser xmlPullParser = context.getResources().getXml(id)) {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						if (list == null) {
							list = new ArrayList<String>();
						}
						break;
					case XmlPullParser.START_TAG:
						// No check attribute is consulted here, so every <FollowApp> is included.
						if ("FollowApp".equals(xmlPullParser.getName())) {
							list.add(xmlPullParser.getAttributeValue(null, "package_name"));
						}
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return list;
	}

	/**
	 * Same walk again, for the tab filters: { package_name of every <App>, package_name of every
	 * <FollowApp> }.
	 */
	public static Object[] getAppList(Context context, int id) {
		// Both lists exist before parsing starts, so neither element of the result is ever null,
		// even when the resource cannot be opened. Callers must cast each element back to
		// List<String>.
		List<String> appList = new ArrayList<String>();
		List<String> followList = new ArrayList<String>();

		try (XmlResourceParser xmlPullParser = context.getResources().getXml(id)) {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("App".equals(xmlPullParser.getName())) {
						appList.add(xmlPullParser.getAttributeValue(null, "package_name"));
					} else if ("FollowApp".equals(xmlPullParser.getName())) {
						followList.add(xmlPullParser.getAttributeValue(null, "package_name"));
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return new Object[] { appList, followList };
	}
}
