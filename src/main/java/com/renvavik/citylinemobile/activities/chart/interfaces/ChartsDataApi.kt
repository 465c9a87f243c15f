/*
 * Describes the chart HTTP endpoints for Retrofit, which builds an implementation whose methods
 * return Call objects; nothing goes over the network until a Call is executed or enqueued. Three
 * endpoints send the guid as a form-encoded POST field, and two send their arguments as GET query
 * parameters. Each response body is converted into the model type named in its Call.
 */
package com.renvavik.citylinemobile.activities.chart.interfaces

import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.models.TicketDetails
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ChartsDataApi {
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("CashCollections.ashx")
    fun getCashCollection(@Field("guid")  guid: String): Call<CashCollection>

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("FinancialDetails.ashx")
    fun getFinancialDetails(@Field("guid")  guid: String): Call<FinancialDetails>

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("TicketDetails.ashx")
    fun getTicketsDetails(@Field("guid")  guid: String): Call<List<TicketDetails>>

    @GET("JsonService.ashx")
    fun getStatus(@Query("guid")  guid: String): Call<StatsModel>

    @GET("UserRoles.ashx")
    fun getUserRoles(@Query("clusterId")  guid: String, @Query("userId") userId: String): Call<List<String>>
}
