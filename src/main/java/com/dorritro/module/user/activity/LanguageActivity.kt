package com.dorritro.module.user.activity

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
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
        val list = findViewById<ListView>(R.id.setting_list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.setting_languages))
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(200, Intent().putExtra("select_lan", position))
            finish()
        }
    }

    override fun initData() {
    }
}
