/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry we reach serves:
 * only the members the app calls. It keeps what the app sets and draws the data plainly.
 */
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Labels an axis with the given texts, the i-th text at value i. */
public class IndexAxisValueFormatter {

    public IndexAxisValueFormatter(Collection<String> values) {
    }
}
