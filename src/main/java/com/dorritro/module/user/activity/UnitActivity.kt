package com.dorritro.module.user.activity

import android.widget.ArrayAdapter
import android.widget.ListView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.user.R

/**
 * The temperature unit UnitTools shows: °C (saved as 1) or °F (saved as 0).
 */
@Route(path = "/user/unit")
class UnitActivity : BaseActivity() {

    override fun initContentView(): Int = R.layout.activity_setting_list

    override fun initView() {
        setTitleText(R.string.setting_unit)
        val list = findViewById<ListView>(R.id.setting_list)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, arrayOf("°C", "°F"))
        list.setItemChecked(if (SharedManager.getTemperature() == 1) 0 else 1, true)
        list.setOnItemClickListener { _, _, position, _ ->
            SharedManager.setTemperature(if (position == 0) 1 else 0)
            finish()
        }
    }

    override fun initData() {
    }
}
