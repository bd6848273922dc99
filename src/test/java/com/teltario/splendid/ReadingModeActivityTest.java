/*
 * Robolectric tests for ReadingModeActivity. Setup installs five packages, four of them flagged as
 * system apps, then starts the activity and idles the looper. The tests work the action-bar
 * switch, the pager's two tabs and the rows in the lists. They check the main-switch value in
 * Settings.System, the TaskWatcherService5Level intent that gets started and its reader-mode
 * extra, and the per-package values read back through readingMode. After each test the provider is
 * shut down so that its database closes.
 */
package com.teltario.splendid;

import static com.teltario.splendid.provider.SplendidProviderTest.readingMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingModeActivityTest {
    private static final String MAIN_SWITCH = "asus_splendid_reading_mode_main_switch";
    private static final String READER_MODE = "asus.splendid.quicksetting.intent.extra.READER_MODE";

    private ReadingModeActivity activity;
    private ContentResolver resolver;

    /**
     * FLAG_INSTALLED is added to every package, whatever flags the caller passes.
     */
    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() {
        install("com.android.settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.teltario.browser", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.calendar", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.systemui", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.notes", 0);
        activity = Robolectric.setupActivity(ReadingModeActivity.class);
        resolver = activity.getContentResolver();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeTheStore() {
        // The provider is found by its authority, and its own instance is shut down before the
        // client is released.
        ContentProviderClient client = resolver.acquireContentProviderClient("com.teltario.splendid");
        client.getLocalContentProvider().shutdown();
        client.close();
    }

    private ListView list(int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager's children are offset by one from the tab index, so tab 0's list is inside
        // child 1.
        return ((ViewGroup) pager.getChildAt(tab + 1)).findViewById(android.R.id.list);
    }

    private List<String> labels(int tab) {
        List<String> labels = new ArrayList<String>();
        ListView list = list(tab);
        // Only rows laid out as child views are read, so the labels cover just the visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.application_name)).getText().toString());
        }
        return labels;
    }

    private View row(int tab, String label) {
        int index = labels(tab).indexOf(label);
        // Fails with the missing label instead of passing -1 on to getChildAt.
        if (index < 0) {
            throw new AssertionError("no row " + label);
        }
        return list(tab).getChildAt(index);
    }

    private void click(String label) {
        View row = row(0, label);
        ListView list = list(0);
        // Goes through the list's item-click listener as a tap does, with the row's real adapter
        // position.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void mainSwitchWritesTheSettingStartsTheServiceAndGreysTheList() {
        Switch mainSwitch = (Switch) activity.getActionBar().getCustomView();
        // While the main switch is off, the rows' checkboxes are greyed.
        assertFalse(row(0, "com.android.settings").findViewById(R.id.checkbox).isEnabled());

        mainSwitch.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Settings.System.getInt(resolver, MAIN_SWITCH, 0));
        // Turning the switch on starts the watcher service with reader mode 1 and enables the
        // rows.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TaskWatcherService5Level.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(READER_MODE, -1));
        assertTrue(row(0, "com.android.settings").findViewById(R.id.checkbox).isEnabled());

        // An outside change of the setting, as quick settings makes it.
        Settings.System.putInt(resolver, MAIN_SWITCH, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mainSwitch.isChecked());
        // The setting's observer turns the switch off again and greys the row labels as well.
        assertFalse(row(0, "com.android.settings").findViewById(R.id.application_name).isEnabled());
    }

    @Test
    public void tabsListTheRecommendedAndTheThirdPartyApps() {
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Recommended", pager.getAdapter().getPageTitle(0));
        assertEquals("Third party", pager.getAdapter().getPageTitle(1));
        // Calendar and systemui are installed as system apps but are not expected on the
        // Recommended tab; the browser gets a second "(Smart reader)" row.
        assertEquals(Arrays.asList("com.android.settings", "com.teltario.browser", "com.teltario.browser(Smart reader)"),
                labels(0));

        // As a tap on the tab strip does; a drawn frame lets the pager settle.
        pager.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        activity.getWindow().getDecorView().draw(canvas);
        activity.getWindow().getDecorView().draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.notes", "Splendid"), labels(1));
    }

    @Test
    public void rowClicksStoreTheChoiceLockTheSmartReaderRowAndCascadeSettings() {
        // Switches reading mode on through the setting so the rows take clicks.
        Settings.System.putInt(resolver, MAIN_SWITCH, 1);
        shadowOf(Looper.getMainLooper()).idle();

        click("com.teltario.browser");
        assertEquals(1, readingMode(resolver, "com.teltario.browser"));
        View smartReader = row(0, "com.teltario.browser(Smart reader)");
        // Checking the browser also checks its smart reader row, locks it and stores 1 under the
        // ".reading.mode" name.
        assertTrue(checked(smartReader));
        assertFalse(smartReader.findViewById(R.id.checkbox).isEnabled());
        assertEquals(1, readingMode(resolver, "com.teltario.browser.reading.mode"));

        click("com.teltario.browser(Smart reader)");
        // A click on the locked row leaves it checked.
        assertTrue(checked(smartReader));
        click("com.teltario.browser");
        // Unchecking the browser stores 0 and unlocks the smart reader row, which a further click
        // then turns off.
        assertEquals(0, readingMode(resolver, "com.teltario.browser"));
        assertTrue(smartReader.findViewById(R.id.checkbox).isEnabled());
        click("com.teltario.browser(Smart reader)");
        assertEquals(0, readingMode(resolver, "com.teltario.browser.reading.mode"));

        // Cleared so the next started service must come from the settings click.
        shadowOf(activity.getApplication()).clearStartedServices();
        click("com.android.settings");
        assertEquals(1, readingMode(resolver, "com.android.settings"));
        assertEquals(1, readingMode(resolver, "com.android.calendar"));
        // The settings click also stores 1 for calendar and for deskclock, though deskclock was
        // never installed.
        assertEquals(1, readingMode(resolver, "com.android.deskclock"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TaskWatcherService5Level.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(READER_MODE, -1));
    }
}
