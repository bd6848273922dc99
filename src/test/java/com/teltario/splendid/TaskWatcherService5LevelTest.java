package com.teltario.splendid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.Settings;

import com.teltario.splendidcommandagent.CommandAgentStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TaskWatcherService5LevelTest {
    private static final String SCREEN_MODE = "asus_splendid_screen_mode_option";
    private static final String BOOT_POSTPONED = "asus.splendid.boot.complete.command";

    private Context context;
    private CommandAgentStandIn agent;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        agent = StandInAgent.bind(RuntimeEnvironment.getApplication(), "GammaSetting", "HSVSetting");
        prefs = context.getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
    }

    // The intent its callers start the service with, carrying one extra.
    private static Intent intent(String extra, Object value) {
        Intent intent = new Intent().setClassName("com.teltario.splendid", "com.teltario.splendid.TaskWatcherService5Level");
        // Boolean values go in as boolean extras and any other value is cast to Integer, so
        // passing another type throws ClassCastException here.
        if (value instanceof Boolean) {
            intent.putExtra(extra, (Boolean) value);
        } else {
            intent.putExtra(extra, (Integer) value);
        }
        return intent;
    }

    // Starts the service with one extra; returns the command lines it sent.
    private List<String> start(String extra, Object value) {
        int before = agent.commands.size();
        // Built, created and started with start id 1. Idling the main looper then runs what the
        // start posted, such as the bind's connection, so the lines have arrived before the slice
        // is taken.
        Robolectric.buildService(TaskWatcherService5Level.class, intent(extra, value)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<String>(agent.commands.subList(before, agent.commands.size()));
    }

    private int screenMode() {
        // -1 means nothing is stored under the key.
        return Settings.System.getInt(context.getContentResolver(), SCREEN_MODE, -1);
    }

    private CharSequence notificationText() {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void readerModeOnAppliesTheLutAndOffRestoresTheSavedMode() {
        // With option 2 stored, the test expects the Rd01 table sent to both tools. Turning reader
        // mode off sends the default gamma and a neutral HSV (hue 0, saturation 1, intensity 1),
        // sets both settings back to 0 and clears the notification.
        prefs.edit().putInt("READINGMODE_OPTION", 2).commit();
        assertEquals(Arrays.asList("GammaSetting -d Rd01", "HSVSetting -r Rd01"),
                start("asus.splendid.quicksetting.intent.extra.READER_MODE", 1));
        assertEquals(1, screenMode());
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), "asus_splendid_reading_mode_main_switch", -1));
        assertEquals("Bluelight filter", notificationText());

        assertEquals(Arrays.asList("GammaSetting -d DEF", "HSVSetting -h 0.0 -s 1.0 -i 1.0"),
                start("asus.splendid.quicksetting.intent.extra.READER_MODE", 0));
        assertEquals(0, screenMode());
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), "asus_splendid_reading_mode_main_switch", -1));
        assertNull(notificationText());
    }

    @Test
    public void modeSettingChangeAppliesReadingModeAgain() {
        // Option 1 is expected to select RdStrong, against Rd01 for option 2 and RdWeak when no
        // option is stored.
        prefs.edit().putInt("READINGMODE_OPTION", 1).commit();
        assertEquals(Arrays.asList("GammaSetting -d RdStrong", "HSVSetting -r RdStrong"),
                start("asus.splendid.modesetting.intent.extra.CHANGE_MODE", 1));
    }

    @Test
    public void powerSaverSendsTheClampedDidimLevelInVividModeOnly() {
        // On ASUS_T00F, with screen mode 2 (vivid), the expected didim value is 3 for level 27 and
        // 5 for level 40; with mode 0 the same level sends nothing.
        ShadowBuild.setDevice("ASUS_T00F");
        Settings.System.putInt(context.getContentResolver(), SCREEN_MODE, 2);
        assertEquals(Arrays.asList("GammaSetting -v true -d DEF -didim 3"),
                start("asus.splendid.powersaver.intent.extra.CHANGE_MODE", 27));
        assertEquals(Arrays.asList("GammaSetting -v true -d DEF -didim 5"),
                start("asus.splendid.powersaver.intent.extra.CHANGE_MODE", 40));

        Settings.System.putInt(context.getContentResolver(), SCREEN_MODE, 0);
        assertEquals(Arrays.asList(), start("asus.splendid.powersaver.intent.extra.CHANGE_MODE", 27));
    }

    @Test
    public void demoAppEntersVividAndLeavesToBalance() {
        // Entering the demo sets vivid mode 2 with HSVSetting -v true and its notification;
        // leaving it returns to mode 0 with the neutral HSV and no notification.
        assertEquals(Arrays.asList("GammaSetting -d DEF", "HSVSetting -v true"),
                start("asus.splendid.demoapp.intent.extra.ENTER_LEAVE", 1));
        assertEquals(2, screenMode());
        assertEquals("Vivid mode", notificationText());

        assertEquals(Arrays.asList("GammaSetting -d DEF", "HSVSetting -h 0.0 -s 1.0 -i 1.0"),
                start("asus.splendid.demoapp.intent.extra.ENTER_LEAVE", 0));
        assertEquals(0, screenMode());
        assertNull(notificationText());
    }

    @Test
    public void quickSettingScreenModeAppliesStoresAndNotifies() {
        // Customized mode 3 replays the stored last colour temperature (13 gives W03, as in
        // UtilsTest) and hue, keeps the mode in the temp preference as well, and posts its
        // notification.
        prefs.edit().putString("asus.splendid.last.h", "10.0").putInt("asus.splendid.last.colortemperature", 13).commit();
        assertEquals(Arrays.asList("GammaSetting -d W03", "HSVSetting -h 10.0 -s 1.0 -i 1.0"),
                start("asus.splendid.quicksetting.intent.extra.SCREEN_MODE", 3));
        assertEquals(3, screenMode());
        assertEquals(3, prefs.getInt("asus.splendid.screen.mode.option.temp", -1));
        assertEquals("Customized mode", notificationText());
    }

    @Test
    public void eachEventThatArrivesBeforeTheAgentConnectsIsApplied() {
        // Built and created without startCommand, so onStartCommand can run twice before the main
        // looper turns, while the agent is not yet connected.
        TaskWatcherService5Level service = Robolectric.buildService(TaskWatcherService5Level.class).create().get();
        service.onStartCommand(intent("asus.splendid.demoapp.intent.extra.ENTER_LEAVE", 1), 0, 1);
        service.onStartCommand(intent("asus.splendid.quicksetting.intent.extra.READER_MODE", 1), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // agent.commands began empty in setUp, so the whole list is compared: the demo's vivid
        // lines first, then reading mode with no option stored as RdWeak.
        assertEquals(Arrays.asList("GammaSetting -d DEF", "HSVSetting -v true", "GammaSetting -d RdWeak", "HSVSetting -r RdWeak"),
                agent.commands);
    }

    /**
     * Reports user 10 as the foreground user, a different user from the one the test's app runs
     * as.
     */
    @Implements(ActivityManager.class)
    public static class AnotherForegroundUser extends ShadowActivityManager {
        @Implementation
        protected static int getCurrentUser() {
            return 10;
        }
    }

    @Test
    @Config(shadows = AnotherForegroundUser.class)
    public void aBackgroundUsersStartSendsNothingAndStops() {
        // Multi-user support is switched on alongside the shadow; the test expects no command
        // lines and that the service stopped itself.
        shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE)).setSupportsMultipleUsers(true);
        TaskWatcherService5Level service = Robolectric.buildService(TaskWatcherService5Level.class,
                intent("asus.splendid.quicksetting.intent.extra.SCREEN_MODE", 2)).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), agent.commands);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootRestoresTheStoredModeOrPostponesItWhileTheScreenIsOff() {
        Settings.System.putInt(context.getContentResolver(), SCREEN_MODE, 2);
        // With mode 2 stored, both boot lines carry -b true. With the screen off, the boot start
        // sends nothing and sets the postponed flag. The later asus.do.command start, with the
        // screen on, sends the same lines and clears the flag.
        assertEquals(Arrays.asList("GammaSetting -b true -d DEF", "HSVSetting -b true -v true"),
                start("boot_complete", true));

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        assertEquals(Arrays.asList(), start("boot_complete", true));
        // Reading with a default of false means true can only come from a written value.
        assertTrue(prefs.getBoolean(BOOT_POSTPONED, false));

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        assertEquals(Arrays.asList("GammaSetting -b true -d DEF", "HSVSetting -b true -v true"),
                start("asus.do.command", true));
        // Here the default is true, so false proves the flag was rewritten.
        assertFalse(prefs.getBoolean(BOOT_POSTPONED, true));
    }

    @Test
    public void aModeNeverStoredIsDerivedFromTheLastSettings() {
        // With no mode stored, the mode is derived from the last settings. A stored last
        // saturation of 0.5 gives customized 3, a stored last vivid flag gives 2, and the
        // reading-mode main switch on gives 1 with RdWeak.
        prefs.edit().putString("asus.splendid.last.s", "0.5").commit();
        assertEquals(Arrays.asList("GammaSetting -d DEF", "HSVSetting -h 0.0 -s 0.5 -i 1.0"),
                start("asus.splendid.intent.extra.USER_SWITCHED", 10));
        assertEquals(3, screenMode());

        // Writes -1, the value screenMode reports for a missing setting, before each new
        // derivation.
        Settings.System.putInt(context.getContentResolver(), SCREEN_MODE, -1);
        prefs.edit().putBoolean("asus.splendid.last.enable.vivid", true).commit();
        // Only the mode this DDS start stores is checked, not its lines.
        start("asus.splendid.intent.extra.DDS_PLUGED", 1);
        assertEquals(2, screenMode());

        Settings.System.putInt(context.getContentResolver(), SCREEN_MODE, -1);
        Settings.System.putInt(context.getContentResolver(), "asus_splendid_reading_mode_main_switch", 1);
        assertEquals(Arrays.asList("GammaSetting -d RdWeak", "HSVSetting -r RdWeak"),
                start("asus.splendid.intent.extra.USER_SWITCHED", 10));
        assertEquals(1, screenMode());
    }

    @Test
    public void onA86BothPanelsAreSentEachItsOwnValues() {
        // On A86 every line addresses panel 1 and panel 2 with -m. Reading mode sends one
        // GammaSetting line for both panels and one HSVSetting line per panel.
        ShadowBuild.setDevice("A86");
        assertEquals(Arrays.asList("GammaSetting -m 1 -d RdWeak -m 2 -d RdWeak",
                "HSVSetting -m 1 -h 0.0 -s 0.0 -i 0.0 -v false -r RdWeak",
                "HSVSetting -m 2 -h 0.0 -s 0.0 -i 0.0 -v false -r RdWeak"),
                start("asus.splendid.quicksetting.intent.extra.READER_MODE", 1));

        // The pad panel reads the .pad keys and the phone panel the plain ones. The phone's colour
        // temperature is unset and gives DEF, while the pad's 13 gives W03; the hues are 60.0 and
        // 120.0.
        prefs.edit().putInt("asus.splendid.last.colortemperature.pad", 13)
                .putString("asus.splendid.last.h", "60.0").putString("asus.splendid.last.h.pad", "120.0").commit();
        assertEquals(Arrays.asList("GammaSetting -m 1 -d DEF -m 2 -d W03",
                "HSVSetting -m 1 -h 60.0 -s 0.0 -i 0.0 -v false",
                "HSVSetting -m 2 -h 120.0 -s 0.0 -i 0.0 -v false"),
                start("asus.splendid.quicksetting.intent.extra.SCREEN_MODE", 3));
    }
}
