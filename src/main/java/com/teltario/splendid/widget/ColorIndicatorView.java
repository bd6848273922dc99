/*
 * Draws a bitmap marker over a rectangle where x maps to hue (0 to 360 across the width) and y
 * maps to saturation (1 at the top, 0 at the bottom). A press and drag that start inside the
 * rectangle move the marker and push the saturation to the linked CurrentHueView. On release, if a
 * listener is set, the point is clamped into the rectangle and hue and saturation go to it with
 * fromUser true. setIndicatorLocation places the marker from a colour without notifying anyone.
 */
package com.teltario.splendid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.splendid.R;

public class ColorIndicatorView extends ColorPickerView {
	private CurrentHueView mCurrentHueView;

	private int mHeight;
	private int mWidth;
	private Bitmap mBitmap;
	private int mIndicatorsize;
	private Rect mSrcRect;
	private Rect mDstRect;
    private double indicateX = 0.0;
    private double indicateY = 0.0;
    /**
     * Records whether the press began inside the rectangle; drags update only while it is true,
     * and release clears it.
     */
    private boolean downInRect;

    int bitwidth = 0;
    int bitheight = 0;

	public ColorIndicatorView( Context context, int height, int width, int indicatorsize, View currentHueView ) {
		super(context);
		mCurrentHueView = (CurrentHueView) currentHueView;
		mHeight = height;
		mWidth = width;
		mIndicatorsize = indicatorsize;
		this.setMinimumHeight(height);
		this.setMinimumWidth(width);
		mBitmap = ((BitmapDrawable)getResources().getDrawable( R.drawable.asus_color_indicator )).getBitmap();
		bitwidth = mBitmap.getWidth();
		bitheight = mBitmap.getHeight();
		mSrcRect = new Rect( 0, 0, bitwidth, bitheight );
		mDstRect = new Rect( 0, 0, 0, 0 );
	}

    @Override
    protected void onDraw( Canvas canvas ) {
    	// The marker is a square of side mIndicatorsize centred on the point, so point (100, 50)
    	// with size 20 gives (90, 40) to (110, 60).
    	int startx = (int)(indicateX) - mIndicatorsize/2;
    	int starty = (int)(indicateY) - mIndicatorsize/2;
    	int endx = (int)(indicateX) + mIndicatorsize/2;
    	int endy = (int)(indicateY) + mIndicatorsize/2;
    	mSrcRect.set( 0, 0, bitwidth, bitheight );
    	mDstRect.set(startx, starty, endx, endy);
    	canvas.drawBitmap( mBitmap, mSrcRect, mDstRect, null);
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
    	float x = event.getX();
		float y = event.getY();
		boolean inrect = inRect( x, y );
		float hue;
    	switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			indicateX = x;
       			indicateY = y;
    			invalidate();
    			downInRect = inrect;
    			// falls through
    		case MotionEvent.ACTION_MOVE:
    			// Only when first action is in rect
    			if (downInRect && inrect) {
    				indicateX = x;
	       			indicateY = y;
	       			invalidate();
	       			// A height of 200 and a y of 50 give a saturation of 0.75.
	       			float tempy = (mHeight-y)/mHeight;
	       			mCurrentHueView.setSofHSV( tempy );
    			}
    			break;
    		case MotionEvent.ACTION_UP:
    			if( mListener != null ) {
    				// Clamping lets a release outside the rectangle pick the nearest edge, so
    				// width 300 and x 350 give x 300 and hue 360.
    				x = Math.max(0, Math.min( x, mWidth ));
    				y = Math.max(0, Math.min( y, mHeight ));
    	   			indicateX = x;
    	   			indicateY = y;
    	   			invalidate();
    				float fy = (mHeight-y)/mHeight;
    				hue = 360*x/mWidth;
    				mCurrentHueView.setSofHSV( fy );
    				mListener.colorChanged( hue, fy, true );
    			}
    			if (downInRect) {
    				// reset the flag;
    				downInRect = false;
    			}
    			mCurrentHueView.invalidate();
    			break;
    	}
		return true;
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure (mWidth, mHeight);
    }

	private boolean inRect( float x, float y ) {
		return  x <= mWidth && x >= 0 && y <= mHeight && y >= 0;
	}

	public void setIndicatorLocation( double hue, double saturation ) {
		// This is the inverse of the touch mapping, so hue 180 and saturation 0.75 on a 300 by 200
		// view give (150, 50).
		indicateY = (1-saturation) * mHeight;
		indicateX = hue * mWidth / 360;
		invalidate();
	}
}
