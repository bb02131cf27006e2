/*
 * Handles changes to personal settings. updateName and updatePass first validate their input on
 * the calling thread. When validation fails, they set tip to a localized message and return
 * without a request. Otherwise they start work through launchUI, call UserRepository and post the
 * response to updateNameData or updatePassData. A name update sends the head icon and sex stored
 * in SharedManager, so the request carries the current values for the fields that are not being
 * edited.
 */
package com.dorritro.module.user.viewmodel

import android.util.Patterns
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.bean.request.RequestUpdateUserInfoBody
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.UserRepository
import com.dorritro.lib.core.utils.AESUtils
import com.dorritro.lib.core.utils.SingleLiveEvent
import com.dorritro.module.user.R
import java.util.regex.Pattern
import kotlinx.coroutines.delay

/**
 * 个人设置
 */
class PersonViewModel : BaseViewModel() {
    private val repository = UserRepository()
    val updateNameData = SingleLiveEvent<Resp<Any>>()
    val updatePassData = SingleLiveEvent<Resp<Any>>()
    val updateNamePassData = SingleLiveEvent<Resp<Any>>()

    fun updateName(name: String) {
        // Only the empty string is rejected here, so a name made only of spaces still passes.
        if (!dataNameCheck(name)) return
        launchUI {
            val requestUpdateUserInfoBody = RequestUpdateUserInfoBody(
                headIcon = SharedManager.getHeadIcon(),
                nickname = name,
                sex = SharedManager.getSex()
            )
            val response = repository.updateName(requestUpdateUserInfoBody)
            // The response is held for 1.5 seconds after it arrives, and only then is it posted.
            delay(1500L)
            updateNameData.postValue(response)
        }
    }

    fun updatePass(pass: String) {
        if (!dataPassCheck(pass)) return
        launchUI {
            // The plain password is validated before encryption, and only the encryptPass output
            // is passed to the repository.
            val encryptPass = AESUtils.encryptPass(pass)
            updatePassData.postValue(repository.updatePass(encryptPass))
        }
    }


    private fun dataNameCheck(name: String): Boolean {
        if (name.isEmpty()) {
            tip.value = BaseApplication.instance.getString(R.string.lms_ui_please_input_your_name)
            return false
        }
        return true
    }

    private fun dataPassCheck(password: String): Boolean {
        return if (!isPasswordValid(password)) {
            tip.value = BaseApplication.instance.getString(R.string.login_password_error_tip)
            false
        } else {
            true
        }
    }

    /**
     * 验证用户名
     * @param [username]
     * @return [Boolean]
     */
    private fun isUserNameValid(username: String): Boolean {
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    /**
     * 验证密码
     * @param [password]
     * @return [Boolean]
     */
    private fun isPasswordValid(password: String): Boolean {
        // Length must be 6 to 8 inclusive, checked before any pattern runs; 5 or 9 characters
        // return false at once.
        if (password.length < 6 || password.length > 8) {
            return false
        }
        var count = 0
        // Each pattern needs only one match anywhere in the password, and count reaches 2 only
        // with both a digit and an ASCII letter. Other characters are allowed, so "abc123" and
        // "ab1!!!" pass, while "abcdefg" stops at count 1 and fails.
        if (Pattern.compile(".*\\d+.*").matcher(password).matches()) {
            ++count
        }

        if (Pattern.compile(".*[a-zA-Z]+.*").matcher(password).matches()) {
            ++count
        }

        return count == 2

    }

}
