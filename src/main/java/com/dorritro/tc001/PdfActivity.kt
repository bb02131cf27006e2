package com.dorritro.tc001

import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity

/**
 * The user manual, shipped with the app as an asset page.
 */
@Route(path = "/app/app/pdf")
class PdfActivity : BaseActivity() {

    override fun initContentView(): Int = R.layout.activity_setting_web

    override fun initView() {
        setTitleText(R.string.setting_manual)
        // Loaded from the app's assets, so no network is needed.
        findViewById<WebView>(R.id.setting_web).loadUrl("file:///android_asset/manual/user_manual.html")
    }

    override fun initData() {
    }
}
