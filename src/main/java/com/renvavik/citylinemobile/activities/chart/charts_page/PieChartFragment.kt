/*
 * Shows a compact, non-interactive donut chart of the same four state counts from a shared
 * ChartsViewModel. onViewCreated registers an observer on the view model's stats, and each
 * non-null update rebuilds the chart in setChartPieData. That method builds the entries with a
 * matching color list, then styles the chart using the theme passed to the constructor. When the
 * fragment detaches, it calls resetStatsData on the view model.
 */
package com.renvavik.citylinemobile.activities.chart.charts_page

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.renvavik.citylinemobile.R
import com.renvavik.citylinemobile.activities.chart.interfaces.iChartPieListener
import com.renvavik.citylinemobile.models.Stats
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.viewmodels.ChartsViewModel
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat

class PieChartFragment(viewModel: ChartsViewModel, theme: Int) : Fragment(),
    iChartPieListener {

    private var chartsViewModel = viewModel
    /**
     * Holds the theme value from the caller. A value of 1 selects the white-text branch in
     * setChartPieData, and any other value selects the black-text branch.
     */
    private val currentTheme = theme
    private lateinit var mClusterGuid: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pie_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key yields the fallback text rather than null.
        mClusterGuid = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("GUID", "defaultStringIfNothingFound")!!

        statusObserver()
    }

    private fun statusObserver() {
        // Observes through viewLifecycleOwner, so no updates arrive after the view is destroyed.
        // Null stats leave the last chart in place.
        chartsViewModel.stats.observe(
            viewLifecycleOwner,
            Observer<StatsModel.Stats?>
            { item ->
                if (item != null) {
                    setChartPieData(item)
                }
            })
    }

    override fun isFragmentAdded(): Boolean {
       return isAdded
    }

    override fun getBackStackEntries(): Int {
        TODO("Not yet implemented")
    }

    override fun updateChartPie(stats: Stats) {
    }

    /**
     * Adds a slice only for states with a count above zero, labeled with the localized state name
     * alone. For example, running=5, errors=1 and the other two at zero give two slices, and the
     * legend shows those two names. Colors grow in step with values, so skipped states don't shift
     * the colors. All-zero counts give an empty chart, and every count must be non-null, or the !!
     * throws.
     */
    private fun setChartPieData(stats: StatsModel.Stats) {
        val values = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        val pieChart: PieChart = requireView().findViewById(R.id.pie_chart)

        if (stats.running!! > 0) {
            values.add(PieEntry(stats.running.toFloat(), requireContext().getString(R.string.running_state)))
            colors.add(getChartsColors()[0])
        }
        if (stats.warnings!! > 0) {
            values.add(PieEntry(stats.warnings.toFloat(), requireContext().getString(R.string.warning_state)))
            colors.add(getChartsColors()[1])
        }
        if (stats.errors!! > 0) {
            values.add(PieEntry(stats.errors.toFloat(), requireContext().getString(R.string.error_state) ))
            colors.add(getChartsColors()[2])
        }
        if (stats.outOfOrder!! > 0) {
            values.add(PieEntry(stats.outOfOrder.toFloat(), requireContext().getString(R.string.out_of_order_state)))
            colors.add(getChartsColors()[3])
        }

        val dataSet = PieDataSet(values, "")
        dataSet.setDrawIcons(false)
        dataSet.valueTextSize = 8f
        dataSet.colors = colors
        // Both theme branches below set the value text to white, which replaces this black.
        dataSet.valueTextColor = resources.getColor(R.color.black)

        val data = PieData(dataSet)
        data.setDrawValues(true)
        // Prints each value as a whole number, so 4.0 becomes "4".
        data.setValueFormatter(DecimalRemover(DecimalFormat("###")))

        pieChart.data = data
        // Slice labels are off, so the state names appear only in the legend.
        pieChart.setDrawEntryLabels(false)
        pieChart.setEntryLabelColor(requireContext().resources.getColor(R.color.white))

        val description = pieChart.description
        description.isEnabled = false
        pieChart.isDrawHoleEnabled = true
        pieChart.holeRadius = 58f
        pieChart.centerText ="Status"

        val l = pieChart.legend
        l.isEnabled = true
        // Word wrap lets legend entries move onto further lines when the chart is narrow.
        l.isWordWrapEnabled = true

        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER


        l.textSize=10f

        // The cast selects the chart's ChartTouchListener overload of setOnTouchListener. With
        // clicking and tap highlighting also turned off, taps don't select or highlight slices.
        pieChart.setOnTouchListener(null as ChartTouchListener?)
        pieChart.isClickable = false
        pieChart.isHighlightPerTapEnabled = false

        // The theme branch below replaces this hole color; the transparent circle color and alpha
        // set here remain.
        pieChart.setHoleColor(Color.WHITE)
        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setTransparentCircleAlpha(110)

        //enables the animation when drawing the graphi
        pieChart.animateY(1500)

        // The dark branch uses white legend and center text on a primary-colored hole, and the
        // other branch uses black text on the background color. Values are white in both.
        if (currentTheme == 1) {
            pieChart.legend.textColor = resources.getColor(R.color.white)
            pieChart.setHoleColor(resources.getColor(R.color.colorPrimary))
            pieChart.setCenterTextColor(resources.getColor(R.color.white))
            pieChart.data.setValueTextColor(resources.getColor(R.color.white))
        } else {
            pieChart.legend.textColor = resources.getColor(R.color.black)
            pieChart.setHoleColor(resources.getColor(R.color.backgroundColor))
            pieChart.setCenterTextColor(resources.getColor(R.color.black))
            pieChart.data.setValueTextColor(resources.getColor(R.color.white))
        }

        // Forces a redraw so the new data and styling are shown.
        pieChart.invalidate()
    }

    private fun getChartsColors(): List<Int> {

        val colors: MutableList<Int> = ArrayList()

        colors.add(Color.rgb( 138, 193, 73))
        colors.add(Color.rgb( 241, 195, 32))
        colors.add(Color.rgb( 255, 115, 35))
        colors.add(Color.rgb( 226, 29, 62))
        colors.add(Color.rgb( 5, 0, 245))
        colors.add(Color.rgb( 253, 5, 89))
        colors.add(Color.rgb( 29, 255, 253))
        colors.add(Color.rgb( 127, 0, 255))
        colors.add(Color.rgb( 0, 102, 204))

        return colors
    }

    /**
     * Formats with the given pattern, then round-trips the text through Integer.parseInt. With
     * "###", 7.0 becomes "7", then 7, then "7".
     */
    class DecimalRemover(var mFormat: DecimalFormat) : PercentFormatter() {
        override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return Integer.parseInt(mFormat.format(value)).toString()
        }

    }

    override fun onDetach() {
        super.onDetach()

        // Asks the view model to reset its stats through resetStatsData once this fragment leaves
        // its host.
        chartsViewModel.resetStatsData()
    }
}
