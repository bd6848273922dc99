/*
 * Checks Utils' number and text conversions, its screen-size tests, the stored five-level
 * reading-mode flag and how it resolves the agent's action to one explicit component.
 */
package com.teltario.splendid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltario.splendid.StandInAgent;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void progressAndValueConvertExactly() {
        // Progress is (value - min) / step: (1.0 - 0.79) / 0.01 = 21 and (1.99 - 0.79) / 0.01 =
        // 120. A delta of 0 demands exact results both ways, although 0.01 and 0.79 are not exact
        // in binary.
        assertEquals(21, Utils.hsvValueToProgress(1.0, 0.01, 0.79));
        assertEquals(1.0, Utils.hsvProgressToValue(21, 0.01, 0.79), 0);
        assertEquals(120, Utils.hsvValueToProgress(1.99, 0.01, 0.79));
        assertEquals(1.99, Utils.hsvProgressToValue(120, 0.01, 0.79), 0);
        // Progress 0 gives the minimum itself, here the hue floor -50 with step 1.
        assertEquals(-50.0, Utils.hsvProgressToValue(0, 1.0, -50.0), 0);
    }

    @Test
    public void commandTextForColourTemperatureAndHsv() {
        // The expected names fit one rule around progress 10, which is DEF: below it C and 10 -
        // progress, above it W and progress - 10, in two digits, so 7 gives C03 and 20 gives W10.
        assertEquals("C10", Utils.convertProcessToColorTemp(0));
        assertEquals("C03", Utils.convertProcessToColorTemp(7));
        assertEquals("DEF", Utils.convertProcessToColorTemp(10));
        assertEquals("W03", Utils.convertProcessToColorTemp(13));
        assertEquals("W10", Utils.convertProcessToColorTemp(20));
        assertEquals("-h 1.0 -s 0.5 -i 0.9", Utils.convertColorHSV(1.0, 0.5, 0.9));
    }

    @Test
    public void phoneAndPortraitFollowTheSmallestWidth() {
        // The default qualifiers count as phone and portrait, and sw600dp stops being phone. For
        // sw720dp the rest of the qualifiers decide: portrait at h1000dp-mdpi, not at
        // h1280dp-xhdpi.
        assertTrue(Utils.isPhoneMode(context));
        assertTrue(Utils.isPortraitMode(context));
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp");
        assertFalse(Utils.isPhoneMode(context));
        assertTrue(Utils.isPortraitMode(context));
        RuntimeEnvironment.setQualifiers("sw720dp-w720dp-h1000dp-mdpi");
        assertTrue(Utils.isPortraitMode(context));
        RuntimeEnvironment.setQualifiers("sw720dp-w720dp-h1280dp-xhdpi");
        assertFalse(Utils.isPortraitMode(context));
        RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp");
        assertFalse(Utils.isPortraitMode(context));
    }

    @Test
    public void fiveLevelReadingModeIsLookedUpOnceThenKept() {
        // On the default device the first call returns false and stores 0; once the key holds 1,
        // the next call returns true, so a stored value wins over a new lookup.
        assertFalse(Utils.is5LevelReadingMode(context));
        assertEquals(0, context.getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE)
                .getInt("READINGMODE_IS_5_LEVEL", -1));
        context.getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE).edit()
                .putInt("READINGMODE_IS_5_LEVEL", 1).commit();
        assertTrue(Utils.is5LevelReadingMode(context));
    }

    @Test
    public void theAgentIntentNamesTheOneServiceThatAnswers() throws Exception {
        String action = ISplendidCommandAgentService.class.getName();
        assertNull(Utils.getExplicitIntent(context, action));

        // Bound with no command files, only to register the agent's service.
        StandInAgent.bind(RuntimeEnvironment.getApplication());
        Intent intent = Utils.getExplicitIntent(context, action);
        assertEquals("com.teltario.splendidcommandagent", intent.getComponent().getPackageName());

        ComponentName second = new ComponentName("com.example.other", "com.example.other.Agent");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(second);
        shadowOf(context.getPackageManager()).addIntentFilterForService(second, new IntentFilter(action));
        assertNull(Utils.getExplicitIntent(context, action));
    }
}
