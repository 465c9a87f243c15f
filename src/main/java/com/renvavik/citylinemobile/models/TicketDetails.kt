/*
 * Gson model of one ticket row: a label, a total and three named values, all kept as strings
 * rather than numbers.
 */
package com.renvavik.citylinemobile.models

import com.google.gson.annotations.SerializedName

data class TicketDetails(@SerializedName("label") var label: String?, @SerializedName("total") val total: String?, @SerializedName("values") val values: ValueItem) {

    data class ValueItem(@SerializedName("first") var first: String?, @SerializedName("second") var second: String?, @SerializedName("third") var third: String?) {

    }
}
