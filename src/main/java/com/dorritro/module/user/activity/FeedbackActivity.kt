/*
 * Refuses blank feedback, otherwise shows a loading indicator and hands the text to
 * FeedbackViewModel.feedback. The reply arrives on feedbackData, which hides the indicator and
 * either closes the page or shows an error.
 */
package com.dorritro.module.user.activity

import android.widget.EditText
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.module.user.R
import com.dorritro.module.user.viewmodel.FeedbackViewModel

/**
 * Feedback: the text typed here goes to the server with today's log (FeedbackViewModel).
 */
@Route(path = "/user/feedback")
class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {

    override fun providerVMClass(): Class<FeedbackViewModel> = FeedbackViewModel::class.java

    override fun initContentView(): Int = R.layout.activity_feedback

    override fun initView() {
        setTitleText(R.string.setting_feedback)
        val edit = findViewById<EditText>(R.id.feedback_edit)
        findViewById<View>(R.id.feedback_submit).setOnClickListener {
            val content = edit.text.toString().trim()
            // Text that is empty after trimming is refused with a toast, and no request is sent.
            if (content.isEmpty()) {
                ToastTools.showShort(R.string.feedback_empty)
                return@setOnClickListener
            }
            showLoading()
            viewModel.feedback(content)
        }
        viewModel.feedbackData.observe(this) {
            dismissLoading()
            // Code "2000" counts as success; a null reply or any other code shows its msg, or the
            // generic failure text when msg is absent.
            if (it?.code == "2000") {
                ToastTools.showShort(R.string.feedback_success)
                finish()
            } else {
                showErrorMsg(it?.msg ?: getString(R.string.operation_failed_tips))
            }
        }
    }

    override fun initData() {
    }
}
