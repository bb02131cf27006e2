/*
 * Shows a download button that opens the companion app's store page through a market: link.
 */
package com.dorritro.module.user.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.module.user.R

/**
 * Offers the companion app (com.dorritro.topInfrared) that takes over the gallery, when it is not installed.
 */
class NewAppActivity : BaseActivity() {

    override fun initContentView(): Int = R.layout.activity_new_app

    override fun initView() {
        setTitleText(R.string.new_app_title)
        findViewById<View>(R.id.new_app_download).setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorritro.topInfrared")))
            } catch (e: ActivityNotFoundException) {
                ToastTools.showShort(R.string.new_app_no_store)
            }
        }
    }

    override fun initData() {
    }
}
