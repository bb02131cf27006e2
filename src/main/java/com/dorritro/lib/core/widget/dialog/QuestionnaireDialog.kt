/*
 * Shows a dialog that asks the user to take a questionnaire described by a QuestionnaireBean. It
 * builds its view in onCreate, and both buttons dismiss the dialog and store the never-tip flag as
 * true. The "go" button also opens the questionnaire route through ARouter, passing the bean's
 * picUrl. The window width is fixed at 74% of the screen.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R
import com.dorritro.lib.core.bean.QuestionnaireBean
import com.dorritro.lib.core.common.SharedManager

/**
 * 问卷调查对话框
 */
class QuestionnaireDialog(context: Context, val data: QuestionnaireBean) : Dialog(context, R.style.InfoDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_questionnaire, null)
        setContentView(view)

        // The flag is stored before the navigation starts.
        view.findViewById<TextView>(R.id.tv_go).setOnClickListener {
            dismiss()
            SharedManager.setNeverTipQuestionnaire(true)
            ARouter
                .getInstance()
                .build("/user/questionnaire")
                .withString("URL", data.picUrl)
                .navigation(context)
        }

        // Choosing "next time" also sets the never-tip flag, the same as "go".
        view.findViewById<TextView>(R.id.tv_next_time).setOnClickListener {
            dismiss()
            SharedManager.setNeverTipQuestionnaire(true)
        }

        /* 对话框宽度根据屏幕宽度进行调整 */
        val window = window
        if (window != null) {
            val layoutParams = window.attributes
            // For example, a 1080 px screen gives 799 px, since 799.2 is truncated.
            layoutParams.width = (ScreenUtils.getScreenWidth() * 0.74f).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }

}
