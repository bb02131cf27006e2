/*
 * Backs the message center screen. Each request method starts work through launchUI, calls the
 * shared UserRepository and posts the result to its own SingleLiveEvent, so the screen observes
 * messageData, messageReadData and feedbackData separately. The methods share no state beyond the
 * repository, so they can be called in any order.
 */
package com.dorritro.module.user.viewmodel

import android.util.Patterns
import com.blankj.utilcode.util.TimeUtils
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestMessageListBody
import com.dorritro.lib.core.bean.response.ResponseMessage
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.UserRepository
import com.dorritro.lib.core.utils.SingleLiveEvent
import java.text.SimpleDateFormat

/**
 * 消息中心
 */
class MessageViewModel : BaseViewModel() {
    private val repository = UserRepository()
    val feedbackData = SingleLiveEvent<Resp<Any>>()
    val messageReadData = SingleLiveEvent<Resp<Any>>()
    val messageData = SingleLiveEvent<Resp<ArrayList<ResponseMessage>>>()

    fun getMessage(page: Int, pageSize: Int) {
        launchUI {
            // Page and size go into the request body unchanged. Each call posts only the list for
            // that page, and no earlier pages are kept here.
            messageData.postValue(repository.getMessageList(RequestMessageListBody(page, pageSize)))
        }
    }

    fun messageRead(id: String) {
        launchUI {
            messageReadData.postValue(repository.messageRead(id))
        }
    }

    fun feedback(email: String, content: String) {
        launchUI {
            val date = TimeUtils.getNowString(SimpleDateFormat("yyyy-MM-dd HH:mm"))
            val item = "TC001_Android_${email}_$date"
            val response = repository.feedback(item,content)
            // Unlike the other calls, only body() of the repository result is posted.
            feedbackData.postValue(response.body())
        }
    }


    /**
     * Check user name
     *
     * 验证用户名
     *
     * @param [username]
     * @return [Boolean]
     */
    fun isUserNameValid(username: String): Boolean {
        // Any input containing '@' must match the whole email pattern, so "a@" fails. Any other
        // input only needs a non-space character, so "bob" passes and "  " fails.
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }
}
