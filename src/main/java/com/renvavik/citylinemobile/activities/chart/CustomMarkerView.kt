/*
 * A chart marker that fills its popup layout when a stacked bar is highlighted. It shows the bar's
 * total and its three stacked values, each labelled with a time-of-day range in its own color. The
 * offset places the popup above the touched point, centered horizontally.
 */
package com.renvavik.citylinemobile.activities.chart

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.renvavik.citylinemobile.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class CustomMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    /**
     * Lookups are nullable, so a layout missing one of these ids just skips that field.
     */
    private val value1_tv: TextView? = findViewById(R.id.value1_tv)
    private val value2_tv: TextView? = findViewById(R.id.value2_tv)
    private val value3_tv: TextView? = findViewById(R.id.value3_tv)
    private val label1_tv: TextView? = findViewById(R.id.label1_tv)
    private val label2_tv: TextView? = findViewById(R.id.label2_tv)
    private val label3_tv: TextView? = findViewById(R.id.label3_tv)
    private val totalValue_tv: TextView? = findViewById(R.id.total_tv)
    /**
     * Labels follow stack order: yVals[0] gets the first range, yVals[2] the last.
     */
    private val labelsArray = arrayOf("00:00 - 06:00", "06:00 - 18:00", "18:00 - 24:00")
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        try {
            // The highlighted entry must be a BarEntry; other types fail this cast, which the
            // catch below does not cover.
            val barEntry: BarEntry = e as BarEntry
            // positiveSum adds the positive stack values, so yVals of 2, 5 and 1 show " 8.0".
            totalValue_tv?.text = " ${barEntry.positiveSum}"
            value1_tv?.text = barEntry.yVals[0].toString()
            label1_tv?.text = "${labelsArray[0]} : "
            label1_tv?.setTextColor(Color.rgb(31, 57, 104))

            value2_tv?.text = barEntry.yVals[1].toString()
            label2_tv?.text = "${labelsArray[1]} : "
            label2_tv?.setTextColor(Color.rgb(28, 109, 111))

            value3_tv?.text = barEntry.yVals[2].toString()
            label3_tv?.text = "${labelsArray[2]} : "
            label3_tv?.setTextColor(Color.rgb(51, 169, 74))

        } catch (e: IndexOutOfBoundsException) {
            // Entries with fewer than three stacked values keep the rest unchanged
        }
        // Called after the text is set, so the marker lays out with the new content.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
            // Shifts left by half the width and up by the full height; a 200 by 80 marker gets an
            // offset of (-100, -80), which puts its bottom center on the point.
            return MPPointF(-(width / 2f), -height.toFloat())
    }
}
