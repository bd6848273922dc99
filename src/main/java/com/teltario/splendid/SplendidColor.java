package com.teltario.splendid;

import com.teltario.splendid.data.IDataProvider;
import com.teltario.splendid.util.Config;

/**
 * A hue, saturation and intensity triple as the HSV command takes it. The last saved colour is
 * kept under "asus.splendid.last.h/.s/.v", with ".pad" appended for the pad panel.
 */
public class SplendidColor {
    public double h;
    public double s;
    public double v;

    public SplendidColor(double h, double s, double v) {
        this.h = h;
        this.s = s;
        this.v = v;
    }

    public double[] getHSV() {
        return new double[] {h, s, v};
    }

    @Override
    public SplendidColor clone() {
        return new SplendidColor(h, s, v);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SplendidColor)) {
            return false;
        }
        SplendidColor color = (SplendidColor) o;
        return h == color.h && s == color.s && v == color.v;
    }

    public static SplendidColor getDefault(Config config) {
        return new SplendidColor(config.getHDefault(), config.getSDefault(), config.getIDefault());
    }

    /**
     * Each value falls back to the config's default when it was never written.
     */
    public static SplendidColor getLastColorForPadOrPhone(IDataProvider dataProvider, Config config, boolean isPad) {
        String suffix = isPad ? ".pad" : "";
        return new SplendidColor(
                dataProvider.getDouble("asus.splendid.last.h" + suffix, config.getHDefault()),
                dataProvider.getDouble("asus.splendid.last.s" + suffix, config.getSDefault()),
                dataProvider.getDouble("asus.splendid.last.v" + suffix, config.getIDefault()));
    }

    public static SplendidColor getLastColor(IDataProvider dataProvider, Config config) {
        return getLastColorForPadOrPhone(dataProvider, config, false);
    }

    public void writeForPadOrPhone(IDataProvider dataProvider, boolean isPad) {
        String suffix = isPad ? ".pad" : "";
        dataProvider.putDouble("asus.splendid.last.h" + suffix, h);
        dataProvider.putDouble("asus.splendid.last.s" + suffix, s);
        dataProvider.putDouble("asus.splendid.last.v" + suffix, v);
    }
}
