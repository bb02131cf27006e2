package com.dorritro.module.user.activity

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.user.R

/**
 * The language list: the picked row's index (0..13, BaseActivity.selectLanguage's order) goes back to the caller
 * as select_lan with result code 200.
 */
@Route(path = "/user/language")
class LanguageActivity : BaseActivity() {

    override fun initContentView(): Int = R.layout.activity_setting_list

    override fun initView() {
        setTitleText(R.string.setting_language)
        // The position is the row's index in setting_languages, so that array must keep
        // selectLanguage's order.
        settingRows(resources.getStringArray(R.array.setting_languages).toList()) { position ->
            setResult(200, Intent().putExtra("select_lan", position))
            finish()
        }
    }

    override fun initData() {
    }
}
