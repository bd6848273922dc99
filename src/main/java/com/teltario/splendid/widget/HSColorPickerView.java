/*
 * Paints a hue-saturation field at full brightness: 256 horizontal bands, each a left-to-right
 * gradient through the hue wheel, with saturation falling from 1 at the top to 0 at the bottom;
 * the size given to the constructor sets both the drawing area and the reported measure.
 */
package com.teltario.splendid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class HSColorPickerView extends ColorPickerView {
    private int mHeight;
    private int mWidth;
    
    boolean needDraw;

    public HSColorPickerView(Context context, int h, int w) {
        super(context);
        mHeight = h;
        mWidth = w;
        setMinimumHeight(h);
        setMinimumWidth(w);
        needDraw = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Each of the 256 bands gets an equal share of the height, e.g. 512 pixels gives dy = 2.
        float dy = (float)mHeight / 256;

        for ( int y = 255; y >= 0; y-- ) {

            float s = (float)y / 255;

            int myColors[] = new int[7];
            myColors[0] = Color.HSVToColor(new float[] { 0, s, 1 });
            // Repeating red at the end makes the hue wrap from 0 back to 360 across the width.
            myColors[6] = myColors[0];
            myColors[1] = Color.HSVToColor(new float[] { 60, s, 1 });
            myColors[2] = Color.HSVToColor(new float[] { 120, s, 1 });
            myColors[3] = Color.HSVToColor(new float[] { 180, s, 1 });
            myColors[4] = Color.HSVToColor(new float[] { 240, s, 1 });
            myColors[5] = Color.HSVToColor(new float[] { 300, s, 1 });

            // A null positions array spaces the seven colours evenly across the width.
            Shader shader = new LinearGradient(0, 0, mWidth, 0, myColors, null, Shader.TileMode.MIRROR);
    
            Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            myPaint.setShader(shader);
            myPaint.setStyle(Paint.Style.STROKE);
            // The band is outlined with a 2-pixel stroke, not filled.
            myPaint.setStrokeWidth(2);
            // y = 255 (saturation 1) lands at top 0, so saturation decreases downward.
            float top = ((256 - 1) - y) * dy;
            float bottom = top + dy;
            canvas.drawRect(new RectF(0, top, mWidth, bottom), myPaint);

        }

        needDraw = false;
        super.onDraw(canvas);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(mWidth, mHeight);
	}

}
