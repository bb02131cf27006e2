/*
 * Declares Retrofit suspend POST endpoints for app-level queries. Each call takes its full target
 * through @Url, which replaces or resolves against the Retrofit base URL, and posts a request
 * object as the JSON body. The reply is decoded into the shared Resp wrapper.
 */
package com.dorritro.lib.core.http.api

import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestLastVersionBody
import com.dorritro.lib.core.bean.request.RequestSnListBody
import com.dorritro.lib.core.bean.request.RequestStatementBody
import com.dorritro.lib.core.bean.request.RequestUpdateLatestBody
import com.dorritro.lib.core.bean.response.ResponseLastVersion
import com.dorritro.lib.core.bean.response.ResponseSnInfo
import com.dorritro.lib.core.bean.response.ResponseStatement
import com.dorritro.lib.core.bean.response.ResponseUpdateLatest
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface AppApiService {

    /**
     * Because the return type is the decoded body, Retrofit throws HttpException on a non-2xx
     * status instead of returning a Resp.
     */
    @POST
    suspend fun updateLatest(
        @Url url: String,
        @Body body: RequestUpdateLatestBody
    ): Resp<ResponseUpdateLatest>

    @POST
    suspend fun getLastVersion(
        @Url url: String,
        @Body body: RequestLastVersionBody
    ): Resp<ResponseLastVersion>

    @POST
    suspend fun getUrl(
        @Url url: String,
        @Body body: RequestStatementBody
    ): Resp<ResponseStatement>


    @POST
    suspend fun getSnList(
        @Url url: String,
        @Body body: RequestSnListBody
    ): Resp<ResponseSnInfo>
}
