/*
 * Declares typed get and put by string key with caller-supplied defaults, plus unkeyed accessors
 * for an HSV triple, a progress int and a vivid flag; implementations choose where each value is
 * kept.
 */
package com.teltario.splendid.data;

public interface IDataProvider {
    public boolean putInt(String key, int value);
    public boolean putDouble(String key, double value);
    public boolean putBoolean(String key, boolean value);
    public int getInt(String key, int defValue);
    public double getDouble(String key, double defaultValue);
    public boolean getBoolean(String key, boolean defValue);
    public void setHSV(double hval, double sval, double vval);
    public double[] getHSV();
    public void setProgress(int progress);
    public int getProgress();
    public void setVivid(boolean vivid);
    public boolean getVivid();
}
