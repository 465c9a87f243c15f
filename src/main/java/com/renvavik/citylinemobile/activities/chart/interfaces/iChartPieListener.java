package com.renvavik.citylinemobile.activities.chart.interfaces;

import com.renvavik.citylinemobile.models.Stats;

/**
 * Callback contract used to query fragment state on the host and to push fresh Stats into the
 * chart pie.
 */
public interface iChartPieListener {

    /**
     * This method is called by MainActivity to let this fragment know if any fragment is
     * currently added to the parent activity or not
     * @return True if there is a fragment added
     */
    boolean isFragmentAdded();

    /**
     * This method is called by BottomMenuFragment to supply Chart Pie with updated Stats data
     * @param stats Stats data
     */
    void updateChartPie(Stats stats);

    /**
     * Returns the back stack entry count as the implementing class reports it.
     */
    int getBackStackEntries();
}
