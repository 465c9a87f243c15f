/*
 * Draws a bar chart of ticket totals from the shared ChartsViewModel. onViewCreated reads the
 * saved preferences, including the theme, and then subscribes to the view model's ticket details.
 * Each non-empty list rebuilds the chart from its last three entries. For each entry,
 * transformDataForChart turns the total text into a number, and a trailing previous- or
 * current-year suffix is stripped from the label. The saved theme decides whether chart text is
 * drawn white or black.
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
import com.renvavik.citylinemobile.models.Stats
import com.renvavik.citylinemobile.models.TicketDetails
import com.renvavik.citylinemobile.utils.ThemeUtils
import com.renvavik.citylinemobile.viewmodels.ChartsViewModel
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.utils.ViewPortHandler

import java.text.DecimalFormat
import java.util.Calendar

class VerticalBarChart(viewModel: ChartsViewModel): Fragment(), iChartPieListener {
    /**
     * The view model comes in through the constructor and is kept here, so this fragment reads the
     * same ticketsDetails LiveData as whoever created it.
     */
    private val chartsViewModel: ChartsViewModel = viewModel
    private lateinit var mClusterGuid: String
    /**
     * Holds the saved theme id and defaults to THEME_MATERIAL_LIGHT. It is compared with
     * ThemeUtils.DARK_THEME when the chart text colours are chosen.
     */
    private var theme = 0
    private lateinit var dataTypeSelected: String
    private var role: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain the BarChart with id vertical_bar_chart, which
        // setTicketsVerticalCHart looks up later.
        return inflater.inflate(R.layout.fragment_vertical_bar_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mClusterGuid =
            PreferenceManager.getDefaultSharedPreferences(context).getString("dark_theme", "defaultStringIfNothingFound")!!
        dataTypeSelected =
            PreferenceManager.getDefaultSharedPreferences(context).getString("DataType", "defaultStringIfNothingFound")!!
        theme = PreferenceManager.getDefaultSharedPreferences(context).getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT)
        role =
            PreferenceManager.getDefaultSharedPreferences(context).getString("Role", "defaultStringIfNothingFound")!!

        // The observer is attached only after the preferences are read, so theme already holds the
        // saved value when the first chart is drawn.
        ticketsDetailsObserver()
    }

    private fun ticketsDetailsObserver() {
        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed. A
        // null or empty list is skipped and leaves the previous chart as it was.
        chartsViewModel.ticketsDetails.observe(viewLifecycleOwner) { ticketsDetails ->
            if (!ticketsDetails.isNullOrEmpty()) {
                setTicketsVerticalCHart(ticketsDetails)
            }
        }
    }

    private fun setTicketsVerticalCHart(ticketsList: List<TicketDetails>) {
        // Creating a list of entries
        val verticalBarEntries = ArrayList<BarEntry>()
        val labelsList = ArrayList<String>()
        val color = ArrayList<Int>()

        val shortList: MutableList<TicketDetails> = ArrayList()
        val shortReversedList: MutableList<TicketDetails> = ArrayList()

        // One cursor is shared by the three loops below, and each loop starts where the previous
        // one left it.
        val ticketDetailsReversedIterator = ticketsList.listIterator()

        // walk to the end, step back over the last three entries, then collect them in original order
        while (ticketDetailsReversedIterator.hasNext()) {
            ticketDetailsReversedIterator.next()
        }

        // With entries A, B, C, D and E, this loop collects E, D and C and leaves the cursor just
        // before C. With only two entries it collects both and the cursor ends at the start.
        // shortList serves only to count the steps back.
        while (ticketDetailsReversedIterator.hasPrevious() && shortList.size < 3) {
            shortList.add(ticketDetailsReversedIterator.previous())
        }

        // Walking forward again from the cursor gives the same tail in its original order, such as
        // C, D and E, and at most three entries.
        while (ticketDetailsReversedIterator.hasNext()) {
            shortReversedList.add(ticketDetailsReversedIterator.next())
        }

        // Gives the bars x positions 0, 1 and 2. After the loop it equals the number of bars,
        // which sets the x-axis label count.
        var reversedListIndex = 0.0f

        for(ticketDetails in shortReversedList){
            if(reversedListIndex <= 2){
                // A total such as "1.234,5" becomes "1234.5" before toFloat. Text that is not
                // numeric after that change makes toFloat throw.
                val transformedTotal = transformDataForChart(ticketDetails.total!!)

                verticalBarEntries.add(BarEntry(
                    reversedListIndex,
                    transformedTotal.toFloat()))
                // The previous year is tried before the current one. A label carrying either
                // suffix as ".year" is shown without it, any other label as it is, so each bar
                // keeps its own label.
                if(ticketDetails.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR) - 1}")){
                    labelsList.add(ticketDetails.label!!.replace(".${Calendar.getInstance().get(Calendar.YEAR) - 1}", ""))
                } else if (ticketDetails.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR)}")) {
                    labelsList.add(ticketDetails.label!!.replace(".${Calendar.getInstance().get(Calendar.YEAR)}", ""))
                } else {
                    labelsList.add(ticketDetails.label!!)
                }

                reversedListIndex += 1f
            }
        }

        // Only one colour is given, so the data set paints every bar with it.
        color.add(Color.rgb(28, 109, 111))

        val barDataSet = BarDataSet(verticalBarEntries, getString(R.string.total_number_tickets)) // add entries to dataset

        val mChart = view!!.findViewById<BarChart>(R.id.vertical_bar_chart)

        barDataSet.colors = color

        barDataSet.valueTextSize = 9f

        val barData = BarData(barDataSet)
        // Bar values are shown as whole numbers through DecimalRemover instead of the default
        // value text.
        barData.setValueFormatter(DecimalRemover(DecimalFormat("###")))
        mChart.data = barData

        // Set up our x-axis
        val xAxis: XAxis = mChart.xAxis
        var rightAxis: YAxis = mChart.getAxis(YAxis.AxisDependency.RIGHT)

        // Only the left axis stays on. Its labels are hidden and only its grid lines remain.
        rightAxis.isEnabled = false

        var leftAxis: YAxis = mChart.getAxis(YAxis.AxisDependency.LEFT)

        leftAxis.isEnabled = true

        leftAxis.setDrawLabels(false)

        leftAxis.setDrawGridLines(true)

        // Pinning the minimum at zero makes every bar rise from the baseline, whatever the
        // smallest total is.
        leftAxis.axisMinimum = 0f


        xAxis.position = XAxis.XAxisPosition.BOTTOM

        xAxis.setDrawLabels(true)


        // x-axis label formatter
        xAxis.valueFormatter = IndexAxisValueFormatter(labelsList)

        // one label per bar
        xAxis.setLabelCount(reversedListIndex.toInt())

        // set to false to disable grid line on x-axis
        xAxis.setDrawGridLines(false)

        // make the bars fit fully into the x-axis range
        mChart.isFitBars = true

        // draw the values above the bars
        mChart.setDrawValueAboveBar(true)

        // remove description label
        var description = mChart.description
        description.isEnabled = false

        // show the legend
        var legend = mChart.legend
        legend.isEnabled = true

        //this to set the position of legend
        val legendVerticalBarChart: Legend = mChart.legend
        legendVerticalBarChart.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER

        legendVerticalBarChart.isWordWrapEnabled = true



        mChart.isClickable = false  // so that we can't touch anything
        mChart.setOnClickListener { null }
        mChart.isHighlightPerTapEnabled = false // to disable highlight
        // The cast selects the ChartTouchListener overload of setOnTouchListener rather than the
        // View one.
        mChart.setOnTouchListener(null as ChartTouchListener?) // to disable pinch zoom and others

        // Animates the bars growing upward over 2000 milliseconds.
        mChart.animateY(2000);
        // The text colours are set after the data is attached, and the invalidate below redraws
        // the chart with them.
        if(theme == ThemeUtils.DARK_THEME){
            legend = mChart.legend
            legend.setTextColor(resources.getColor(R.color.white))
            barDataSet.valueTextColor = resources.getColor(R.color.white)
            xAxis.textColor = resources.getColor(R.color.white)
            leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT)
            leftAxis.textColor = resources.getColor(R.color.white)
            rightAxis = mChart.getAxis(YAxis.AxisDependency.RIGHT)
            rightAxis.textColor = resources.getColor(R.color.white)
        } else {
            legend = mChart.legend
            legend.setTextColor(resources.getColor(R.color.black))
            barDataSet.valueTextColor = resources.getColor(R.color.black)
            xAxis.textColor = resources.getColor(R.color.black)
            leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT)
            leftAxis.textColor = resources.getColor(R.color.black)
            rightAxis = mChart.getAxis(YAxis.AxisDependency.RIGHT)
            rightAxis.textColor = resources.getColor(R.color.black)
        }
        mChart.invalidate()
    }

    /**
     * Extends PercentFormatter but replaces its text entirely, so no percent sign is added.
     */
    class DecimalRemover(decimalFormat: DecimalFormat) :
        PercentFormatter() {
        var mFormat: DecimalFormat = decimalFormat
        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
            // The "###" pattern rounds to an integer with Java's default half-even mode, so 12.6
            // gives "13" and 12.5 gives "12". The text is then parsed back to an Int and printed
            // again.
            return mFormat.format(value.toDouble()).toInt().toString()
        }
    }

    /**
     * Treats dots as thousands separators and a comma as the decimal mark. So "1.234,5" gives
     * "1234.5", "12,5" gives "12.5", and "42" stays "42".
     */
    private fun transformDataForChart(totalValue: String): String {
        var finalValue = ""
        if (totalValue.contains(".")) {
            finalValue = totalValue.replace(".", "")
            finalValue = finalValue.replace(",", ".")
        } else {
            finalValue = totalValue.replace(",", ".")
        }
        return finalValue
    }

    override fun isFragmentAdded(): Boolean {
        // Reports Fragment.isAdded, meaning whether the fragment is currently attached to an
        // activity.
        return isAdded
    }

    override fun getBackStackEntries(): Int {
        TODO("Not yet implemented")
    }

    /**
     * This chart draws only ticket details, so the Stats passed in are ignored.
     */
    override fun updateChartPie(stats: Stats) {}
}
