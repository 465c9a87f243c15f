/*
 * Shows up to three chart panels for one cluster, with access decided by the user's roles. On view
 * creation it reads the cluster id from the arguments, gets a view model scoped to the activity,
 * asks it for the user's roles and observes them. When a non-empty role list arrives,
 * setChartsData adds the chart child fragments, starts their data loads and wires tap handlers
 * that open detail fragments in a child container. The chart and detail fragments all receive the
 * same view model, and the roles are cleared after use and on detach. The listener overrides
 * report the child back stack size and write pie stats into that shared view model.
 */
package com.renvavik.citylinemobile.activities.chart

import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.renvavik.citylinemobile.R
import com.renvavik.citylinemobile.activities.chart.charts_page.LineChartFragment
import com.renvavik.citylinemobile.activities.chart.charts_page.PieChartDetails
import com.renvavik.citylinemobile.activities.chart.charts_page.PieChartFragment
import com.renvavik.citylinemobile.activities.chart.charts_page.VerticalBarChart
import com.renvavik.citylinemobile.activities.chart.interfaces.iChartPieListener
import com.renvavik.citylinemobile.models.Stats
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.utils.SharedPrefsUtils
import com.renvavik.citylinemobile.utils.ThemeUtils
import com.renvavik.citylinemobile.viewmodels.ChartsViewModel
import com.renvavik.citylinemobile.viewmodels.ChartsViewModelFactory

class ChartsFragment: Fragment(), iChartPieListener {

    /**
     * Set only from the arguments in onViewCreated; every view model request and the factory use
     * it, so the fragment needs a cluster_guid argument.
     */
    private lateinit var mClusterGuid: String
    /**
     * Passed to each chart and detail fragment, so they all read the same LiveData.
     */
    lateinit var chartsViewModel: ChartsViewModel

    // The chart fragments take the view model in their constructors, so they cannot be restored
    // from saved state; setChartsData adds them again once the roles arrive.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_charts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val bundle: Bundle? = this.arguments
        if (bundle != null) {
            // The non-null assertion means arguments without cluster_guid throw here; the value is
            // also saved under CurrentGUID in the default preferences.
            mClusterGuid = bundle.getString("cluster_guid")!!
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString("CurrentGUID", mClusterGuid).apply()
        }

        super.onViewCreated(view, savedInstanceState)

        // Server url and user guid come from shared preferences and go into the factory.
        val url = SharedPrefsUtils.getStringValue(context, "manual_server_url")
        val guid = SharedPrefsUtils.getStringValue(context, "guid")

        val chartsViewModelFactory = ChartsViewModelFactory(mClusterGuid, url, guid)

        // Scoped to the activity, so the factory is used only when no instance exists yet; later
        // calls get the existing model and ignore the new constructor values.
        chartsViewModel = ViewModelProvider(requireActivity(), chartsViewModelFactory)[ChartsViewModel::class.java]

