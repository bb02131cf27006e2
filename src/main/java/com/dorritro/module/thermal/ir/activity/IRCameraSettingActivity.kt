package com.dorritro.module.thermal.ir.activity

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.fragment.event.ThermalActionEvent
import org.greenrobot.eventbus.EventBus

/**
 * The camera's settings page, opened from the camera screen's toolbar: resetting the device
 * asks the camera screen (ThermalActionEvent) to restore the defaults and restart the camera.
 */
@Route(path = "/ir/camera/setting")
class IRCameraSettingActivity : BaseActivity() {

    override fun initContentView() = R.layout.activity_ir_camera_setting

    override fun initView() {
        setTitleText(R.string.camera_setting)
        findViewById<View>(R.id.camera_setting_reset).setOnClickListener {
            // Not sticky: only a screen registered with the default bus at this moment gets the
            // reset. The camera screens check ACTION_RESET.
            EventBus.getDefault().post(ThermalActionEvent(ACTION_RESET))
            finish()
        }
    }

    override fun initData() {
    }

    companion object {
        const val ACTION_RESET = 1
    }
}
