package com.renvavik.citylinemobile.activities.bottom_menu_fragment;

public interface iDataInteract {
    /**
     * Select certain data packet based on selected Pie portion filter
     * @param piePart is part of the pie
     */
    void selectPieChartData(String piePart);
}
