/*
 * Plots the latest cash-collection and financial-detail figures from the shared ChartsViewModel as
 * two filled line series on one LineChart. onViewCreated reads the theme and other settings from
 * default shared preferences, then subscribes to both LiveData streams. Each stream's first
 * non-empty list adds its series to the shared `data` object and configures the whole chart again;
 * later emissions are ignored. Values arrive as formatted strings and pass through
 * transformDataForChart before becoming floats. Only the cash series supplies x-axis labels, built
 * by removing a year suffix from each item's label.
 */
package com.renvavik.citylinemobile.activities.chart.charts_page

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvavik.citylinemobile.R
import com.renvavik.citylinemobile.activities.chart.interfaces.iChartPieListener
import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.Stats
import com.renvavik.citylinemobile.utils.ThemeUtils
import com.renvavik.citylinemobile.viewmodels.ChartsViewModel
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.math.BigDecimal
import java.util.Calendar

/**
 * The view model comes in through the constructor, and both observers below read from that one
 * instance.
 */
class LineChartFragment(private var chartsViewModel: ChartsViewModel) :
    Fragment(), iChartPieListener {

    /**
     * Holds the theme int read in onViewCreated, or THEME_MATERIAL_LIGHT when the key is absent.
     * Both chart builders compare it with ThemeUtils.DARK_THEME to choose white or black text.
     */
    private var theme = 0
    /**
     * These lateinit fields are set only in onViewCreated, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mClusterGuid: String
    private lateinit var dataTypeSelected: String
    private var role: String = ""
    /**
     * One LineData is shared by both chart builders and is never cleared. Each builder appends its
     * dataset, so the chart holds both series, in arrival order, once both streams have delivered
     * data.
     */
    val data = LineData()

    /**
     * These work as flags: 1 means the series has not been drawn yet, and 0 means its observer has
     * already added it.
     */
    private var isCashAdded = 1
    private var isFinancialAdded = 1

    /**
     * This list is only read for its size, which becomes the x-axis label count in
     * setLineChartFinancial.
     */
    private val dateArrayList: ArrayList<String> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the Fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_line_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Preferences are read before the observers are registered, so `theme` is set before any
        // chart builder checks it.
        theme = PreferenceManager.getDefaultSharedPreferences(context).getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT)
        // With a non-null fallback, getString returns that fallback when the key is missing.
        mClusterGuid = PreferenceManager.getDefaultSharedPreferences(context).getString("GUID", "defaultStringIfNothingFound")!!
        dataTypeSelected = PreferenceManager.getDefaultSharedPreferences(context).getString("DataType", "defaultStringIfNothingFound")!!
        role = PreferenceManager.getDefaultSharedPreferences(context).getString("Role", "defaultStringIfNothingFound")!!

        cashCollectionObserver()
        financialDetailsObserver()
    }

    private fun cashCollectionObserver() {
        // The observer is tied to viewLifecycleOwner, so callbacks run only while the view exists.
        // That keeps requireView() in the builders from failing. A value already held by the
        // LiveData is delivered once the view starts.
        chartsViewModel.cashCollection.observe(viewLifecycleOwner) {
            // Draw the cash chart only once, on the first non-empty result
            if (!it.isNullOrEmpty() && isCashAdded == 1) {
                // Passing 2 makes the builder keep indices 0 through 2, which is three points.
                setLineChartCash(it, 2)
                isCashAdded = 0
            }
        }
    }

    private fun financialDetailsObserver() {
        chartsViewModel.financialDetails.observe(viewLifecycleOwner) {
            // Same one-time rule as the cash observer: only the first non-empty list is drawn.
            if (!it.isNullOrEmpty() && isFinancialAdded == 1) {
                setLineChartFinancial(it, 2)
                isFinancialAdded = 0
            }
        }
    }

    /**
     * Keeps the last daysNmb + 1 items in their original order. For a list [a,b,c,d,e], reversing
     * gives e,d,c,b,a; the first loop keeps e,d,c at x 0,1,2 and skips the rest; the second loop
     * reverses that to c,d,e and renumbers x from 0. A shorter list keeps all its items. A null
     * value throws at `!!`.
     */
    private fun setLineChartFinancial(financialList: List<FinancialDetails.FinancialDetailsItem>, daysNmb: Int) {
        val values = ArrayList<Entry>()
        val finalValues = ArrayList<Entry>()

        var i = 0f

        val listCopy = financialList.reversed().toMutableList()

        for (value in listCopy) {
            if (i <= daysNmb) {
                // For example, "1.234,56" becomes 1234.56f. Text that is still not numeric after
                // the transform makes toFloat throw NumberFormatException.
                val valueTransformed = transformDataForChart(value.value!!).toFloat()
                values.add(Entry(i, valueTransformed))
                i++
            }
        }

        var iFloat = 0f
        // After the reversal the x values run 2,1,0, so new ascending x values are assigned. The
        // line chart expects its entries sorted by x.
        for (value in values.reversed()) {
            finalValues.add(Entry(iFloat, value.y))
            iFloat++
        }

        val set1: LineDataSet

        set1 = LineDataSet(finalValues, getString(R.string.financial_details))
        set1.circleColor = Color.rgb(112, 3, 49)
        set1.color = Color.rgb(112, 3, 49)
        set1.circleSize = 5f
        set1.lineWidth = 2f
        set1.fillAlpha = 160
        set1.setDrawFilled(true)
        set1.fillColor = Color.rgb(112, 3, 49)

        // This appends to the shared data, next to the cash set if that one has already arrived.
        data.addDataSet(set1)

        // Setting the formatter on LineData applies it to every dataset it holds at this moment.
        // Each value label is built from the float's own decimal text, so 12.5f shows as "12.5".
        data.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(
                value: Float,
                entry: Entry?,
                dataSetIndex: Int,
                viewPortHandler: ViewPortHandler?
            ): String {
                return BigDecimal(value.toString()).toString()
            }
        })
        data.setValueTextSize(8f)

        requireView().findViewById<LineChart>(R.id.line_chart).data = data
        requireView().findViewById<LineChart>(R.id.line_chart).description.isEnabled = false
        val xAxis = requireView().findViewById<LineChart>(R.id.line_chart).xAxis
        val yRightAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisRight
        val yLeftAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisLeft

        // Only the left axis is active, and it draws grid lines without numbers, so values appear
        // only as point labels.
        yRightAxis.setEnabled(false)
        yLeftAxis.setEnabled(true)
        yLeftAxis.setDrawLabels(false)
        yLeftAxis.setDrawGridLines(true)

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setEnabled(true)
        requireView().findViewById<LineChart>(R.id.line_chart).xAxis.labelCount = dateArrayList.size

        requireView().findViewById<LineChart>(R.id.line_chart).setExtraLeftOffset(20f)
        requireView().findViewById<LineChart>(R.id.line_chart).setExtraRightOffset(20f)

        // Tap highlighting is turned off, so tapping a point marks nothing.
        requireView().findViewById<LineChart>(R.id.line_chart).isClickable = false
        requireView().findViewById<LineChart>(R.id.line_chart).isHighlightPerTapEnabled = false
        requireView().findViewById<LineChart>(R.id.line_chart).setOnTouchListener(null)

        requireView().findViewById<LineChart>(R.id.line_chart).legend.isEnabled = true

        // Both branches set the same five text colours and differ only in white versus black.
        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<LineChart>(R.id.line_chart).legend.textColor =
                resources.getColor(R.color.white)
            // Only this method's dataset gets its value text colour here; the other series keeps
            // whatever its own builder set.
            set1.valueTextColor = resources.getColor(R.color.white)
            xAxis.textColor = resources.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.LEFT).textColor =
                resources.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.RIGHT).textColor =
                resources.getColor(R.color.white)
        } else {
            requireView().findViewById<LineChart>(R.id.line_chart).legend.textColor =
                resources.getColor(R.color.black)
            set1.valueTextColor = resources.getColor(R.color.black)
            xAxis.textColor = resources.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.LEFT).textColor =
                resources.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.RIGHT).textColor =
                resources.getColor(R.color.black)
        }

        // The whole chart animates over 2000 ms, including a series already shown when the second
        // one arrives. invalidate() then requests the redraw with the new data.
        requireView().findViewById<LineChart>(R.id.line_chart).animateY(2000)
        requireView().findViewById<LineChart>(R.id.line_chart).invalidate()
    }

    /**
     * Uses the same three-point window and renumbering as setLineChartFinancial. It also builds
     * x-axis labels while walking the list newest-first, one label per point whose label ends in
     * the previous or current year.
     */
    private fun setLineChartCash(cashList: List<CashCollection.CashCollectionItem>, daysNmb: Int) {
        val values = ArrayList<Entry>()
        val finalValues = ArrayList<Entry>()
        val xAxisLabels: ArrayList<String> = ArrayList()
        val xAxisLabelsNamed: ArrayList<String> = ArrayList()

        var i = 0f

        val listCopy = cashList.reversed().toMutableList()

        for (value in listCopy) {
            if (i <= daysNmb) {
                val valueTransformed = transformDataForChart(value.value!!).toFloat()
                values.add(Entry(i, valueTransformed))
                i++

                // Strip the ".<year>" suffix (last or current year) from the label to get the axis value
                if (value.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR) - 1}")) {
                    // The previous year is checked before the current one. A label that carries
                    // neither year adds no axis label, so there can be fewer labels than points.
                    xAxisLabelsNamed.add(value.label.replace(".${Calendar.getInstance().get(Calendar.YEAR) - 1}", ""))
                } else if (value.label.contains(".${Calendar.getInstance().get(Calendar.YEAR)}")) {
                    // replace removes every occurrence of the year suffix in the label, not just
                    // the one at the end.
                    xAxisLabelsNamed.add(value.label.replace(".${Calendar.getInstance().get(Calendar.YEAR)}", ""))
                }

            }
        }

        var iFloat = 0f
        for (value in values.reversed()) {
            finalValues.add(Entry(iFloat, value.y))
            iFloat++
        }

        // The labels were gathered newest-first, so they are reversed here to match the renumbered
        // points: label k names the point at x = k.
        for (value in xAxisLabelsNamed.reversed()) {
            xAxisLabels.add(value)
        }

        val set1: LineDataSet

        set1 = LineDataSet(finalValues, getString(R.string.cash_collection))
        set1.circleColor = Color.rgb(93, 17, 247)
        set1.color = Color.rgb(93, 17, 247)
        set1.circleSize = 5f
        set1.lineWidth = 3f
        set1.fillAlpha = 160
        set1.setDrawFilled(true)
        set1.fillColor = Color.rgb(93, 17, 247)

        data.addDataSet(set1)

        data.setValueFormatter(object : IValueFormatter {
            override fun getFormattedValue(
                value: Float,
                entry: Entry?,
                dataSetIndex: Int,
                viewPortHandler: ViewPortHandler?
            ): String {
                return BigDecimal(value.toString()).toString()
            }
        })
        data.setValueTextSize(8f)

        requireView().findViewById<LineChart>(R.id.line_chart).data = data
        requireView().findViewById<LineChart>(R.id.line_chart).description.isEnabled = false
        val xAxis = requireView().findViewById<LineChart>(R.id.line_chart).xAxis
        val yRightAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisRight
        val yLeftAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisLeft

        yRightAxis.isEnabled = false
        yLeftAxis.isEnabled = true
        yLeftAxis.setDrawLabels(false)
        yLeftAxis.setDrawGridLines(true)
        // This pins the minimum of the chart's one left axis at zero. The financial builder does
        // not reset it, so it stays for both series.
        yLeftAxis.axisMinimum = 0f

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.isEnabled = true
        // IndexAxisValueFormatter shows the label at index x for each axis position. Granularity 1
        // keeps labels on whole-number positions, so there is one per point.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
        xAxis.granularity = 1f

        requireView().findViewById<LineChart>(R.id.line_chart).setExtraLeftOffset(20f)
        requireView().findViewById<LineChart>(R.id.line_chart).setExtraRightOffset(20f)

        requireView().findViewById<LineChart>(R.id.line_chart).isClickable = false
        requireView().findViewById<LineChart>(R.id.line_chart).isHighlightPerTapEnabled = false
        requireView().findViewById<LineChart>(R.id.line_chart).setOnTouchListener(null)

        // Only the cash builder centres the legend; the setting stays on the chart for both
        // series.
        requireView().findViewById<LineChart>(R.id.line_chart).legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        requireView().findViewById<LineChart>(R.id.line_chart).legend.isEnabled = true

        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<LineChart>(R.id.line_chart).legend.textColor =
                resources.getColor(R.color.white)
            set1.valueTextColor = resources.getColor(R.color.white)
            xAxis.textColor = resources.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.LEFT).textColor =
                resources.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.RIGHT).textColor =
                resources.getColor(R.color.white)
        } else {
            requireView().findViewById<LineChart>(R.id.line_chart).legend.textColor =
                resources.getColor(R.color.black)
            set1.valueTextColor = resources.getColor(R.color.black)
            xAxis.textColor = resources.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.LEFT).textColor =
                resources.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart).getAxis(YAxis.AxisDependency.RIGHT).textColor =
                resources.getColor(R.color.black)
        }

        requireView().findViewById<LineChart>(R.id.line_chart).animateY(2000)
        requireView().findViewById<LineChart>(R.id.line_chart).invalidate()
    }

    // Converts a formatted number like "1.234,56" into "1234.56"
    private fun transformDataForChart(totalValue: String): String {
        // Every dot is removed as a thousands separator before the comma becomes the decimal
        // point, e.g. "1.204.500,00" becomes "1204500.00". Text without a dot has just its comma
        // converted, e.g. "12,5" becomes "12.5".
        return if (totalValue.contains(".")) {
            totalValue.replace(".", "").replace(",", ".")
        } else {
            totalValue.replace(",", ".")
        }
    }

    /**
     * Reports Fragment.isAdded, so a listener caller can check that this fragment is attached to
     * its activity before using it.
     */
    override fun isFragmentAdded(): Boolean {
        return isAdded
    }

    override fun getBackStackEntries(): Int {
        TODO("Not yet implemented")
    }

    override fun updateChartPie(stats: Stats) {

    }
}
