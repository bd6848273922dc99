/*
 * Shows one solid background colour built from the HSV triple in mhsv, which starts at all zeros.
 * setallofHSV replaces all three parts, while setSofHSV changes saturation only and keeps hue and
 * value from the last full set.
 */
package com.teltario.splendid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class CurrentHueView extends View {
    private int mColor;
    private float[] mhsv;

    public CurrentHueView(Context c, int height, int width) {
        super(c);
        this.setMinimumHeight( height );
        this.setMinimumWidth( width );
        mhsv = new float[3];
        mhsv[0] = 0;
        mhsv[1] = 0;
        mhsv[2] = 0;
    }

    private void setColor(int color) {
        mColor = color;
        setBackgroundColor( mColor );
    }

    /**
     * Until setallofHSV runs, value stays 0, so the colour stays black.
     */
    public void setSofHSV( double value ) {
        mhsv[1] = (float) value;
        setColor( Color.HSVToColor(mhsv) );
    }

    public void setallofHSV( double hue, double saturation, double value ) {
        mhsv[0] = (float) hue;
        mhsv[1] = (float) saturation;
        mhsv[2] = (float) value;
        setColor( Color.HSVToColor(mhsv) );
    }
}
