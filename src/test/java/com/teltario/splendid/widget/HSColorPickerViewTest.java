/*
 * Draws HSColorPickerView into a bitmap with native graphics and checks the hue at three columns
 * against the hue the picker reports.
 */
package com.teltario.splendid.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HSColorPickerViewTest {

    // ColorIndicatorView reports hue 360 * x / width; the panel must show that hue at x.
    @Test
    public void thePanelShowsTheHueThatThePickerReports() {
        HSColorPickerView panel = new HSColorPickerView(RuntimeEnvironment.getApplication(), 256, 360);
        // The bitmap is 360 wide, so 360 * x / width is x itself. The hue read at column x, on row
        // 1, must be within 2 degrees of x.
        Bitmap bitmap = Bitmap.createBitmap(360, 256, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        float[] hsv = new float[3];
        for (int x : new int[] { 60, 180, 300 }) {
            Color.colorToHSV(bitmap.getPixel(x, 1), hsv);
            assertEquals(x, hsv[0], 2);
        }
    }
}
