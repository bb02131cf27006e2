package com.dorritro.module.user.activity

import androidx.core.content.ContextCompat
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
        val rows = settingRows(listOf("°C", "°F")) { position ->
            SharedManager.setTemperature(if (position == 0) 1 else 0)
            finish()
        }
        // the unit in use is shown in the link colour
        rows[if (SharedManager.getTemperature() == 1) 0 else 1].setTextColor(ContextCompat.getColor(this, R.color.app_link))
    }

    override fun initData() {
    }
}
