/*
 * Opens the USB thermal camera only to reach its command interface. registerUSB starts the
 * connection, the ConnectCallback hands over the IRCMD when it is created, and detaching the
 * device drops it. A tap on start runs the correction through whatever IRCMD is held at that
 * moment. onDestroy stops the preview and releases the USB registration before the activity goes.
 */
package com.dorritro.module.thermal.ir.activity

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dalvitro.usbir.camera.IRUVCTC
import com.dalvitro.usbir.utils.USBMonitorCallback
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.bean.evenbus.FinishCorrection
import com.gartelor.iruvc.ircmd.IRCMD
import com.gartelor.iruvc.utils.CommonParams
import com.gartelor.iruvc.utils.SynchronizedBitmap
import com.gartelor.iruvc.uvc.ConnectCallback
import com.gartelor.iruvc.uvc.UVCCamera
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Second page of the sensor correction: with the lens covered, runs the camera's shutter
 * correction (B update), then posts FinishCorrection so both correction pages close.
 */
class IRCorrectionTwoActivity : BaseActivity() {
    private var iruvc: IRUVCTC? = null
    private var ircmd: IRCMD? = null

    override fun initContentView(): Int = R.layout.activity_ir_correction_two

    override fun initView() {
        setTitleText(R.string.correction_title)
        iruvc = IRUVCTC(384, 256, this, SynchronizedBitmap(), CommonParams.DataFlowMode.IMAGE_AND_TEMP_OUTPUT, true, false,
            object : ConnectCallback {
                override fun onCameraOpened(uvcCamera: UVCCamera) {}
                // Until this runs, correct() has no command object and only shows the connect tip.
                override fun onIRCMDCreate(ircmd: IRCMD) {
                    this@IRCorrectionTwoActivity.ircmd = ircmd
                }
            }, object : USBMonitorCallback {
                override fun onAttach() {}
                override fun onConnect() {}
                override fun onGranted() {}
                override fun onDisconnect() {}
                // Cleared on detach, so a tap after unplugging shows the connect tip instead of
                // using a stale command object.
                override fun onDettach() {
                    ircmd = null
                }
                override fun onCancel() {}
            }).apply { registerUSB() }
        findViewById<TextView>(R.id.tv_correction_start).setOnClickListener { correct() }
    }

    override fun initData() {
    }

    private fun correct() {
        val cmd = ircmd ?: return ToastTools.showShort(R.string.device_connect_tip)
        showLoading()
        lifecycleScope.launch {
            // The correction runs on the IO dispatcher so the main thread stays free while the
            // loading dialog shows. A status of 0 counts as success; any other value shows the
            // failure toast and leaves the page open.
            val status = withContext(Dispatchers.IO) { cmd.updateOOCOrB(CommonParams.UpdateOOCOrBType.B_UPDATE) }
            dismissLoading()
            if (status == 0) {
                EventBus.getDefault().post(FinishCorrection())
                finish()
            } else {
                ToastTools.showShort(R.string.correction_fail)
            }
        }
    }

    override fun onDestroy() {
        iruvc?.stopPreview()
        iruvc?.unregisterUSB()
        super.onDestroy()
    }
}
