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

class LineChartDetails(viewModel: ChartsViewModel) : Fragment(),
    iChartPieListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_line_chart_details, container, false)
    }


    private var chartsViewModel: ChartsViewModel = viewModel
    private var theme: Int = 0

    private var role: String = ""

    private lateinit var mClusterGuid: String
    private lateinit var dataTypeSelected: String

    private var isFinancialDaysAdded = 0
    private var isCashDaysAdded = 0
    private var isFinancialWeekAdded = 0
    private var isCashWeekAdded = 0

    private val lineDataDays: LineData = LineData()
    private val lineDataWeek: LineData = LineData()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Theme 1 selects white icons and text below. Any other value, including the default 0,
        // selects the dark variants.
        theme = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT)

        // A missing key yields this placeholder text rather than null, so the non-null assertion
        // passes.
        mClusterGuid = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString(
                "GUID",
                "defaultStringIfNothingFound"
            )!!

        dataTypeSelected = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("DataType", "defaultStringIfNothingFound")!!

        role = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("Role", "defaultStringIfNothingFound")!!

        // Days starts selected. The click handlers below flip both buttons, which keeps exactly
        // one of them selected only as long as this starting state holds.
        requireView().findViewById<Button>(R.id.last_days_money_button).isSelected = true
        cashCollectionObserverDays()
        financialDetailsObserverDays()


        // An empty listener still makes the root view clickable. Taps on it are consumed here
        // instead of reaching views behind it.
        requireView().setOnClickListener {
        }
        //close fragment
        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<ImageView>(R.id.close_ic_lineChart).setImageResource(R.drawable.ic_white_close_24)
        } else {
            requireView().findViewById<ImageView>(R.id.close_ic_lineChart).setImageResource(R.drawable.close_icon)
        }

        requireView().findViewById<ImageView>(R.id.close_ic_lineChart)
            .setOnClickListener {
                // This only hides the view; the fragment stays added, so isFragmentAdded still
                // returns true.
                requireView().visibility = View.GONE
            }
        requireView().findViewById<Button>(R.id.last_days_money_button).setOnClickListener {
            // Each click selects its own button and unselects the other, also when this button
            // is already selected.
            requireView().findViewById<Button>(R.id.last_week_money_button).isSelected = false
            requireView().findViewById<Button>(R.id.last_days_money_button).isSelected = true
            cashCollectionObserverDays()
            financialDetailsObserverDays()
        }
        requireView().findViewById<Button>(R.id.last_week_money_button).setOnClickListener {
            requireView().findViewById<Button>(R.id.last_week_money_button).isSelected = true
            requireView().findViewById<Button>(R.id.last_days_money_button).isSelected = false
            cashCollectionObserverWeek()
            financialDetailsObserverWeek()
        }
    }

    private fun cashCollectionObserverDays() {
        // Each call first removes this view's observers of the list, so only the selected range
        // is drawn. An empty list leaves the chart with its previous data.
        chartsViewModel.cashCollection.removeObservers(viewLifecycleOwner)
        chartsViewModel.cashCollection.observe(viewLifecycleOwner) { cashList ->
            if (!cashList.isNullOrEmpty()) {
                setCashDataDays(cashList)
            }
        }
    }

    private fun financialDetailsObserverDays() {
        chartsViewModel.financialDetails.removeObservers(viewLifecycleOwner)
        chartsViewModel.financialDetails.observe(viewLifecycleOwner) { financialList ->
            if (!financialList.isNullOrEmpty()) {
                setFinancialDataDays(financialList)
            }
        }
    }

    private fun cashCollectionObserverWeek() {
        // Week observers replace the day observers, so each incoming list reaches the selected
        // range alone.
        chartsViewModel.cashCollection.removeObservers(viewLifecycleOwner)
        chartsViewModel.cashCollection.observe(viewLifecycleOwner) { cashList ->
            if (!cashList.isNullOrEmpty()) {
                setCashDataWeek(cashList)
            }
        }
    }

    private fun financialDetailsObserverWeek() {
        chartsViewModel.financialDetails.removeObservers(viewLifecycleOwner)
        chartsViewModel.financialDetails.observe(viewLifecycleOwner) { financialList ->
            if (!financialList.isNullOrEmpty()) {
                setFinancialDataWeek(financialList)
            }
        }
    }

    private fun setFinancialDataDays(financialList: List<FinancialDetails.FinancialDetailsItem>) {

        val barEntries: MutableList<Entry> = ArrayList()
        val dataArrayList: MutableList<Entry> = ArrayList<Entry>()
        val items: MutableList<FinancialDetails.FinancialDetailsItem> = ArrayList()
        val financialIterator = financialList.listIterator()
        // This walks the iterator to the end so the next loop can step backwards. Items then holds
        // financialList in reverse order, with its last element first.
        while (financialIterator.hasNext()) financialIterator.next()
        while (financialIterator.hasPrevious()) {
            items.add(financialIterator.previous())
        }
        var xCount = 0f
        for (financialDetailsItem in items) {
            // Only the first three reversed items are kept (xCount 0, 1, 2), which are the last
            // three elements of financialList. The loop still visits the rest but adds nothing.
            if (xCount <= 2){
                // value!! throws if an item has no value. A string that is still not numeric after
                // transformDataForChart throws when converted to Float.
                val yValue = transformDataForChart(financialDetailsItem.value!!)

                barEntries.add(
                    Entry(
                        xCount,
                        yValue.toFloat()
                    )
                )
                xCount++
            }
        }
        xCount = 0f
        // Reversing again restores the original order. For [a, b, c, d, e], barEntries holds e, d,
        // c, and the chart gets c, d, e at x 0, 1, 2.
        for (entry in barEntries.reversed()) {
            dataArrayList.add(
                Entry(
                    xCount, entry.y
                )
            )
            xCount++
        }
        val lineDataSet = LineDataSet(dataArrayList, getString(R.string.financial_details))

        // The set is styled and added to lineDataDays only while this flag is 0, which is only
        // true on the first call. Later calls build lineDataSet but do not add it, so lineDataDays
        // keeps the entries from the first call.
        if (isFinancialDaysAdded == 0) {
            // on below line we are setting the circle color for data set.
            lineDataSet.circleColor = Color.rgb(112, 3, 49)
            // on below line we are setting color for our data set.
            lineDataSet.color = Color.rgb(112, 3, 49)
            // on below line we are setting the circle size
            lineDataSet.circleSize = 5f
            // on below line we are setting line width
            lineDataSet.lineWidth = 2f
            // on below line we are setting the fill alpha for chart
            lineDataSet.fillAlpha = 160
            lineDataSet.setDrawFilled(true)
            // on below line we are setting the fill color.
            lineDataSet.fillColor = Color.rgb(112, 3, 49)
            // on below line we are adding
            // data set to our line data.
            lineDataDays.addDataSet(lineDataSet)
            // on below line we are setting the value formatter.
            lineDataDays.setValueFormatter(object : IValueFormatter {
                override fun getFormattedValue(
                    value: Float,
                    entry: Entry?,
                    dataSetIndex: Int,
                    viewPortHandler: ViewPortHandler?
                ): String {
                    // The text comes from Float.toString, so 1234.5f is drawn as "1234.5" and 50f
                    // as "50.0". From 1e7 upwards Float.toString uses exponent form, and
                    // BigDecimal keeps it, so 1.0E7f is drawn as "1.0E+7".
                    return BigDecimal(value.toString()).toString()
                }
            })
            isFinancialDaysAdded = 1
        }
        lineDataDays.setValueTextSize(8f)
        // Both day sets share lineDataDays, so the chart shows every set added to it so far. The
        // week methods swap in lineDataWeek instead.
        requireView().findViewById<LineChart>(R.id.line_chart_details).data = lineDataDays
        // on below line we are getting the
        // description of our cart.
        val description = requireView().findViewById<LineChart>(R.id.line_chart_details).description
        // on below line we are setting enable for cart.
        description.isEnabled = false
        // on below line we are getting
        // the axes of the chart.
        val xAXIS = requireView().findViewById<LineChart>(R.id.line_chart_details).xAxis
        val yAXISRight = requireView().findViewById<LineChart>(R.id.line_chart_details).axisRight
        val yAXISLeft = requireView().findViewById<LineChart>(R.id.line_chart_details).axisLeft
        // on below line we are disabling right axis of data.
        yAXISRight.isEnabled = false
        // on below line we are setting left axis.
        yAXISLeft.isEnabled = true
        yAXISLeft.setDrawLabels(true)
        yAXISLeft.setDrawGridLines(true)
        // With the minimum fixed at 0, negative values fall below the visible range.
        yAXISLeft.axisMinimum = 0f
        yAXISLeft.textSize = 8f

        xAXIS.position = XAxis.XAxisPosition.BOTTOM
        xAXIS.isEnabled = true
        // Clicks, per-tap highlighting and the touch listener are turned off together, so touches
        // on the chart leave the displayed values unchanged.
        requireView().findViewById<LineChart>(R.id.line_chart_details).isClickable = false
        requireView().findViewById<LineChart>(R.id.line_chart_details).isHighlightPerTapEnabled =
            false
        requireView().findViewById<LineChart>(R.id.line_chart_details).setOnTouchListener(null)
        requireView().findViewById<LineChart>(R.id.line_chart_details).legend.isEnabled = true

        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.white)
            // The text colour is set on lineDataSet even when the flag above kept it out of the chart
            // data. In that case it does not change what is drawn.
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.white)
            xAXIS.textColor = context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.white)
        } else {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.black)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.black)
            xAXIS.textColor = context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.black)
        }

        // The 2000 ms vertical animation restarts on every update, including each observer
        // delivery.
        requireView().findViewById<LineChart>(R.id.line_chart_details).animateY(2000)
        // at last we are notifying that our chart is changed.
        requireView().findViewById<LineChart>(R.id.line_chart_details).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.line_chart_details).invalidate()

    }
    private fun setCashDataDays(cashList: List<CashCollection.CashCollectionItem>) {

        val barEntries: MutableList<Entry> = ArrayList()
        val dataArrayList: MutableList<Entry> = ArrayList<Entry>()
        val labels: MutableList<String> = ArrayList()
        val integerLabels: MutableList<String> = ArrayList()

        val items: MutableList<CashCollection.CashCollectionItem> = ArrayList()
        val cashIterator = cashList.listIterator()

        while (cashIterator.hasNext()) cashIterator.next()
        while (cashIterator.hasPrevious()) {

            items.add(cashIterator.previous())
        }
        var xCount = 0f
        for (cashCollectionItem in items) {
            if (xCount <= 2){
                val yValue = transformDataForChart(cashCollectionItem.value!!)

                barEntries.add(
                    Entry(
                        xCount,
                        yValue.toFloat()
                    )
                )

                // A label containing "." plus the previous or current year loses that suffix, and
                // the rest is kept as text. The previous year is tested first. "01.10.YYYY"
                // shows as "01.10".
                if (cashCollectionItem.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR) - 1}")) {
                    integerLabels.add(
                        cashCollectionItem.label!!.replace(
                            ".${Calendar.getInstance().get(Calendar.YEAR) - 1}",
                            ""
                        )
                    )
                } else if (cashCollectionItem.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR)}")) {
                    // A label with neither year adds no entry here, so integerLabels can end up
                    // shorter than barEntries.
                    integerLabels.add(
                        cashCollectionItem.label!!.replace(
                            ".${Calendar.getInstance().get(Calendar.YEAR)}",
                            ""
                        )
                    )
                }

                xCount++
            }
        }

        // graph view
        xCount = 0f
        for (entry in barEntries.reversed()) {
            dataArrayList.add(
                Entry(
                    xCount, entry.y
                )
            )
            xCount++
        }
        // integerLabels follows the reversed item order. Reversing it lines the labels up with
        // dataArrayList, so labels[i] names the point at x = i.
        for (label in integerLabels.reversed()) {
            labels.add(label)
        }
        // below line is to create a variable
        // for line data set and passing our data array list to it.
        val lineDataSet = LineDataSet(dataArrayList, getString(R.string.cash_collection))
        // on below line we are setting colors.

        if (isFinancialWeekAdded == 0) {
            // on below line we are setting the circle color for data set.
            lineDataSet.circleColor = Color.rgb(93, 17, 247)
            // on below line we are setting color for our data set.
            lineDataSet.color = Color.rgb(93, 17, 247)
            // on below line we are setting the circle size
            lineDataSet.circleSize = 5f
            // on below line we are setting line width
            lineDataSet.lineWidth = 3f
            // on below line we are setting the fill alpha for chart
            lineDataSet.fillAlpha = 160
            // This block runs only while isFinancialWeekAdded is 0, and that flag is set only at
            // the end of this block. The cash set is added to lineDataDays once, next to the
            // financial set already there.
            lineDataSet.setDrawFilled(true)
            // on below line we are setting the fill color.
            lineDataSet.fillColor = Color.rgb(93, 17, 247)
            // on below line we are adding
            // data set to our line data.
            lineDataDays.addDataSet(lineDataSet)
            // on below line we are setting the value formatter.
            lineDataDays.setValueFormatter(object : IValueFormatter {
                override fun getFormattedValue(
                    value: Float,
                    entry: Entry?,
                    dataSetIndex: Int,
                    viewPortHandler: ViewPortHandler?
                ): String {
                    return BigDecimal(value.toString()).toString()
                }
            })
            isFinancialWeekAdded = 1
        }
        lineDataDays.setValueTextSize(8f)
        requireView().findViewById<LineChart>(R.id.line_chart_details).data = lineDataDays

        // on below line we are getting the
        // description of our cart.
        val description = requireView().findViewById<LineChart>(R.id.line_chart_details).description
        // on below line we are setting enable for cart.
        description.isEnabled = false
        // on below line we are getting
        // the axes of the chart.
        var xAXIS = requireView().findViewById<LineChart>(R.id.line_chart_details).xAxis
        val yAXISRight = requireView().findViewById<LineChart>(R.id.line_chart_details).axisRight
        val yAXISLeft = requireView().findViewById<LineChart>(R.id.line_chart_details).axisLeft
        // on below line we are disabling right axis of data.
        yAXISRight.isEnabled = false
        // on below line we are setting left axis.
        yAXISLeft.isEnabled = true
        yAXISLeft.setDrawLabels(true)
        yAXISLeft.setDrawGridLines(true)
        yAXISLeft.textSize = 7f
        yAXISLeft.axisMinimum = 0f

        xAXIS.position = XAxis.XAxisPosition.BOTTOM
        xAXIS.isEnabled = true
        // IndexAxisValueFormatter draws labels[i] at x = i. Granularity 1 keeps ticks on whole x
        // positions, the only ones that have a label.
        xAXIS.valueFormatter = IndexAxisValueFormatter(labels)
        xAXIS.granularity = 1f

        // Labels already holds String copies, so clearing integerLabels does not change the axis
        // formatter.
        integerLabels.clear()
        requireView().findViewById<LineChart>(R.id.line_chart_details).isClickable = false
        // This adds 26 units of offset on the right of the chart. It is applied only in the cash
        // day view but stays on the shared chart afterwards.
        requireView().findViewById<LineChart>(R.id.line_chart_details).extraRightOffset = 26f
        requireView().findViewById<LineChart>(R.id.line_chart_details).isHighlightPerTapEnabled =
            false
        requireView().findViewById<LineChart>(R.id.line_chart_details).setOnTouchListener(null)
        requireView().findViewById<LineChart>(R.id.line_chart_details).legend.isEnabled = true
        requireView().findViewById<LineChart>(R.id.line_chart_details).legend.horizontalAlignment =
            Legend.LegendHorizontalAlignment.CENTER

        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.white)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.white)
            xAXIS.textColor = context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.white)
        } else {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.black)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.black)
            xAXIS.textColor = context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.black)
        }

        requireView().findViewById<LineChart>(R.id.line_chart_details).animateY(2000)
        requireView().findViewById<LineChart>(R.id.line_chart_details).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.line_chart_details).invalidate()
    }

    private fun setFinancialDataWeek(financialList: List<FinancialDetails.FinancialDetailsItem>) {
        val barEntries: MutableList<Entry> = ArrayList()
        val dataArrayList: MutableList<Entry> = ArrayList<Entry>()
        val items: MutableList<FinancialDetails.FinancialDetailsItem> = ArrayList()
        val financialIterator = financialList.listIterator()
        while (financialIterator.hasNext()) financialIterator.next()
        while (financialIterator.hasPrevious()) {
            items.add(financialIterator.previous())
        }
        var xCount = 0f
        for (financialDetailsItem in items) {
            // The week view keeps the last seven elements (xCount 0 to 6) instead of three. The
            // same reverse-then-reverse steps put them at x 0 to 6 in list order.
            if (xCount <= 6){
                val yValue = transformDataForChart(financialDetailsItem.value!!)

                barEntries.add(
                    Entry(
                        xCount,
                        yValue.toFloat()
                    )
                )

                xCount++
            }

        }
        xCount = 0f
        for (entry in barEntries.reversed()) {
            dataArrayList.add(
                Entry(
                    xCount, entry.y
                )
            )
            xCount++
        }
        val lineDataSet = LineDataSet(dataArrayList, getString(R.string.financial_details))

        if (isCashDaysAdded == 0) {
            // on below line we are setting the circle color for data set.
            lineDataSet.circleColor = Color.rgb(112, 3, 49)
            // on below line we are setting color for our data set.
            lineDataSet.color = Color.rgb(112, 3, 49)
            // on below line we are setting the circle size
            lineDataSet.circleSize = 5f
            // on below line we are setting line width
            lineDataSet.lineWidth = 2f
            // on below line we are setting the fill alpha for chart
            lineDataSet.fillAlpha = 160
            lineDataSet.setDrawFilled(true)
            // on below line we are setting the fill color.
            lineDataSet.fillColor = Color.rgb(112, 3, 49)
            // on below line we are adding
            // data set to our line data.
            lineDataWeek.addDataSet(lineDataSet)
            // on below line we are setting the value formatter.
            lineDataWeek.setValueFormatter(object : IValueFormatter {
                override fun getFormattedValue(
                    value: Float,
                    entry: Entry?,
                    dataSetIndex: Int,
                    viewPortHandler: ViewPortHandler?
                ): String {
                    return BigDecimal(value.toString()).toString()
                }
            })
            // The flag that gates this week block is isCashDaysAdded, which is set only here. The
            // financial week set is added to lineDataWeek once.
            isCashDaysAdded = 1
        }
        lineDataWeek.setValueTextSize(8f)
        // Assigning lineDataWeek replaces the day data on the same chart view. The axis, legend
        // and colour settings below are applied again each time.
        requireView().findViewById<LineChart>(R.id.line_chart_details).data = lineDataWeek
        // on below line we are getting the
        // description of our cart.
        val description = requireView().findViewById<LineChart>(R.id.line_chart_details).description
        // on below line we are setting enable for cart.
        description.isEnabled = false
        // on below line we are getting
        // the axes of the chart.
        val xAXIS = requireView().findViewById<LineChart>(R.id.line_chart_details).xAxis
        val yAXISRight = requireView().findViewById<LineChart>(R.id.line_chart_details).axisRight
        val yAXISLeft = requireView().findViewById<LineChart>(R.id.line_chart_details).axisLeft
        // on below line we are disabling right axis of data.
        yAXISRight.isEnabled = false
        // on below line we are setting left axis.
        yAXISLeft.isEnabled = true
        yAXISLeft.setDrawLabels(true)
        yAXISLeft.setDrawGridLines(true)
        yAXISLeft.textSize = 8f
        yAXISLeft.axisMinimum = 0f

        xAXIS.position = XAxis.XAxisPosition.BOTTOM
        xAXIS.isEnabled = true

        requireView().findViewById<LineChart>(R.id.line_chart_details).isClickable = false
        requireView().findViewById<LineChart>(R.id.line_chart_details).isHighlightPerTapEnabled =
            false
        requireView().findViewById<LineChart>(R.id.line_chart_details).setOnTouchListener(null)
        requireView().findViewById<LineChart>(R.id.line_chart_details).legend.isEnabled = true
        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.white)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.white)
            xAXIS.textColor = context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.white)
        } else {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.black)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.black)
            xAXIS.textColor = context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.black)
        }

        requireView().findViewById<LineChart>(R.id.line_chart_details).animateY(2000)
        // at last we are notifying that our chart is changed.
        requireView().findViewById<LineChart>(R.id.line_chart_details).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.line_chart_details).invalidate()

    }

    private fun setCashDataWeek(cashList: List<CashCollection.CashCollectionItem>) {

        val barEntries: MutableList<Entry> = ArrayList()
        val dataArrayList: MutableList<Entry> = ArrayList<Entry>()
        val labels: MutableList<String> = ArrayList()
        val integerLabels: MutableList<String> = ArrayList()

        val items: MutableList<CashCollection.CashCollectionItem> = ArrayList()
        val cashIterator = cashList.listIterator()

        while (cashIterator.hasNext()) cashIterator.next()
        while (cashIterator.hasPrevious()) {
            items.add(cashIterator.previous())
        }
        var xCount = 0f
        for (cashCollectionItem in items) {
            if (xCount <= 6){
                val yValue = transformDataForChart(cashCollectionItem.value!!)

                barEntries.add(
                    Entry(
                        xCount,
                        yValue.toFloat()
                    )
                )

                xCount++

                if (cashCollectionItem.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR) - 1}")) {
                    // This uses the same suffix rule as the day view: "DD.MM.YYYY" for the
                    // previous or current year becomes "DD.MM". Labels without either year are
                    // skipped.
                    integerLabels.add(
                        cashCollectionItem.label!!.replace(
                            ".${Calendar.getInstance().get(Calendar.YEAR) - 1}",
                            ""
                        )
                    )
                } else if (cashCollectionItem.label!!.contains(".${Calendar.getInstance().get(Calendar.YEAR)}")) {
                    integerLabels.add(
                        cashCollectionItem.label!!.replace(
                            ".${Calendar.getInstance().get(Calendar.YEAR)}",
                            ""
                        )
                    )
                }
            }

        }

        // graph view
        xCount = 0f
        for (entry in barEntries.reversed()) {
            dataArrayList.add(
                Entry(
                    xCount, entry.y
                )
            )
            xCount++
        }
        for (label in integerLabels.reversed()) {
            labels.add(label)
        }
        // below line is to create a variable
        // for line data set and passing our data array list to it.
        val lineDataSet = LineDataSet(dataArrayList, getString(R.string.cash_collection))
        // on below line we are setting colors.

        if (isCashWeekAdded == 0) {
            // on below line we are setting the circle color for data set.
            lineDataSet.circleColor = Color.rgb(93, 17, 247)
            // on below line we are setting color for our data set.
            lineDataSet.color = Color.rgb(93, 17, 247)
            // on below line we are setting the circle size
            lineDataSet.circleSize = 5f
            // on below line we are setting line width
            lineDataSet.lineWidth = 3f
            // on below line we are setting the fill alpha for chart
            lineDataSet.fillAlpha = 160
            // This block runs only while isCashWeekAdded is 0, so the cash week set is added to
            // lineDataWeek once. Later calls build a new set without adding it.
            lineDataSet.setDrawFilled(true)
            // on below line we are setting the fill color.
            lineDataSet.fillColor = Color.rgb(93, 17, 247)
            // on below line we are adding
            // data set to our line data.
            lineDataWeek.addDataSet(lineDataSet)
            // on below line we are setting the value formatter.
            lineDataWeek.setValueFormatter(object : IValueFormatter {
                override fun getFormattedValue(
                    value: Float,
                    entry: Entry?,
                    dataSetIndex: Int,
                    viewPortHandler: ViewPortHandler?
                ): String {
                    return BigDecimal(value.toString()).toString()
                }
            })
            isCashWeekAdded = 1
        }
        lineDataWeek.setValueTextSize(8f)
        requireView().findViewById<LineChart>(R.id.line_chart_details).data = lineDataWeek

        // on below line we are getting the
        // description of our cart.
        val description = requireView().findViewById<LineChart>(R.id.line_chart_details).description
        // on below line we are setting enable for cart.
        description.isEnabled = false
        // on below line we are getting
        // the axes of the chart.
        val xAXIS = requireView().findViewById<LineChart>(R.id.line_chart_details).xAxis
        val yAXISRight = requireView().findViewById<LineChart>(R.id.line_chart_details).axisRight
        val yAXISLeft = requireView().findViewById<LineChart>(R.id.line_chart_details).axisLeft
        // on below line we are disabling right axis of data.
        yAXISRight.isEnabled = false
        // on below line we are setting left axis.
        yAXISLeft.isEnabled = true
        yAXISLeft.setDrawLabels(true)
        yAXISLeft.setDrawGridLines(true)
        yAXISLeft.textSize = 8f
        yAXISLeft.axisMinimum = 0f

        xAXIS.position = XAxis.XAxisPosition.BOTTOM
        xAXIS.isEnabled = true
        // Unlike the day view, no granularity is set here. The axis keeps whatever granularity it
        // already had.
        requireView().findViewById<LineChart>(R.id.line_chart_details).xAxis.valueFormatter =
            IndexAxisValueFormatter(labels)
        integerLabels.clear()

        requireView().findViewById<LineChart>(R.id.line_chart_details).isClickable = false
        requireView().findViewById<LineChart>(R.id.line_chart_details).isHighlightPerTapEnabled =
            false
        requireView().findViewById<LineChart>(R.id.line_chart_details).setOnTouchListener(null)
        requireView().findViewById<LineChart>(R.id.line_chart_details).legend.isEnabled = true
        requireView().findViewById<LineChart>(R.id.line_chart_details).legend.horizontalAlignment =
            Legend.LegendHorizontalAlignment.CENTER

        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.white)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.white)
            xAXIS.textColor = context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.white)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.white)
        } else {
            requireView().findViewById<LineChart>(R.id.line_chart_details).legend.textColor =
                context?.resources!!.getColor(R.color.black)
            lineDataSet.valueTextColor =
                context?.resources!!.getColor(R.color.black)
            xAXIS.textColor = context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.LEFT).textColor =
                context?.resources!!.getColor(R.color.black)
            requireView().findViewById<LineChart>(R.id.line_chart_details)
                .getAxis(YAxis.AxisDependency.RIGHT).textColor =
                context?.resources!!.getColor(R.color.black)
        }

        requireView().findViewById<LineChart>(R.id.line_chart_details).animateY(2000)
        requireView().findViewById<LineChart>(R.id.line_chart_details).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.line_chart_details).invalidate()

    }
    // Converts "1.234,56" style numbers into a parsable "1234.56" form.
    private fun transformDataForChart(totalValue: String): String {
        // Every dot is treated as a thousands separator and dropped, then the comma becomes the
        // decimal point. "1.234,56" gives "1234.56" and "12,5" gives "12.5". Input must use the
        // comma as its decimal mark, because "12.50" would become "1250".
        return if (totalValue.contains(".")) {
            totalValue.replace(".", "").replace(",", ".")
        } else {
            totalValue.replace(",", ".")
        }
    }

    /**
     * Reports Fragment.isAdded to the listener. Hiding the view through the close icon does not
     * change it.
     */
    override fun isFragmentAdded(): Boolean {
        return (isAdded)
    }

    override fun getBackStackEntries(): Int {
        TODO("Not yet implemented")
    }

    /**
     * Pie statistics do not affect this line chart, so this callback does nothing.
     */
    override fun updateChartPie(stats: Stats) {
    }


}
