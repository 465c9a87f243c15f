/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mFitBars;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFitBars() { return mFitBars; }

    public void setFitBars(boolean enabled) { mFitBars = enabled; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    /** Each entry is one bar; a stacked entry draws its values on top of each other, one colour each. */
    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float max = maxValue();
        for (DataSet<?> set : mData.getDataSets()) {
            List<?> entries = set.getEntries();
            float slot = (right - left) / Math.max(1, entries.size());
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = (BarEntry) entries.get(i);
                float[] parts = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
                float base = bottom;
                for (int k = 0; k < parts.length; k++) {
                    float height = (bottom - top) * parts[k] / max;
                    mPaint.setColor(set.getColor(k));
                    canvas.drawRect(left + slot * i + slot * 0.15f, base - height, left + slot * (i + 1) - slot * 0.15f, base, mPaint);
                    base -= height;
                }
            }
        }
    }
}
