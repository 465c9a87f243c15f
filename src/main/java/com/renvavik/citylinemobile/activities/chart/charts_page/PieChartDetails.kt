/*
 * Shows a detailed donut chart of four state counts (running, warnings, errors, out of order)
 * taken from a shared ChartsViewModel, in a view that can be hidden with a close icon.
 * onViewCreated reads the theme and some stored strings from the default SharedPreferences, then
 * registers an observer on the view model's stats. Each non-null stats update rebuilds the chart
 * through setChartPieData, which builds the entries and a matching color list, then styles the
 * chart for the current theme. The theme is read before the observer is registered because every
 * chart rebuild depends on it.
 */
package com.renvavik.citylinemobile.activities.chart.charts_page

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.renvavik.citylinemobile.R
import com.renvavik.citylinemobile.activities.chart.interfaces.iChartPieListener
import com.renvavik.citylinemobile.models.Stats
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.utils.ThemeUtils
import com.renvavik.citylinemobile.viewmodels.ChartsViewModel
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat

/**
 * Gets its view model through the constructor; of the iChartPieListener methods, isFragmentAdded
 * simply reports isAdded.
 */
class PieChartDetails(viewModel: ChartsViewModel) : Fragment(),
    iChartPieListener {

    private var chartsViewModel = viewModel
    /**
     * Holds the theme id from preferences. The code compares it to ThemeUtils.DARK_THEME both when
     * picking the close icon and when coloring the chart.
     */
    private var theme = 0

    private lateinit var mClusterGuid: String
    private lateinit var dataTypeSelected: String

    private var role = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pie_chart_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to THEME_MATERIAL_LIGHT when no theme is stored, so the dark branches run
        // only when a stored value equals DARK_THEME.
        theme = PreferenceManager.getDefaultSharedPreferences(context).getInt(
            ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT
        )

        // The non-null fallback means a missing key yields that text rather than null.
        mClusterGuid = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("GUID", "defaultStringIfNothingFound")!!

        dataTypeSelected = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("DataType", "defaultStringIfNothingFound")!!

        role =  PreferenceManager.getDefaultSharedPreferences(context)
            .getString("Role", "defaultStringIfNothingFound")!!

        // Runs after theme is set, since setChartPieData reads theme on every update.
        statusObserver()

        // consume clicks so they don't reach views underneath
        requireView().setOnClickListener { }

        // Picks a close icon that contrasts with the dark or light background.
        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<ImageView>(R.id.close_ic).setImageResource(
                R.drawable.ic_white_close_24
            )
        }
        else{
            requireView().findViewById<ImageView>(R.id.close_ic).setImageResource(
                R.drawable.close_icon
            )
        }

        // Hides the whole fragment view instead of removing the fragment, so the fragment stays
        // attached and its observer keeps running.
        requireView().findViewById<ImageView>(R.id.close_ic).setOnClickListener{
            requireView().visibility = View.GONE
        }
    }

    private fun statusObserver() {
        // Observes through viewLifecycleOwner, so updates stop once the view is destroyed. Null
        // stats are ignored, which leaves the last chart drawn.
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
     * Adds one slice per state whose count is above zero, labeled with the count and the localized
     * state name. For example, running=3, warnings=0, errors=2 and outOfOrder=0 give two slices
     * labeled "3 " plus the running text and "2 " plus the error text. If all counts are zero, the
     * data set is empty and no slices are drawn. Every count must be non-null, or the !! throws.
     */
    private fun setChartPieData(stats: StatsModel.Stats) {
        val values = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        val pieChart: PieChart = requireView().findViewById(R.id.pie_chart_details)

        if (stats.running!! > 0) {
            values.add(PieEntry(stats.running.toFloat(),
                stats.running.toString() + " " + requireContext().getString(R.string.running_state)))
            // The color is picked by the state's fixed position in getChartsColors rather than by
            // slice index, and colors grows in step with values, so each slice keeps its own
            // state's color even when an earlier state is skipped.
            colors.add(getChartsColors()[0])
        }
        if (stats.warnings!! > 0) {
            values.add(PieEntry(stats.warnings.toFloat(),
                stats.warnings.toString() + " " + requireContext().getString(R.string.warning_state)))
            colors.add(getChartsColors()[1])
        }
        if (stats.errors!! > 0) {
            values.add(PieEntry(stats.errors.toFloat(),
                stats.errors.toString() + " " + requireContext().getString(R.string.error_state)))
            colors.add(getChartsColors()[2])
        }
        if (stats.outOfOrder!! > 0) {
            values.add(PieEntry(stats.outOfOrder.toFloat(),
                stats.outOfOrder.toString() + " " + requireContext().getString(R.string.out_of_order_state)))
            colors.add(getChartsColors()[3])
        }

        val dataSet = PieDataSet(values, "")
        dataSet.setDrawIcons(false)
        dataSet.valueTextSize = 10f
        dataSet.colors = colors
        // Both theme branches below set the value text to white, which replaces this black.
        dataSet.valueTextColor = resources.getColor(R.color.black)

        val data = PieData(dataSet)
        data.setDrawValues(true)
        // This is set on the whole PieData after the data set's 10f, so value text is drawn at
        // 16f.
        data.setValueTextSize(16f)
        // Uses PieChartFragment's formatter, which prints slice values as whole numbers, so 3.0
        // becomes "3".
        data.setValueFormatter(PieChartFragment.DecimalRemover(DecimalFormat("###")))
        pieChart.data = data
        // Slice labels are hidden, so the count and state name appear only through the legend,
        // which is built from the entry labels.
        pieChart.setDrawEntryLabels(false)
        pieChart.setEntryLabelColor(
            requireContext().resources.getColor(
            R.color.white
        ))

        val description = pieChart.description
        description.isEnabled = false
        pieChart.isDrawHoleEnabled = true
        // The hole radius is a percentage of the chart radius.
        pieChart.holeRadius = 58f

        pieChart.centerText ="Status"

        // The theme branch below replaces this hole color; the transparent circle color and alpha
        // set here stay in effect.
        pieChart.setHoleColor(Color.WHITE)
        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setTransparentCircleAlpha(110)
        val l = pieChart.legend
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER

        //enables the animation when drawing the graphi
        pieChart.animateY(1500)

        // The dark theme gets white legend and center text on a primary-colored hole, and the
        // light theme gets black text on the background color. Values are white in both themes,
        // drawn over the colored slices.
        if (theme == ThemeUtils.DARK_THEME) {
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

    /**
     * Builds a fresh fixed palette on each call. setChartPieData reads positions 0 to 3 for
     * running, warnings, errors and out of order, in that order.
     */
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
     * Formats with the given pattern, then removes any ".0" substring. With "###" the output
     * already has no fraction digits, so 12.0 gives "12".
     */
    class DecimalRemover( var mFormat: DecimalFormat) : PercentFormatter() {
        override fun getFormattedValue(
            value: Float,
            entry: Entry,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?

        ): String {
            return mFormat.format(value).toString()
                .replace(".0", "")
        }
    }
}
