/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.data;

/** A bar, or with several values a stacked bar whose height is their sum. */
public class BarEntry extends Entry {

    private final float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
        mYVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    private static float sum(float[] vals) {
        float total = 0;
        for (float v : vals) {
            total += v;
        }
        return total;
    }

    public float[] getYVals() { return mYVals; }

    public float getPositiveSum() {
        if (mYVals == null) {
            return Math.max(0, getY());
        }
        float total = 0;
        for (float v : mYVals) {
            total += Math.max(0, v);
        }
        return total;
    }
}
