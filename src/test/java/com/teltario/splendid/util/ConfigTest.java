/*
 * Checks which display Config a device name selects and the values read from it. Each test sets
 * the name with ShadowBuild before building a Config, so each construction picks up the name
 * current at that moment. An unknown name is expected to fall back to ME302C.
 */
package com.teltario.splendid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anUnknownDeviceGetsTheMe302cDefaults() {
        Config config = new Config(context);
        assertEquals("ME302C", config.getName());
        assertEquals(0, config.getDDSMode());
        assertEquals(-50.0, config.getHMin(), 0);
        assertEquals(0.79, config.getIMin(), 0);
        assertEquals(0.02, config.getSStep(), 0);
        assertFalse(config.getIsTwoPanel());
        assertFalse(config.getIsSupportReadingMode());
    }

    @Test
    public void aPadphoneTakesTheBundledConfigOfItsPanel() {
        // a86_ww gives the phone panel by default and the pad panel when the second argument is
        // false, with DDS modes 1 and 2.
        ShadowBuild.setDevice("a86_ww");
        Config phone = new Config(context);
        assertEquals("A86_PHONE", phone.getName());
        assertEquals(1, phone.getDDSMode());
        assertEquals(360.0, phone.getHMax(), 0);
        assertEquals(0.01, phone.getSStep(), 0);
        assertTrue(phone.getIsIndependentVividHsv());
        assertTrue(phone.getIsTwoPanel());
        assertFalse(phone.needBothGammaAndHSV());

        Config pad = new Config(context, false);
        assertEquals("A86_PAD", pad.getName());
        assertEquals(2, pad.getDDSMode());
    }

    @Test
    public void aListedProductSupportsReadingMode() {
        // ASUS_T00F has its own config that needs both gamma and HSV and supports reading mode;
        // the powersaver test in TaskWatcherService5LevelTest relies on it.
        ShadowBuild.setDevice("ASUS_T00F");
        Config config = new Config(context);
        assertEquals("ASUS_T00F", config.getName());
        assertTrue(config.needBothGammaAndHSV());
        assertTrue(config.getIsSupportReadingMode());
    }
}
