/*
 * Lists each question from QuestionModel as a row via settingRows. A tap shows that question and
 * its answer in a cancelable TipDialog with one OK button.
 */
package com.dorritro.module.user.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.module.user.R
import com.dorritro.module.user.model.QuestionModel

/**
 * The help centre: the frequent questions; tapping one shows its answer.
 */
@Route(path = "/user/question")
class QuestionActivity : BaseActivity() {

    private val model = QuestionModel()

    override fun initContentView(): Int = R.layout.activity_setting_list

    override fun initView() {
        setTitleText(R.string.setting_question)
        val questions = model.getQuestionList()
        settingRows(questions.map { it.question }) { position ->
            val data = model.getById(questions[position].id)
            TipDialog.Builder(this)
                .setTitleMessage(data.question)
                .setMessage(data.answer)
                .setPositiveListener(R.string.app_ok)
                .setCanceled(true)
                .create().show()
        }
    }

    override fun initData() {
    }
}
