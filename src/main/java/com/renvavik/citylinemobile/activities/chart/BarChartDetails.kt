/*
 * Draws a stacked bar chart of ticket details for one cluster, over either the last three or the
 * last seven list entries, chosen with two toggle buttons. onViewCreated reads the cluster GUID
 * and theme from default shared preferences, then starts the days observer. Each button press
 * swaps the selection and restarts observation through ticketsDaysObserver or ticketsWeekObserver.
 * Each observer passes a non-empty list to setDataForDays or setDataForWeek, which take the tail
 * of the list, build one stacked bar per entry from its three string values, strip the year from
 * each label and rebuild the whole BarChart setup. The GUID must be read before either observer
 * runs, since both pass it to the view model.
 */
package com.renvavik.citylinemobile.activities.chart

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renvavik.citylinemobile.R
import com.renvavik.citylinemobile.activities.chart.charts_page.VerticalBarChart
import com.renvavik.citylinemobile.activities.chart.interfaces.iChartPieListener
import com.renvavik.citylinemobile.models.Stats
import com.renvavik.citylinemobile.models.TicketDetails
import com.renvavik.citylinemobile.utils.ThemeUtils
import com.renvavik.citylinemobile.viewmodels.ChartsViewModel
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * The view model comes in through the constructor; mClusterGuid and theme are filled from
 * preferences in onViewCreated and then read by the observer and drawing methods.
 */
class BarChartDetails (viewModel: ChartsViewModel) : Fragment(), iChartPieListener {

