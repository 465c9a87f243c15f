/*
 * Holds a display name and image resource for one spinner item.
 */
package com.renvavik.citylinemobile.activities.chart

class ChartsSpinnerData(private val dataName: String, private val dataImg: Int) {
    val mDataName: String = dataName
    val mDataImg: Int = dataImg
}
