/*
 * Orders MarkerFlag objects by ascending error level, matching MarkerFlag.compareTo; flags with
 * equal levels compare as 0.
 */
package com.renvavik.citylinemobile.comparators;

import com.renvavik.citylinemobile.models.MarkerFlag;

import java.util.Comparator;

public class MarkerFlagComparator implements Comparator<MarkerFlag> {

    @Override
    public int compare(MarkerFlag mf1, MarkerFlag mf2) {
        // Sortiert aufsteigend nach Fehlerlevel.
        return Integer.compare(mf1.getErrorLevel(), mf2.getErrorLevel());
    }
}