    private var chartsViewModel = viewModel
    /**
     * Reading this before onViewCreated assigns it throws UninitializedPropertyAccessException, so
     * the observer methods may only run after that assignment.
     */
    lateinit private var mClusterGuid: String
    lateinit private var dataTypeSelected: String
    /**
     * Compared only against ThemeUtils.DARK_THEME; any other stored value, including the light
     * default, gets black axis text and close_icon.
     */
    private var theme: Int = 0
    private var role: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bar_chart_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The default string is non-null, so getString cannot return null here and the !! holds; a
        // missing key yields the default text as the GUID.
        mClusterGuid = PreferenceManager.getDefaultSharedPreferences(context).getString("GUID", "defaultStringIfNothingFound")!!
        dataTypeSelected = PreferenceManager.getDefaultSharedPreferences(context).getString("DataType", "defaultStringIfNothingFound")!!
        theme = PreferenceManager.getDefaultSharedPreferences(context).getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT)

        role = PreferenceManager.getDefaultSharedPreferences(context).getString("Role", "defaultStringIfNothingFound")!!

        // Days is the starting mode. Each button press selects its own button and unselects the
        // other, so exactly one button stays selected.
        requireView().findViewById<Button>(R.id.last_days_tickets_button).isSelected = true

        ticketsDaysObserver()

        // An empty listener makes the root view clickable, so taps on empty parts of this panel
        // are consumed by it rather than passing through.
        requireView().setOnClickListener { }

        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<ImageView>(R.id.close_ic_barChart).setImageResource(R.drawable.ic_white_close_24)
        } else {
            requireView().findViewById<ImageView>(R.id.close_ic_barChart).setImageResource(R.drawable.close_icon)
        }

        requireView().findViewById<ImageView>(R.id.close_ic_barChart).setOnClickListener {
            // Only hides the root view; the fragment stays added and its observer stays
            // registered, so later data updates still redraw the hidden chart.
            requireView().visibility = View.GONE
        }

        // Pressing Days again re-registers the observer, and LiveData hands a new observer its
        // current value, so the chart redraws from the latest list.
        requireView().findViewById<Button>(R.id.last_days_tickets_button).setOnClickListener {
            requireView().findViewById<Button>(R.id.last_days_tickets_button).isSelected = true
            requireView().findViewById<Button>(R.id.last_week_tickets_button).isSelected = false

            ticketsDaysObserver()
        }

        requireView().findViewById<Button>(R.id.last_week_tickets_button).setOnClickListener {
            requireView().findViewById<Button>(R.id.last_week_tickets_button).isSelected = true
            requireView().findViewById<Button>(R.id.last_days_tickets_button).isSelected = false

            ticketsWeekObserver()
        }
    }

    /**
     * An empty list leaves whatever chart was last drawn on screen. The observer of the other
     * range is removed first, so only the selected range is drawn.
     */
    private fun ticketsDaysObserver() {
        chartsViewModel.ticketsDetails.removeObservers(viewLifecycleOwner)
        chartsViewModel.getTicketsDetails(mClusterGuid).observe(viewLifecycleOwner, {
            if (!it.isNullOrEmpty())
                setDataForDays(it)
        })
    }

    /**
     * Same flow as ticketsDaysObserver, but a non-empty list is drawn through setDataForWeek with
     * up to seven entries.
     */
    private fun ticketsWeekObserver() {
        chartsViewModel.ticketsDetails.removeObservers(viewLifecycleOwner)
        chartsViewModel.getTicketsDetails(mClusterGuid).observe(viewLifecycleOwner, {
            if (!it.isNullOrEmpty())
                setDataForWeek(it)
        })
    }

    private fun setDataForDays (ticketsList: List<TicketDetails>) {
        var yVals1 : ArrayList<BarEntry> = ArrayList()
        var arrString = ArrayList<String>()
        var colorsArray: ArrayList<Int> = ArrayList()

        // ticketsAfterFive only counts how far the iterator has walked back; its reversed contents
        // are never drawn.
        val ticketsAfterFive = arrayListOf<TicketDetails>()
        val ticketsDays = arrayListOf<TicketDetails>()

        val list = mutableListOf<Float>()

        var listIterator = ticketsList.listIterator()

        // Keep only the last three entries
        while (listIterator.hasNext()) {
            listIterator.next()
        }
        // Example: with entries A to E, the backward walk collects E, D, C and leaves the iterator
        // before C, so the next loop puts C, D, E into ticketsDays in their original order. With
        // two entries, both are taken.
        while (listIterator.hasPrevious() && ticketsAfterFive.size < 3) {
            ticketsAfterFive.add(listIterator.previous())
        }
        while (listIterator.hasNext()) {
            ticketsDays.add(listIterator.next())
        }

        var i =  0

        // ticketsDays holds at most three entries, so i <= 2 holds for each of them; i ends as the
        // bar count and becomes the x label count.
        ticketsDays.forEach { it ->
            if (i <= 2) {
                // A null values or null component makes the !! throw, and toFloat throws
                // NumberFormatException for text that is not a number after transformDataForChart.
                list.add(transformDataForChart(it.values?.first!!).toFloat())
                list.add(transformDataForChart(it.values?.second!!).toFloat())
                list.add(transformDataForChart(it.values?.third!!).toFloat())

                // A float array makes one stacked bar at x = i with segments in first, second,
                // third order; for example "1.200", "35,5" and "4" become 1200, 35.5 and 4.
                yVals1.add(BarEntry(i.toFloat(), list.toFloatArray()))

                i++
                list.clear()

                // The previous year is checked first; a label containing ".<previous year>" loses
                // that suffix, otherwise ".<current year>" is removed, so "W1.<current year>"
                // becomes "W1". A label containing neither adds nothing to arrString.
                if (it.label!!.contains("." + (Calendar.getInstance().get(Calendar.YEAR) - 1).toString())) {
                    arrString.add(it.label!!.replace("." + (Calendar.getInstance().get(Calendar.YEAR) - 1).toString(), ""))
                } else if (it.label!!.contains("." + Calendar.getInstance().get(Calendar.YEAR).toString())) {
                    arrString.add(it.label!!.replace("." + Calendar.getInstance().get(Calendar.YEAR).toString(), ""))
                }
            }
        }

        // One color per stack segment, in the order the three values were added.
        colorsArray.add(Color.rgb(31, 57, 104))
        colorsArray.add(Color.rgb(28,109,111))
        colorsArray.add(Color.rgb(51, 169, 74))

        var mv = CustomMarkerView(requireContext(), R.layout.custom_marker_view_layout)

        var set1 = BarDataSet(yVals1, "")

        val chart: BarChart = requireView().findViewById(R.id.bar_chart_details)
        chart.legend.isEnabled = false

        set1.setColors(colorsArray)
        // With drawing values off, the text size, color and formatter set here do not appear on
        // the bars.
        set1.setDrawValues(false)
        set1.setValueTextSize(8f)
        set1.setValueTextColor(resources.getColor(R.color.white))

        var dataSets = arrayListOf<IBarDataSet>()

        dataSets.add(set1)

        var data = BarData(dataSets.toList())
        val mFormat = DecimalFormat("###")
        // This is VerticalBarChart.DecimalRemover, not the nested class of the same name in this
        // fragment.
        data.setValueFormatter(VerticalBarChart.DecimalRemover(mFormat))

        chart.data = data

        val xAxis = chart.xAxis
        val rightAxis = chart.getAxis(YAxis.AxisDependency.RIGHT)
        rightAxis.isEnabled = false
        val leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT)
        leftAxis.isEnabled = true
        leftAxis.setDrawLabels(true)
        leftAxis.setDrawGridLines(true)
        // Pins the left axis at zero, so every bar starts from the baseline.
        leftAxis.axisMinimum = 0f

        chart.extraBottomOffset = 10f

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)

        // IndexAxisValueFormatter maps x value i to arrString[i] and returns an empty string for
        // an index past its end.
        xAxis.valueFormatter = IndexAxisValueFormatter(arrString)
        // One label per bar, since i equals the number of entries added.
        xAxis.labelCount = i

        xAxis.setDrawGridLines(false)
        chart.setDrawMarkers(true)
        chart.setMarker(mv)
        chart.setFitBars(true)
        chart.setDrawValueAboveBar(false)
        chart.description.isEnabled = false

        chart.isClickable = false
        chart.isHighlightPerTapEnabled = true
        chart.isDoubleTapToZoomEnabled = false
        chart.setScaleEnabled(false)
        chart.isHighlightPerDragEnabled = false

        // Bars grow over 2000 milliseconds on every redraw, including each new value the observer
        // delivers.
        chart.animateY(2000)

        // The right axis is disabled, but its text color is still set along with the left and x
        // axes.
        if (theme == ThemeUtils.DARK_THEME) {
            xAxis.textColor = resources.getColor(R.color.white)
            chart.getAxis(YAxis.AxisDependency.LEFT).textColor = resources.getColor(R.color.white)
            chart.getAxis(YAxis.AxisDependency.RIGHT).textColor = resources.getColor(R.color.white)
        } else {
            xAxis.textColor = resources.getColor(R.color.black)
            chart.getAxis(YAxis.AxisDependency.LEFT).textColor = resources.getColor(R.color.black)
            chart.getAxis(YAxis.AxisDependency.RIGHT).textColor = resources.getColor(R.color.black)
        }

        // invalidate makes the chart redraw with the new data and settings.
        chart.invalidate()
    }

    /**
     * Differs from setDataForDays only in taking up to seven entries, a larger value text size,
     * extra left and right offsets, and not setting a left axis minimum.
     */
    private fun setDataForWeek (ticketsList: List<TicketDetails>) {
        var yVals1 : ArrayList<BarEntry> = ArrayList()
        var arrString = ArrayList<String>()
        var colorsArray: ArrayList<Int> = ArrayList()

        val ticketsAfterFive = arrayListOf<TicketDetails>()
        val ticketsDays = arrayListOf<TicketDetails>()

        val list = mutableListOf<Float>()

        var listIterator = ticketsList.listIterator()

        // Keep only the last seven entries
        while (listIterator.hasNext()) {
            listIterator.next()
        }
        // Example: with ten entries, the walk back stops after seven, so ticketsDays holds entries
        // four through ten in their original order.
        while (listIterator.hasPrevious() && ticketsAfterFive.size < 7) {
            ticketsAfterFive.add(listIterator.previous())
        }
        while (listIterator.hasNext()) {
            ticketsDays.add(listIterator.next())
        }

        var i =  0

        // At most seven entries reach here, so i <= 6 holds for each; i ends as the bar and label
        // count.
        ticketsDays.forEach { it ->
            if (i <= 6) {
                list.add(transformDataForChart(it.values?.first!!).toFloat())
                list.add(transformDataForChart(it.values?.second!!).toFloat())
                list.add(transformDataForChart(it.values?.third!!).toFloat())

                yVals1.add(BarEntry(i.toFloat(), list.toFloatArray()))

                i++
                list.clear()

                if (it.label!!.contains("." + (Calendar.getInstance().get(Calendar.YEAR) - 1).toString())) {
                    arrString.add(it.label!!.replace("." + (Calendar.getInstance().get(Calendar.YEAR) - 1).toString(), ""))
                } else if (it.label!!.contains("." + Calendar.getInstance().get(Calendar.YEAR).toString())) {
                    arrString.add(it.label!!.replace("." + Calendar.getInstance().get(Calendar.YEAR).toString(), ""))
                }
            }
        }

        colorsArray.add(Color.rgb(31, 57, 104))
        colorsArray.add(Color.rgb(28,109,111))
        colorsArray.add(Color.rgb(51, 169, 74))

        var mv = CustomMarkerView(requireContext(), R.layout.custom_marker_view_layout)

        var set1 = BarDataSet(yVals1, "")

        val chart: BarChart = requireView().findViewById(R.id.bar_chart_details)
        chart.legend.isEnabled = false

        set1.setColors(colorsArray)
        set1.setDrawValues(false)
        set1.setValueTextSize(10f)
        set1.setValueTextColor(resources.getColor(R.color.white))

        var dataSets = arrayListOf<IBarDataSet>()

        dataSets.add(set1)

        var data = BarData(dataSets.toList())
        val mFormat = DecimalFormat("###")
        data.setValueFormatter(VerticalBarChart.DecimalRemover(mFormat))
        chart.data = data

        val xAxis = chart.xAxis
        val rightAxis = chart.getAxis(YAxis.AxisDependency.RIGHT)
        rightAxis.isEnabled = false
        val leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT)
        leftAxis.isEnabled = true
        leftAxis.setDrawLabels(true)
        leftAxis.setDrawGridLines(true)

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)

        xAxis.valueFormatter = IndexAxisValueFormatter(arrString)
        xAxis.labelCount = i

        xAxis.setDrawGridLines(false)

        // Extra offsets are given in dp and add room around the plot: 26 on the right, 10 below
        // and 16 on the left.
        chart.extraRightOffset = 26f
        chart.extraBottomOffset = 10f
        chart.extraLeftOffset = 16f

        chart.setDrawMarkers(true)
        chart.setMarker(mv)
        chart.setFitBars(true)
        chart.setDrawValueAboveBar(false)
        chart.description.isEnabled = false

        chart.isClickable = false
        chart.isHighlightPerTapEnabled = true
        chart.isDoubleTapToZoomEnabled = false
        chart.setScaleEnabled(false)
        chart.isHighlightPerDragEnabled = false
        chart.legend.isEnabled = false

        chart.animateY(2000)

        if (theme == ThemeUtils.DARK_THEME) {
            xAxis.textColor = resources.getColor(R.color.white)
            chart.getAxis(YAxis.AxisDependency.LEFT).textColor = resources.getColor(R.color.white)
            chart.getAxis(YAxis.AxisDependency.RIGHT).textColor = resources.getColor(R.color.white)
        } else {
            xAxis.textColor = resources.getColor(R.color.black)
            chart.getAxis(YAxis.AxisDependency.LEFT).textColor = resources.getColor(R.color.black)
            chart.getAxis(YAxis.AxisDependency.RIGHT).textColor = resources.getColor(R.color.black)
        }

        chart.invalidate()
    }

    /**
     * Reports Fragment.isAdded, which is true only while the fragment is attached to its activity.
     */
    override fun isFragmentAdded(): Boolean {
        return isAdded
    }

    // Converts a value like "1.234,5" into a parsable "1234.5"
    private fun transformDataForChart(totalValue: String): String {
        var stringValue = ""

        // Any dot is treated as a thousands separator, so "1.5" becomes "15", while "1,5" becomes
        // "1.5".
        stringValue = if (totalValue.contains(".")) {
            val rep = totalValue.replace(".", "")
            rep.replace(",", ".")
        } else {
            totalValue.replace(",", ".")
        }

        return stringValue
    }

    override fun updateChartPie(stats: Stats) {
    }

    override fun getBackStackEntries(): Int {
        TODO("Not yet implemented")
    }

    /**
     * DecimalFormat("###") keeps no fraction digits and rounds half-even, so 35.5 formats as "36"
     * and 34.5 as "34". parseInt then returns the plain digits, and a value too large for an Int
     * makes it throw NumberFormatException.
     */
    class DecimalRemover: PercentFormatter {
        lateinit var mFormat: DecimalFormat

        constructor(format: DecimalFormat) {
            mFormat = format
        }

        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
            return Integer.parseInt(mFormat.format(value)).toString()
        }
    }
}
