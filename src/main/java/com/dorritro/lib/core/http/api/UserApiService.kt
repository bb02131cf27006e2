/*
 * Declares Retrofit suspend endpoints for user info, feedback, messages and image download, each
 * addressed by a caller-supplied @Url. Most return the decoded Resp wrapper directly. feedback
 * returns Response so callers can check the HTTP status themselves, and downImage hands back the
 * raw body.
 */
package com.dorritro.lib.core.http.api

import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestFeedbackBody
import com.dorritro.lib.core.bean.request.RequestMessageListBody
import com.dorritro.lib.core.bean.request.RequestUpdateUserInfoBody
import com.dorritro.lib.core.bean.response.ResponseMessage
import com.dorritro.lib.core.bean.response.ResponseUserInfo
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface UserApiService {

    @POST
    suspend fun getUserInfo(
        @Url url: String
    ):Resp<ResponseUserInfo>

    @POST
    suspend fun feedback(
        @Url url: String,
        @Body body : RequestFeedbackBody
    ):Response<Resp<Any>>

    @Streaming
    @GET
    suspend fun downImage(@Url url : String) : ResponseBody

    @POST
    suspend fun getMessageList(
        @Url url: String,
        @Body body: RequestMessageListBody
    ): Resp<ArrayList<ResponseMessage>>

    /**
     * The id is appended to the URL as the query parameter "id", and no body is posted.
     */
    @POST
    suspend fun messageRead(@Url url: String, @Query("id") id: String): Resp<Any>

    @POST
    suspend fun updateUserInfo(@Url url: String, @Body body: RequestUpdateUserInfoBody): Resp<Any>

    /**
     * The password is sent as the query parameter "password"; this request carries no body.
     */
    @POST
    suspend fun updatePass(@Url url: String, @Query("password") password: String): Resp<Any>
}
