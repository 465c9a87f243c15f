/*
 * Gson model of the financial details response that can also be written to and read from an
 * Android Parcel. Writing puts the item count first, then each item's label and value, then the
 * currency. The parcel constructors read in exactly that order, so any change to one side must be
 * mirrored on the other.
 */
package com.renvavik.citylinemobile.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FinancialDetails(@SerializedName("data") val data: List<FinancialDetailsItem>, @SerializedName("currency") val currency: String?) : Parcelable {

    constructor(parcel: Parcel) : this(
            mutableListOf<FinancialDetailsItem>().apply {
                // For two items the parcel holds 2, then label, value, label, value, then
                // currency; a different count or order would misalign every later field.
                val size = parcel.readInt()
                for (i in 0 until size) {
                    val item = FinancialDetailsItem(parcel)
                    add(item)
                }
            },
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        data.forEach{
            // Items are written inline rather than through writeParcelable, so no class name
            // precedes them and the outer constructor can rebuild them directly.
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class FinancialDetailsItem(@SerializedName("label") val label: String?, @SerializedName("value") val value: String?) : Parcelable {

        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(label)
            parcel.writeString(value)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FinancialDetailsItem> {
            override fun createFromParcel(parcel: Parcel): FinancialDetailsItem {
                return FinancialDetailsItem(parcel)
            }

            override fun newArray(size: Int): Array<FinancialDetailsItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Android looks up a static CREATOR field to rebuild a Parcelable, and a companion object
     * named CREATOR supplies it.
     */
    companion object CREATOR : Parcelable.Creator<FinancialDetails> {
        override fun createFromParcel(parcel: Parcel): FinancialDetails {
            return FinancialDetails(parcel)
        }

        override fun newArray(size: Int): Array<FinancialDetails?> {
            // Slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}
