/*
 * Builds, on construction, a Retrofit implementation of ChartsDataApi against a fixed base
 * address, with an RxJava 2 call adapter so interface methods may return RxJava types, and a
 * default Gson converter.
 */
package com.renvavik.citylinemobile.services.retrofit

import com.renvavik.citylinemobile.activities.chart.interfaces.ChartsDataApi

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class CashCollectionService() {

    private val BASE_URL = "https://service.example/MobileService/"

    private val api: ChartsDataApi = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ChartsDataApi::class.java)
}
