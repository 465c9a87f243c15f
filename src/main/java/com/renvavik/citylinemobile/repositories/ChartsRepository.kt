/*
 * Exposes the chart data from ChartsWebService as five LiveData holders, one per request kind.
 * Each getter starts an asynchronous request through the service and at once returns the same
 * holder that the request later fills. The anonymous callback sets the holder's value on success,
 * so observers see the new list or stats only once the response arrives. On error the holder keeps
 * its previous value and a log line is the only trace. Repeated calls reuse the holders, so every
 * observer of a holder sees the latest result of any call to its getter.
 */
package com.renvavik.citylinemobile.repositories

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.renvavik.citylinemobile.activities.chart.interfaces.ChartsCallbacks
import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.models.TicketDetails
import com.renvavik.citylinemobile.services.retrofit.ChartsWebService

class ChartsRepository(private val chartsService: ChartsWebService) {

    /**
     * The getters never replace these holders, only set their values, and each value stays null
     * until the first successful response of its kind.
     */
    var cashCollectionLiveData: MutableLiveData<MutableList<CashCollection.CashCollectionItem>?> = MutableLiveData()
    var financialDetailsLiveData: MutableLiveData<MutableList<FinancialDetails.FinancialDetailsItem>?> = MutableLiveData()
    var ticketsDetailsLiveData: MutableLiveData<MutableList<TicketDetails>?> = MutableLiveData()
    var statsLiveData: MutableLiveData<StatsModel.Stats?> = MutableLiveData()
    var userRolesLiveData: MutableLiveData<MutableList<String>?> = MutableLiveData()

    /**
     * The return is the shared holder, not a fresh one, so its current value may still come from
     * an earlier guid until this request succeeds.
     */
    fun getCashCollection(guid: String): MutableLiveData<MutableList<CashCollection.CashCollectionItem>?> {
        chartsService.getCashCollectionService(guid, object : ChartsCallbacks.CashCollectionCallbacks{
            override fun onSuccess(myList: List<CashCollection.CashCollectionItem>) {
                // The copy matches the holder's mutable list type; assigning value directly needs
                // the main thread, which the service's callback executor provides.
                cashCollectionLiveData.value = myList.toMutableList()
            }

            // Errors are not forwarded to observers; the throwable is dropped after logging.
            override fun onError(throwable: Throwable) {
                Log.e(TAG, "This:CashCollection Error")
            }
        })
        return cashCollectionLiveData
    }

    fun getFinancialDetails(guid: String): MutableLiveData<MutableList<FinancialDetails.FinancialDetailsItem>?> {
        chartsService.getFinancialDetailsService(guid, object : ChartsCallbacks.FinancialDetailsCallbacks{
            override fun onSuccess(myList: List<FinancialDetails.FinancialDetailsItem>) {
                financialDetailsLiveData.value = myList.toMutableList()
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "This:Financial error")
            }
        })
        return financialDetailsLiveData
    }

    fun getTicketsDetails(guid: String): MutableLiveData<MutableList<TicketDetails>?> {
        chartsService.getTicketsDetailsService(guid, object : ChartsCallbacks.TicketsDetailsCallbacks{
            override fun onSuccess(myList: List<TicketDetails>) {
                ticketsDetailsLiveData.value = myList.toMutableList()
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "This:Tickets error")
            }
        })
        return ticketsDetailsLiveData
    }

    /**
     * Unlike the list getters, a successful response whose stats are null sets the holder to null.
     */
    fun getStatus(guid: String): MutableLiveData<StatsModel.Stats?> {
        chartsService.getStatusService(guid, object : ChartsCallbacks.StatsCallbacks{
            override fun onSuccess(stats: StatsModel.Stats?) {
                statsLiveData.value = stats
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "This:Status error")
            }
        })
        return statsLiveData
    }

    /**
     * clusterId is passed as the service's mandatorGuid argument, with userId alongside it.
     */
    fun getUserRoles(clusterId:String, userId: String): MutableLiveData<MutableList<String>?> {
        chartsService.getUserRolesService(clusterId, userId, object : ChartsCallbacks.UserRolesCallbacks{
            override fun onSuccess(myList: List<String>) {
                userRolesLiveData.value = myList.toMutableList()
                Log.e(TAG, "Guid: $clusterId, Success")
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "This: User Roles error ${throwable.message}")
            }
        })
        return userRolesLiveData
    }

    companion object {
        const val TAG = "ChartsRepository"
    }
}
