/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {

    private final List<E> mEntries;
    private List<Integer> mColors = new ArrayList<>();
    private float mValueTextSize = 17f;
    private int mValueTextColor = 0xFF000000;
    private boolean mDrawValues = true;

    public DataSet(List<E> entries, String label) {
        mEntries = entries;
        mColors.add(0xFF8CEAFF);
    }

    public List<E> getEntries() { return mEntries; }

    public List<Integer> getColors() { return mColors; }

    public void setColors(List<Integer> colors) { mColors = colors; }

    /** The colour of the index-th entry (or stack part); colours repeat when there are fewer. */
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public int getColor() { return mColors.get(0); }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextSize(float size) { mValueTextSize = size; }

    public int getValueTextColor() { return mValueTextColor; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public float getYMax() {
        float max = 0;
        for (E entry : mEntries) {
            max = Math.max(max, entry.getY());
        }
        return max;
    }
}
