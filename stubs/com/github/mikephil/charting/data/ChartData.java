/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {

    private final List<T> mDataSets = new ArrayList<>();
    private IValueFormatter mValueFormatter;

    public List<T> getDataSets() { return mDataSets; }

    protected void add(T set) { mDataSets.add(set); }

    public void setValueFormatter(IValueFormatter formatter) { mValueFormatter = formatter; }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) set.setValueTextColor(color);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) set.setDrawValues(enabled);
    }

    public float getYMax() {
        float max = 0;
        for (T set : mDataSets) max = Math.max(max, set.getYMax());
        return max;
    }
}
