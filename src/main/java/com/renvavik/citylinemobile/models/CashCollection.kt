/*
 * Gson model of the cash collection response: a data list of label and value strings plus an
 * optional currency.
 */
package com.renvavik.citylinemobile.models

import com.google.gson.annotations.SerializedName

data class CashCollection(@SerializedName("data") val data: List<CashCollectionItem>, @SerializedName("currency") val currency: String?) {
    data class CashCollectionItem(@SerializedName("label") val label: String?, @SerializedName("value") val value: String?) {
    }

}
