package com.dorritro.lib.core.repository

import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestFeedbackBody
import com.dorritro.lib.core.bean.request.RequestMessageListBody
import com.dorritro.lib.core.bean.request.RequestUpdateUserInfoBody
import com.dorritro.lib.core.bean.response.ResponseMessage
import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.RetrofitConfig
import com.dorritro.lib.core.http.api.UserApiService
import com.dorritro.lib.core.http.tool.SignTool
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The logged-in user's calls to the app API (token service).
 */
class UserRepository : BaseRepository() {

    /**
     * A getter, so every call builds a fresh token service and picks up the current HOST.
     */
    private val service get() = RetrofitConfig.getTokenService(UserApiService::class.java)

    /**
     * Goes through request, so any code other than "2000" arrives as an exception, not as a Resp.
     * downImage and feedback skip request: downImage returns raw bytes rather than a Resp, and
     * feedback's caller checks both the HTTP status and the code itself.
     */
    suspend fun getMessageList(body: RequestMessageListBody): Resp<ArrayList<ResponseMessage>> = request {
        service.getMessageList(SignTool.getUrl(HttpConfig.MESSAGE_LIST_URL), body)
    }

    suspend fun messageRead(id: String): Resp<Any> = request {
        service.messageRead(SignTool.getUrl(HttpConfig.MESSAGE_READ_URL), id)
    }

    suspend fun updateName(body: RequestUpdateUserInfoBody): Resp<Any> = request {
        service.updateUserInfo(SignTool.getUrl(HttpConfig.UPDATE_USER_INFO_URL), body)
    }

    /** pass is already encrypted (AESUtils.encryptPass). */
    suspend fun updatePass(pass: String): Resp<Any> = request {
        service.updatePass(SignTool.getUrl(HttpConfig.UPDATE_PASS_URL), pass)
    }

    /** A file the app API serves (the user's head) by its address or reference. */
    suspend fun downImage(url: String): ResponseBody = service.downImage(url)

    /** The reply as it came, so that callers see its HTTP status too. */
    suspend fun feedback(title: String, content: String, fileSecret: String? = null): Response<Resp<Any>> =
        service.feedback(SignTool.getUrl(HttpConfig.FEEDBACK_URL), RequestFeedbackBody(title, content, fileSecret))
}
