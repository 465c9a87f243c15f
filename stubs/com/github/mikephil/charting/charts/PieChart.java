/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws one slice per entry of the first data set, starting at the top, then the hole and centre
 * text. It stores the entry-label and transparent-circle settings but never draws entry labels or
 * the translucent ring around the hole, unlike MPAndroidChart, whose PieChart draws both.
 */
public class PieChart extends Chart<PieData> {

    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor;
    private boolean mDrawHoleEnabled = true;
    private float mHoleRadius = 50f;
    private CharSequence mCenterText = "";
    private int mHoleColor = 0xFFFFFFFF;
    private int mTransparentCircleColor;
    private int mTransparentCircleAlpha;
    private int mCenterTextColor = 0xFF000000;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }

    public boolean isDrawHoleEnabled() { return mDrawHoleEnabled; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHoleEnabled = enabled; }

    public float getHoleRadius() { return mHoleRadius; }

    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public CharSequence getCenterText() { return mCenterText; }

    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text; }

    public void setHoleColor(int color) { mHoleColor = color; }

    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }

    public void setCenterTextColor(int color) { mCenterTextColor = color; }

    /** One slice an entry, its angle in proportion to the entry's value, and the hole on top. */
    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float size = Math.min(right - left, bottom - top);
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        RectF box = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        DataSet<?> set = mData.getDataSets().get(0);
        List<?> entries = set.getEntries();
        float total = 0;
        for (Object entry : entries) {
            total += ((PieEntry) entry).getValue();
        }
        float angle = -90f;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = 360f * ((PieEntry) entries.get(i)).getValue() / total;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, mPaint);
            angle += sweep;
        }
        if (mDrawHoleEnabled) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, size / 2 * mHoleRadius / 100f, mPaint);
        }
        mPaint.setColor(mCenterTextColor);
        mPaint.setTextSize(size / 10);
        mPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        canvas.drawText(mCenterText.toString(), cx, cy + size / 30, mPaint);
    }
}
