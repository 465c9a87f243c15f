/*
 * Gson model of the stats response: one stats object holding four nullable counts, so a key
 * missing from the JSON becomes null.
 */
package com.renvavik.citylinemobile.models

import com.google.gson.annotations.SerializedName

data class StatsModel(
        @SerializedName("stats") val stats: Stats
) {
    data class Stats(

            @SerializedName("errors") val errors: Int?,
            @SerializedName("warnings") val warnings: Int?,
            @SerializedName("outOfOrder") val outOfOrder: Int?,
            @SerializedName("running") val running: Int?

    )
}
