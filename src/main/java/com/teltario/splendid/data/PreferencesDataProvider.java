/*
 * Implements IDataProvider over a private SharedPreferences file opened once in the constructor.
 * Put methods commit synchronously. Get methods return the caller's default when the preferences
 * reference is null or the key is absent. Doubles are stored as decimal strings, because
 * SharedPreferences has no double type, and parsed back on read.
 */
package com.teltario.splendid.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keyed values persist in the "asus.preference.splendid" preferences. HSV, progress and vivid live
 * only in this instance.
 */
public class PreferencesDataProvider implements IDataProvider{

    /**
     * Public and not final, so it can be changed from outside; every keyed method checks it for
     * null, so puts return false and gets return the default.
     */
    public SharedPreferences mSharedPreferences = null;
    /**
     * The triple starts as hue 0, saturation 1 and value 1 until setHSV is called.
     */
    private double hValue = 0.0;
    private double sValue = 1.0;
    private double vValue = 1.0;
    private boolean vVivid = false; 
    /**
     * Progress starts at 10.
     */
    private int ct_progress = 10;
    public PreferencesDataProvider(Context context){
        mSharedPreferences = context.getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
    }


    @Override
    public boolean putInt(String key, int value) {
        boolean bResult = true;
        SharedPreferences.Editor editor;
        if ( mSharedPreferences!=null ) 
        {
            editor = mSharedPreferences.edit();
            editor.putInt(key,value);
            // The boolean from commit is discarded, so the method returns true whenever the
            // preferences are present.
            editor.commit();
        } else {
            bResult = false;
        }

        return bResult;
    }

    @Override
    public boolean putDouble(String key, double value) {
        boolean bResult = true;
        SharedPreferences.Editor editor;
        if ( mSharedPreferences!=null ) 
        {
            editor = mSharedPreferences.edit();
            // For example, 0.25 is stored as the string "0.25".
            editor.putString(key, Double.toString(value));
            editor.commit();
        } else {
            bResult = false;
        }

        return bResult;
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        boolean bResult = true;
        if ( mSharedPreferences!=null )
        {
            mSharedPreferences.edit().putBoolean(key, value).commit();
        } else {
            bResult = false;
        }

        return bResult;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return (mSharedPreferences!=null) ? mSharedPreferences.getBoolean(key, defValue) : defValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        int returnValue;
        if ( mSharedPreferences!=null )
        {
            returnValue = mSharedPreferences.getInt(key,defaultValue);
        } else
        {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        double returnValue;
        if ( mSharedPreferences!=null )
        {
            String strResult = mSharedPreferences.getString(key, "");
            // A key that was never written yields the empty fallback and therefore the default; a
            // stored string that is not numeric makes parseDouble throw NumberFormatException.
            if ( ! "".equals(strResult) )
                returnValue = Double.parseDouble(strResult);
            else
                returnValue = defaultValue;
        } else
        {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    @Override
    public void setHSV(double hval, double sval, double vval) {
        hValue = hval;
        sValue = sval;
        vValue = vval;
    }

    @Override
    public double[] getHSV() {
        // A fresh array is built on each call, so a caller that changes it does not alter the
        // stored fields.
        return new double[] {hValue,sValue,vValue};
    }

    @Override
    public void setProgress(int progress) {
        ct_progress = progress;
    }

    @Override
    public int getProgress() {
        return ct_progress;
    }

    @Override
    public void setVivid(boolean vivid) {
        vVivid = vivid;
    }

    @Override
    public boolean getVivid() {
        return vVivid;
    }
}
