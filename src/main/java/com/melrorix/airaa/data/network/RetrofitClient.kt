package com.melrorix.airaa.data.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each create() call builds a new OkHttp client and Retrofit instance, and reads the base URL at
 * that moment.
 */
object RetrofitClient {
    /**
     * The n8n server's address is the system property airaa.n8n.url; without it, the n8n stand-in on
     * this machine.
     */
    fun baseUrl(): String = System.getProperty("airaa.n8n.url") ?: "http://127.0.0.1:5678/"

    // The agent can take a while to answer, audio especially.
    fun create(): N8nService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(N8nService::class.java)
}
