package com.teltario.splendid.widget;

import android.content.Context;
import android.view.View;

public class ColorPickerView extends View {
    public ColorPickerView(Context c) {
        super(c);
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnColorChangedListener(OnColorChangedListener l) {
        mListener = l;
    }

    public interface OnColorChangedListener {
        //this method is called everytime that the selected color is changed with the
        //selected color and fromUser will tell is that change is made by the user (true)
        //or the change was made programatically (false)
        void colorChanged(float hue, float saturation, boolean fromUser);
    }

    /**
     * Stays null until setOnColorChangedListener is called, so subclasses check it before use.
     */
    protected OnColorChangedListener mListener;
}