        // Defaults to the light material theme; the value decides text colors and is passed to the
        // pie chart.
        val theme: Int = PreferenceManager.getDefaultSharedPreferences(context).getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT)

        // Requesting before observing is fine because LiveData delivers its current value to a new
        // observer.
        chartsViewModel.getUserRoles(mClusterGuid, guid)
        observeUserRoles(theme)

    }

    /**
     * Counts the detail entries pushed by the tap handlers, so a caller can tell whether a details
     * panel is open.
     */
    override fun getBackStackEntries(): Int {
        return childFragmentManager.backStackEntryCount
    }

    /**
     * Copies the four counters into the view model's stats type; a null argument sets the LiveData
     * to null.
     */
    override fun updateChartPie(stats: Stats?) {
        chartsViewModel.stats.value = stats?.let { StatsModel.Stats(it.errors, it.warnings, it.outOfOrder, it.running) }
    }

    /**
     * Sets charts data
     * @param rolesList A List with user's Roles that are used to check if a chart can be accessed
     * @param theme Current app Theme
     */
    private fun setChartsData(theme: Int, rolesList: ArrayList<String>) {

        // Only DARK_THEME gets white text; every other theme value, including the light default,
        // gets black.
        if (theme == ThemeUtils.DARK_THEME) {
            requireView().findViewById<TextView>(R.id.tickets_access_tv).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.money_access_tv).setTextColor(Color.WHITE)

        } else {
            requireView().findViewById<TextView>(R.id.tickets_access_tv).setTextColor(Color.BLACK)
            requireView().findViewById<TextView>(R.id.money_access_tv).setTextColor(Color.BLACK)
        }

        // Creates each chart fragment
        val ticketsChart = VerticalBarChart(chartsViewModel)
        // The charts are always constructed, but only the ones added below reach the screen.
        val statusChart = PieChartFragment(chartsViewModel, theme)
        val moneyChart = LineChartFragment(chartsViewModel)

        // One transaction places the charts in both branches and is committed once.
        val transaction = this.childFragmentManager.beginTransaction()

        //Sets charts data
        // if the user has permission to access these data
        if (rolesList.contains("FinancialAnalyser")) {

            // Each chart goes into its own fixed container with a tag.
            transaction.add(R.id.chart1, statusChart, "statusChart")
                .add(R.id.chart2, ticketsChart, "ticketsChart")
                .add(R.id.chart3, moneyChart, "moneyChart")
                .commit()

            // Status, ticket details, cash collection and financial details are all requested into
            // the shared model.
            chartsViewModel.getStatusData(mClusterGuid)
            chartsViewModel.getTicketsDetails(mClusterGuid)
            chartsViewModel.getCashCollectionData(mClusterGuid)
            chartsViewModel.getFinancialDetails(mClusterGuid)

            //Click listener for chart1
            requireView().findViewById<LinearLayout>(R.id.layout_chart1).setOnClickListener {
                // The container is shown before the detail is added; nothing here hides it again.
                val fragmentContainer: FrameLayout = requireView().findViewById(R.id.child_fragment_container)
                fragmentContainer.visibility = View.VISIBLE
                val transaction = childFragmentManager.beginTransaction()

                // Uses add, so repeated taps stack detail fragments; two taps on this panel leave
                // two entries and getBackStackEntries returns 2.
                transaction.addToBackStack("STATUS_DETAILS")
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_right)
                    .add(R.id.child_fragment_container, PieChartDetails(chartsViewModel), "STATUS_DETAILS")
                    .commit()
            }

            //Click listener for chart2
            requireView().findViewById<LinearLayout>(R.id.layout_chart2).setOnClickListener {
                val fragmentContainer2: FrameLayout = requireView().findViewById(R.id.child_fragment_container)
                fragmentContainer2.visibility = View.VISIBLE
                val transaction2 = childFragmentManager.beginTransaction()

                transaction2.addToBackStack("TICKETS_DETAILS")
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_right)
                    .add(R.id.child_fragment_container, BarChartDetails(chartsViewModel), "TICKETS_DETAILS")
                    .commit()
            }

            //Click listener for chart3
            requireView().findViewById<LinearLayout>(R.id.layout_chart3).setOnClickListener {
                val fragmentContainer3: FrameLayout = requireView().findViewById(R.id.child_fragment_container)
                fragmentContainer3.visibility = View.VISIBLE
                val transaction3 = childFragmentManager.beginTransaction()

                transaction3.addToBackStack("MONEY_DETAILS")
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_right)
                    .add(R.id.child_fragment_container, LineChartDetails(chartsViewModel), "MONEY_DETAILS")
                    .commit()
            }

        } else {

            // Without the role, only the status data and pie chart are loaded.
            chartsViewModel.getStatusData(mClusterGuid)
            transaction.add(R.id.chart1, statusChart, "statusChart")
                .commit()

            //Warning for user has no access to tickets
            requireView().findViewById<FrameLayout>(R.id.tickets_access_denied)
                .apply {
                    // The empty listener makes the overlay clickable, so taps on it are consumed.
                    visibility = View.VISIBLE
                }.setOnClickListener { }

            //Warning for user has no access to financial status
            requireView().findViewById<FrameLayout>(R.id.money_access_denied)
                .apply {
                    visibility = View.VISIBLE
                }.setOnClickListener { }

            //Click listener for chart1
            requireView().findViewById<LinearLayout>(R.id.layout_chart1).setOnClickListener {
                val fragmentContainer: FrameLayout = requireView().findViewById(R.id.child_fragment_container)
                fragmentContainer.visibility = View.VISIBLE
                val transaction2 = childFragmentManager.beginTransaction()

                // Uses replace without a tag, so repeated taps swap the detail instead of stacking
                // it, though each tap still adds a back stack entry.
                transaction2.addToBackStack("StatusDetails")
                    .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_right)
                    .replace(R.id.child_fragment_container, PieChartDetails(chartsViewModel))
                    .commit()
            }

            //Click listener for chart2
            requireView().findViewById<LinearLayout>(R.id.layout_chart2).setOnClickListener { }

            //Click listener for chart3
            requireView().findViewById<LinearLayout>(R.id.layout_chart3).setOnClickListener { }
        }
    }

    /**
     * Observes the Roles Data saved in a MutableLiveData
     * @param theme Current app Theme
     */
    private fun observeUserRoles(theme: Int) {

        // Tied to the view lifecycle, so the observer stops when the view is destroyed.
        chartsViewModel.userRoles.observe(viewLifecycleOwner, Observer {
            //Sets charts data
            if (!it.isNullOrEmpty()) {
                // The cast expects the LiveData to hold an ArrayList.
                setChartsData(theme, it as ArrayList<String>)
                // Clearing the roles keeps a later delivery of the same list, for example to a
                // recreated view, from adding the charts again.
                chartsViewModel.resetRolesData()
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the shared roles so an instance created later does not build charts from a list
        // left over in the activity-scoped model.
        chartsViewModel.resetRolesData()
    }

    /**
     * Always reports true, whatever the fragment's state.
     */
    override fun isFragmentAdded(): Boolean {
        return true
    }
}
