/*
 * Checks AppParser against the shipped readingmode_app_list XML, and the two AppFilter instances
 * behind ReadingModeAppFragment's tabs. The shipped list is expected to give settings as checked
 * by default, and calendar and deskclock as following settings. getAppList returns an array whose
 * first element is the recommend list and whose second is the follow list. Each filter is given
 * the context with init before filterApp is called.
 */
package com.teltario.splendid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.teltario.splendid.R;
import com.teltario.splendid.mode.ReadingModeAppFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only packageName and flags are set, the two fields these filters are checked against.
     */
    private static ApplicationInfo app(String packageName, int flags) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.flags = flags;
        return info;
    }

    @Test
    public void theShippedListGivesCheckedFollowingAndTabApps() {
        assertEquals(Arrays.asList("com.android.settings"),
                AppParser.getDefaultCheckedAppList(context, R.xml.readingmode_app_list));
        assertEquals(Arrays.asList("com.android.calendar", "com.android.deskclock"),
                AppParser.getFollowSettingsAppList(context, R.xml.readingmode_app_list));
        Object[] lists = AppParser.getAppList(context, R.xml.readingmode_app_list);
        assertEquals(Arrays.asList("com.android.settings", "com.teltario.browser", "com.android.email"), lists[0]);
        assertEquals(Arrays.asList("com.android.calendar", "com.android.deskclock"), lists[1]);
    }

    @Test
    public void theTabFiltersSplitTheInstalledApps() {
        ReadingModeAppFragment.AppFilter recommend = ReadingModeAppFragment.RECOMMEND_APP_FILTER;
        recommend.init(context);
        // The same email app passes on the first call and fails on the second, so the recommend
        // filter accepts a package only once after init; an unlisted app fails.
        assertTrue(recommend.filterApp(app("com.android.email", ApplicationInfo.FLAG_SYSTEM)));
        assertFalse(recommend.filterApp(app("com.android.email", ApplicationInfo.FLAG_SYSTEM)));
        assertFalse(recommend.filterApp(app("com.example.notes", 0)));

        ReadingModeAppFragment.AppFilter thirdParty = ReadingModeAppFragment.THIRD_PARTY_FILTER;
        thirdParty.init(context);
        // Apps in the shipped lists are left out whatever their flags, and so is a plain system
        // app, while an updated system app and a non-system app pass.
        assertFalse(thirdParty.filterApp(app("com.android.email", 0)));
        assertFalse(thirdParty.filterApp(app("com.android.calendar", 0)));
        assertFalse(thirdParty.filterApp(app("com.android.systemui", ApplicationInfo.FLAG_SYSTEM)));
        assertTrue(thirdParty.filterApp(app("com.android.chrome",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)));
        assertTrue(thirdParty.filterApp(app("com.example.notes", 0)));
    }
}
