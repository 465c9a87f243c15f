/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One polyline a data set, with a dot at each entry. */
    @Override
    protected void drawData(Canvas canvas, float left, float top, float right, float bottom) {
        float max = maxValue();
        for (DataSet<?> set : mData.getDataSets()) {
            LineDataSet line = (LineDataSet) set;
            List<?> entries = line.getEntries();
            float step = (right - left) / Math.max(1, entries.size() - 1);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + step * i;
                float y = bottom - (bottom - top) * ((Entry) entries.get(i)).getY() / max;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(Math.max(2f, line.getLineWidth()));
                mPaint.setColor(line.getColor());
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(line.getCircleColor());
                canvas.drawCircle(x, y, Math.max(3f, line.getCircleSize()), mPaint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
