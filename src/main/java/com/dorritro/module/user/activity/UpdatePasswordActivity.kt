/*
 * Handles changing the user's password. A button click hides a visible keyboard, waits 300 ms,
 * then runs check(). check() validates the three fields in a fixed order and stops at the first
 * failure with an error message. When every check passes, the new password is kept in newPass,
 * loading is shown and PersonViewModel.updatePass is called. When updatePassData emits, the
 * observer dismisses loading, stores newPass through SharedManager and closes the screen. The old
 * password is verified only locally, against the value SharedManager returns.
 */
package com.dorritro.module.user.activity

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.module.user.R
import com.dorritro.module.user.viewmodel.PersonViewModel
import android.widget.Button
import android.widget.EditText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 * 个人中心-修改密码页
 */
@Route(path = "/user/rest/pass")
class UpdatePasswordActivity : BaseViewModelActivity<PersonViewModel>() {
    /**
     * Carries the accepted new password from check() to the updatePassData observer; it stays
     * empty until every check passes.
     */
    private var newPass: String = ""

    // The layout's views (looked up once the content view is set)
    private val update_password_btn: Button by lazy { findViewById(R.id.update_password_btn) }
    private val update_old_password_text: EditText by lazy { findViewById(R.id.update_old_password_text) }
    private val update_new_password_text: EditText by lazy { findViewById(R.id.update_new_password_text) }
    private val update_confirm_password_text: EditText by lazy { findViewById(R.id.update_confirm_password_text) }

    override fun initContentView(): Int = R.layout.activity_update_password

    override fun initView() {
        setTitleText(R.string.person_change_password)
        // mMenuLay comes from the base activity; it is hidden on this screen.
        mMenuLay.visibility = View.GONE
        update_password_btn.setOnClickListener {
            lifecycleScope.launch {
                if(KeyboardUtils.isSoftInputVisible(this@UpdatePasswordActivity)){
                    KeyboardUtils.hideSoftInput(this@UpdatePasswordActivity)
                    delay(300)
                }
                check()
            }
        }

        // Relies on newPass having been set by check() before updatePass was called.
        viewModel.updatePassData.observe(this) {
            dismissLoading()
            SharedManager.setPassword(newPass)
            finish()
        }
    }

    /**
     * 检查
     */
    fun check(){
        var oldPassword = update_old_password_text.text.toString().trim()
        var newPassword =  update_new_password_text.text.toString().trim()
        var confirmPassword =  update_confirm_password_text.text.toString().trim()
        // Fields are trimmed first, so a field holding only spaces counts as empty here.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)){
            showErrorMsg(R.string.ui_fill_in_the_complete)
            return
        }

        // Checks run in order: all filled, old matches stored, format, confirmation matches,
        // differs from old; e.g. a correct old password with new "abc12" fails the format check
        // before the confirmation is compared.
        if (!TextUtils.equals(oldPassword, SharedManager.getPassword())){
            showErrorMsg(R.string.tip_change_password_error)
            return
        }

        if (!isPasswordValid(newPassword)){
            showErrorMsg(R.string.lms_login_password_error_tip)
            return
        }

        if (!TextUtils.equals(newPassword, confirmPassword)){
            showErrorMsg(R.string.tip_password_inconsistency)
            return
        }

        // Reached only when the new password already has a valid format and matches the
        // confirmation.
        if(TextUtils.equals(newPassword, oldPassword)){
            showErrorMsg(R.string.ui_same_as_old_noes)
            return
        }

        // Set before the request so the observer has the value to store when the result arrives.
        newPass = newPassword

        showLoading()
        viewModel.updatePass(newPassword)

    }

    /**
     * 验证密码
     */
    private fun isPasswordValid(password: String): Boolean {
        // Length must be 6 to 8 inclusive after trimming, e.g. "abc1234" (7) passes this step and
        // "abc123456" (9) fails.
        if (password.length < 6 || password.length > 8) return  false

        var matchCnt = 0;
        // matches() must cover the whole string, so the surrounding ".*" turns this into "contains
        // at least one digit".
        val pattern = Pattern.compile(".*\\d+.*")
        if (pattern.matcher(password).matches()) {
            //数字
            matchCnt +=1;
        }

        val pattern2 = Pattern.compile(".*[a-zA-Z]+.*")
        if (pattern2.matcher(password).matches()) {
            //字母
            matchCnt +=1;
        }

        // Both a digit and an ASCII letter are required, e.g. "abcdefg" counts 1 and is rejected,
        // while "abc1234" counts 2 and is accepted.
        return matchCnt == 2
    }

    override fun initData() {

    }

    override fun providerVMClass(): Class<PersonViewModel> = PersonViewModel::class.java

}
