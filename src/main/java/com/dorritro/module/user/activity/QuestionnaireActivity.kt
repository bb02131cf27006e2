/*
 * Loads the page named by the "URL" intent extra in a WebView with JavaScript on, under the
 * questionnaire title.
 */
package com.dorritro.module.user.activity

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.user.R

/**
 * The questionnaire QuestionnaireDialog offers: the page at the URL extra.
 */
@Route(path = "/user/questionnaire")
class QuestionnaireActivity : BaseActivity() {

    override fun initContentView(): Int = R.layout.activity_setting_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setTitleText(R.string.setting_questionnaire)
        val web = findViewById<WebView>(R.id.setting_web)
        web.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.webViewClient = WebViewClient()
        web.loadUrl(intent.getStringExtra("URL") ?: "")
    }

    override fun initData() {
    }
}
