/*
 * Declares one Retrofit POST endpoint that sends an N8nRequest as the body and hands back the raw,
 * unconverted response.
 */
package com.melrorix.airaa.data.network

import com.melrorix.airaa.data.model.N8nRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface N8nService {
    @POST("webhook/airaa")
    suspend fun sendMessage(@Body request: N8nRequest): Response<ResponseBody>
}
