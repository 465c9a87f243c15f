/*
 * Runs the five chart requests of ChartsDataApi asynchronously and reports each outcome to a
 * callback supplied by the caller. Every method builds a fresh client with createAPI, enqueues its
 * call, and on a 2xx response unwraps the body: the data field for cash and financial results,
 * stats for status, and the whole body for tickets and roles. Lists are stored in the matching
 * public field and then passed to onSuccess. Callbacks are posted to the main looper, so the
 * fields are written only on the main thread.
 */
package com.renvavik.citylinemobile.services.retrofit

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.renvavik.citylinemobile.activities.chart.interfaces.ChartsCallbacks
import com.renvavik.citylinemobile.activities.chart.interfaces.ChartsDataApi
import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.models.TicketDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ChartsWebService(baseURL: String) {

    /**
     * Kept as given; getBaseURL substitutes the default when it is blank.
     */
    private val BASE_URL: String = baseURL

    /**
     * Each list field starts empty and is overwritten by the latest successful response of its
     * kind; the service methods return it synchronously.
     */
    var cashCollectionData: List<CashCollection.CashCollectionItem> = ArrayList<CashCollection.CashCollectionItem>()
    var financialDetailsData: List<FinancialDetails.FinancialDetailsItem> = ArrayList<FinancialDetails.FinancialDetailsItem>()
    var ticketDetailsData: List<TicketDetails> = ArrayList<TicketDetails>()
    var userRolesData: List<String> = ArrayList<String>()

    /**
     * The returned list is the field's value at the moment of the call, which is the result of an
     * earlier completed request or the initial empty list; this request's data arrives only
     * through cashCallbacks.
     */
    fun getCashCollectionService(mandatorGuid: String,cashCallbacks: ChartsCallbacks.CashCollectionCallbacks): List<CashCollection.CashCollectionItem> {
        createAPI().getCashCollection(mandatorGuid).enqueue(object : Callback<CashCollection?> {
            override fun onResponse(
                call: Call<CashCollection?>,
                response: Response<CashCollection?>
            ) {
                // Non-2xx responses and failures reach the caller through onError.
                if (response.isSuccessful) {
                    // The field is assigned before onSuccess so it already equals the list the
                    // caller receives.
                    cashCollectionData = response.body()!!.data
                    cashCallbacks.onSuccess(cashCollectionData)
                } else {
                    cashCallbacks.onError(HttpException(response))
                }
            }

            // Retrofit calls this when no HTTP response was obtained or the body could not be
            // converted, for example on a timeout after the 50 seconds set in createAPI.
            override fun onFailure(call: Call<CashCollection?>, t: Throwable) {
                Log.e(TAG, "Cash Collection failure: $t")
                cashCallbacks.onError(t)
            }
        })
        return cashCollectionData
    }

    fun getFinancialDetailsService(mandatorGuid: String, financialDetailsCallbacks: ChartsCallbacks.FinancialDetailsCallbacks): List<FinancialDetails.FinancialDetailsItem> {
        createAPI().getFinancialDetails(mandatorGuid).enqueue(object : Callback<FinancialDetails?> {
            override fun onResponse(
                call: Call<FinancialDetails?>,
                response: Response<FinancialDetails?>
            ) {
                if (response.isSuccessful){
                    financialDetailsData = response.body()!!.data
                    financialDetailsCallbacks.onSuccess(financialDetailsData)
                } else {
                    financialDetailsCallbacks.onError(HttpException(response))
                }
            }

            override fun onFailure(call: Call<FinancialDetails?>, t: Throwable) {
                Log.e(TAG, "Financial failure: $t")
                financialDetailsCallbacks.onError(t)
            }

        })
        return financialDetailsData
    }

    fun getTicketsDetailsService(mandatorGuid: String, ticketsCallbacks: ChartsCallbacks.TicketsDetailsCallbacks): List<TicketDetails> {
        // This endpoint's body is a bare JSON list, so it is used directly with no envelope to
        // unwrap.
        createAPI().getTicketsDetails(mandatorGuid).enqueue(object : Callback<List<TicketDetails>?> {
            override fun onResponse(
                call: Call<List<TicketDetails>?>,
                response: Response<List<TicketDetails>?>
            ) {
                if (response.isSuccessful){
                    ticketDetailsData = response.body()!!
                    ticketsCallbacks.onSuccess(ticketDetailsData)
                } else {
                    ticketsCallbacks.onError(HttpException(response))
                }
            }

            override fun onFailure(call: Call<List<TicketDetails>?>, t: Throwable) {
                Log.e(TAG, "Tickets failure: $t")
                ticketsCallbacks.onError(t)
            }

        })
        return ticketDetailsData
    }

    /**
     * Returns nothing: statusData is local to this call, so the stats exist only in the callback,
     * and a null stats field is passed on as null.
     */
    fun getStatusService(mandatorGuid: String, statusCallbacks: ChartsCallbacks.StatsCallbacks){
        var statusData: StatsModel.Stats? = null
        createAPI().getStatus(mandatorGuid).enqueue(object : Callback<StatsModel?> {
            override fun onResponse(
                call: Call<StatsModel?>,
                response: Response<StatsModel?>
            ) {
                if (response.isSuccessful) {
                    statusData = response.body()!!.stats
                    statusCallbacks.onSuccess(statusData)
                } else {
                    statusCallbacks.onError(HttpException(response))
                }
            }

            override fun onFailure(call: Call<StatsModel?>, t: Throwable) {
                Log.e(TAG, "Status failure: $t")
                statusCallbacks.onError(t)
            }

        })
    }

    /**
     * mandatorGuid and userId both go to getUserRoles; the returned list, like in the other list
     * methods, is the one from the previous completed call.
     */
    fun getUserRolesService(mandatorGuid: String, userId: String, userCallbacks: ChartsCallbacks.UserRolesCallbacks): List<String> {
        createAPI().getUserRoles(mandatorGuid, userId).enqueue(object : Callback<List<String>?> {
            override fun onFailure(call: Call<List<String>?>, t: Throwable) {
                Log.e(TAG, "Roles failure: $t")
                userCallbacks.onError(t)
            }

            override fun onResponse(call: Call<List<String>?>, response: Response<List<String>?>) {
                if (response.isSuccessful){
                    userRolesData = response.body()!!
                    userCallbacks.onSuccess(userRolesData)
                } else {
                    userCallbacks.onError(HttpException(response))
                }
            }

        })
        return userRolesData
    }


    // Falls back to the default service address when no base URL was given
    private fun getBaseURL(): String {
        // isBlank sends both an empty and a whitespace-only value to the default; any other value
        // is used unchanged, and Retrofit rejects a base URL whose path does not end in a slash.
        if (BASE_URL.isBlank()) return "https://service.example/MobileService/"
        else return BASE_URL
    }

    /**
     * Builds a new OkHttpClient and Retrofit instance on every request, so nothing is shared or
     * cached between calls; connect, read and write each time out after 50 seconds.
     */
    private fun createAPI(): ChartsDataApi {
        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        httpClient.connectTimeout(50, TimeUnit.SECONDS)
        httpClient.readTimeout(50, TimeUnit.SECONDS)
        httpClient.writeTimeout(50, TimeUnit.SECONDS)
        val client = httpClient.build()
        // serializeNulls writes null fields into any request body, and setLenient lets the
        // converter accept JSON that strict parsing would reject.
        val gson: Gson = GsonBuilder()
            .serializeNulls()
            .setLenient()
            .create()

        return Retrofit.Builder()
            .baseUrl(getBaseURL())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Callbacks set LiveData values, which is allowed on the main thread only.
            .callbackExecutor { command -> Handler(Looper.getMainLooper()).post(command) }
            .build().create(ChartsDataApi::class.java)
    }

    companion object{
        const val TAG = "ChartsWebService"
    }
}
