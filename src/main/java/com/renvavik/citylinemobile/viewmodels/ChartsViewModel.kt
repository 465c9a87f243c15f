/*
 * Holds five LiveData streams of chart data (cash collection, financial details, ticket details,
 * stats and user roles), each taken from a ChartsRepository built over a ChartsWebService for the
 * given url. The constructor fills all five once for the given guid, with userId also used for
 * roles. Each getter then points its field at whatever LiveData the repository returns and hands
 * that object back, so callers should observe the returned object rather than one they held
 * before. The reset methods set the current stats or roles value to null.
 */
package com.renvavik.citylinemobile.viewmodels

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.models.TicketDetails
import com.renvavik.citylinemobile.repositories.ChartsRepository
import com.renvavik.citylinemobile.services.retrofit.ChartsWebService

import java.io.Serializable

// A ViewModel to fetch data from the ChartRepo
class ChartsViewModel(guid: String, url: String, userId: String): ViewModel(), Serializable {
    private var chartsRepo: ChartsRepository
    /**
     * These empty holders are replaced in init, and again on every getter call, because each field
     * is a var.
     */
    var cashCollection: MutableLiveData<MutableList<CashCollection.CashCollectionItem>?> = MutableLiveData()
    var financialDetails: MutableLiveData<MutableList<FinancialDetails.FinancialDetailsItem>?> = MutableLiveData()
    var ticketsDetails: MutableLiveData<MutableList<TicketDetails>?> = MutableLiveData()
    var stats: MutableLiveData<StatsModel.Stats?> = MutableLiveData()
    var userRoles: MutableLiveData<MutableList<String>?> = MutableLiveData()

    // LiveData objects are initialized with the results from the repository
    init {
        // The repository must be built before the assignments below, since each of them reads
        // through it.
        chartsRepo = ChartsRepository(ChartsWebService(url))
        cashCollection = chartsRepo.getCashCollection(guid)
        Log.i(TAG, "INIT Cash: $cashCollection")
        financialDetails = chartsRepo.getFinancialDetails(guid)
        Log.i(TAG, "INIT Financial: $financialDetails")
        ticketsDetails = chartsRepo.getTicketsDetails(guid)
        Log.i(TAG, "INIT Tickets: $ticketsDetails")
        stats = chartsRepo.getStatus(guid)
        Log.i(TAG, "INIT Status: $stats")
        userRoles = chartsRepo.getUserRoles(guid, userId)
        Log.i(TAG, "INIT Status: $userRoles")
    }

    // The following functions interacts with the Repository to return the data
    fun getCashCollectionData(guid: String): MutableLiveData<MutableList<CashCollection.CashCollectionItem>?> {
        // Empties the old list in place before the field is repointed; mutating a list does not
        // call setValue, so observers of the old LiveData get no new event.
        cashCollection.value?.clear()
        this.cashCollection = chartsRepo.getCashCollection(guid)
        Log.i(TAG, "This: $guid Get CashCollection :${cashCollection.value.toString()}")
        return this.cashCollection
    }

    fun getFinancialDetails(guid: String): MutableLiveData<MutableList<FinancialDetails.FinancialDetailsItem>?> {
        financialDetails.value?.clear()
        this.financialDetails = chartsRepo.getFinancialDetails(guid)
        Log.i(TAG, "This: $guid Get Financial :${financialDetails.value.toString()}")
        return this.financialDetails
    }

    fun getTicketsDetails(guid: String): MutableLiveData<MutableList<TicketDetails>?> {
        ticketsDetails.value?.clear()
        this.ticketsDetails = chartsRepo.getTicketsDetails(guid)
        Log.i(TAG, "This: $guid Get Tickets :${ticketsDetails.value.toString()}")
        return this.ticketsDetails
    }

    fun getStatusData(guid: String): MutableLiveData<StatsModel.Stats?> {
        // Stats holds a single object rather than a list, so nothing is cleared before
        // reassigning.
        this.stats = chartsRepo.getStatus(guid)
        Log.i(TAG, "This: $guid Get Status :${stats.value.toString()}")
        return this.stats
    }

    fun getUserRoles(guid: String, userId: String): MutableLiveData<MutableList<String>?> {
        userRoles.value?.clear()
        this.userRoles = chartsRepo.getUserRoles(guid, userId)
        Log.i(TAG, "This: $guid Get UserRoles :${userRoles.value.toString()}")
        return this.userRoles
    }

    // Functions to reset the data
    fun resetStatsData() {
        // Setting the value delivers null to active observers of the current stats LiveData;
        // setValue must run on the main thread.
        this.stats.value = null
    }

    fun resetRolesData() {
        this.userRoles.value = null
    }

    companion object {
        /**
         * Shared by every Log.i call in this class.
         */
        const val TAG = "ChartsViewModelTag"
    }
}
