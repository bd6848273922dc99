/*
 * Checks that the last colour is kept for each panel. An empty store reads as Config's default, a
 * pad write lands under the ".pad" keys without touching the phone colour, and a phone write reads
 * back as written.
 */
package com.teltario.splendid;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltario.splendid.data.PreferencesDataProvider;
import com.teltario.splendid.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplendidColorTest {

    @Test
    public void aColourIsKeptPerPanelAndFallsBackToTheConfigDefault() {
        Context context = RuntimeEnvironment.getApplication();
        Config config = new Config(context);
        PreferencesDataProvider data = new PreferencesDataProvider(context);
        assertEquals(new SplendidColor(0.0, 1.0, 1.0), SplendidColor.getLastColor(data, config));

        new SplendidColor(10.0, 0.5, 1.2).writeForPadOrPhone(data, true);
        // Each double is stored as its text form under the suffixed key.
        assertEquals("10.0", data.mSharedPreferences.getString("asus.splendid.last.h.pad", null));
        assertEquals(new SplendidColor(10.0, 0.5, 1.2), SplendidColor.getLastColorForPadOrPhone(data, config, true));
        // The phone keys are still unwritten, so the phone colour is still the default.
        assertEquals(SplendidColor.getDefault(config), SplendidColor.getLastColor(data, config));

        new SplendidColor(-3.0, 0.8, 1.0).writeForPadOrPhone(data, false);
        assertEquals(new SplendidColor(-3.0, 0.8, 1.0), SplendidColor.getLastColor(data, config));
    }
}
