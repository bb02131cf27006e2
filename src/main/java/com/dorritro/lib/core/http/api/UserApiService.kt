package com.dorritro.lib.core.http.api

import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestFeedbackBody
import com.dorritro.lib.core.bean.response.ResponseUserInfo
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface UserApiService {

    /**
     * Sends a POST with no body; the caller picks the address for each call.
     */
    @POST
    suspend fun getUserInfo(
        @Url url: String
    ):Resp<ResponseUserInfo>

    /**
     * Wrapping in retrofit2.Response keeps the HTTP status and headers, and a non-2xx status
     * returns here instead of throwing.
     */
    @POST
    suspend fun feedback(
        @Url url: String,
        @Body body : RequestFeedbackBody
    ):Response<Resp<Any>>

    @Streaming
    @GET
    suspend fun downImage(@Url url : String) : ResponseBody
}
