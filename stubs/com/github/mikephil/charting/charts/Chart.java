/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.ChartTouchListener;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private boolean mHighlightPerTapEnabled = true;
    private boolean mDrawMarkers = true;
    private IMarker mMarker;
    private ChartTouchListener mChartTouchListener;
    private float mExtraLeftOffset, mExtraRightOffset, mExtraBottomOffset;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public boolean isHighlightPerTapEnabled() { return mHighlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    public void setOnTouchListener(ChartTouchListener listener) { mChartTouchListener = listener; }

    /** As in the library: with no ChartTouchListener the chart does not take the touch. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return mChartTouchListener != null && mChartTouchListener.onTouch(this, event);
    }

    /** Animation is left out: the data shows at once. */
    public void animateY(int durationMillis) { invalidate(); }

    /**
     * Only redraws here, while the library also recomputes the data's ranges and offsets.
     */
    public void notifyDataSetChanged() { invalidate(); }

    public float getExtraLeftOffset() { return mExtraLeftOffset; }

    public void setExtraLeftOffset(float offset) { mExtraLeftOffset = offset; }

    public float getExtraRightOffset() { return mExtraRightOffset; }

    public void setExtraRightOffset(float offset) { mExtraRightOffset = offset; }

    public float getExtraBottomOffset() { return mExtraBottomOffset; }

    public void setExtraBottomOffset(float offset) { mExtraBottomOffset = offset; }

    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null && getWidth() > 0 && getHeight() > 0) {
            // Only the data is drawn, so axes, legend, description and markers are never painted,
            // unlike the library. The 4-pixel top and bottom margins and the extra offsets bound
            // the box.
            drawData(canvas, mExtraLeftOffset, 4f, getWidth() - mExtraRightOffset, getHeight() - 4f - mExtraBottomOffset);
        }
    }

    /** Draws the data inside the given box. */
    protected abstract void drawData(Canvas canvas, float left, float top, float right, float bottom);
}
