/*
 * Handles taps on the thermal camera's option row and dispatches on the tapped item's type, looked
 * up by position in the adapter's data. For types 0 to 3, the branch changes the item's selected
 * flag, redraws that row through the adapter and passes the change to the activity: its settings
 * bean, its ircmd device handle or its video recorder. Delay and audio settings are saved with
 * saveAllConfig, while auto shutter is saved with saveAutoShutter. Type 4 opens the camera
 * settings route instead.
 */
package com.dorritro.module.thermal.ir.activity

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.gartelor.iruvc.utils.CommonParams
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorritro.lib.core.bean.CameraItemBean
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.TipShutterDialog
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.adapter.CameraItemAdapter
import com.dorritro.module.thermal.ir.view.TimeDownView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 描述 : 点击执行
 */
internal class CameraItemClickListener(
    private val cameraItemAdapter: CameraItemAdapter,
    private val activity: BaseThermalActivity,
) : (Int, CameraItemBean) -> Unit {

    /**
     * Runs as the adapter's click callback. The branch is chosen from the adapter's current data
     * at position, so position must be a valid index into that list.
     */
    override fun invoke(position:Int, cameraItemBean: CameraItemBean) {
        when (cameraItemAdapter.data[position].type) {
            0 -> {
                val timeDownView = activity.findViewById<TimeDownView>(R.id.time_down_view)
                // The delay setting cannot change while the countdown view is running; the tap is
                // ignored.
                if (timeDownView.isRunning) {
                    return
                }
                cameraItemAdapter.data[position].changeDelayType()
                cameraItemAdapter.notifyItemChanged(position)
                // Only times 0, 3 and 6 show a toast; any other value updates the bean silently.
                when (cameraItemAdapter.data[position].time) {
                    0 -> {
                        ToastUtils.showShort(R.string.off_photography)
                    }
                    3 -> {
                        ToastUtils.showShort(R.string.seconds_dalay_3)
                    }
                    6 -> {
                        ToastUtils.showShort(R.string.seconds_dalay_6)
                    }
                }
                // The bean stores the item's time after changeDelayType, so later captures use the
                // new delay.
                activity.cameraSBean.delayTime = cameraItemAdapter.data[position].time

                cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                cameraItemAdapter.notifyItemChanged(position)
                CameraLiveDateUtil.getInstance().saveAllConfig(activity.cameraSBean)
            }
            1 -> {
                // Flips the stored auto-shutter flag first; the checks below read autoShutter
                // after this save.
                CameraLiveDateUtil.getInstance().saveAutoShutter(!CameraLiveDateUtil.getInstance().autoShutter)
                cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                cameraItemAdapter.notifyItemChanged(position)

                // The tip appears only when auto shutter has just been turned off and the stored
                // flag still asks for it; the dialog's cancel listener stores the user's choice.
                if (CameraLiveDateUtil.getInstance().needShowShutterTip() && !CameraLiveDateUtil.getInstance().autoShutter) {
                    TipShutterDialog.Builder(activity)
                        .setMessage(R.string.shutter_tips)
                        .setCancelListener { isSelected: Boolean -> CameraLiveDateUtil.getInstance().setShowShutterTip(isSelected) }
                        .create().show()
                }

                //自动快门 使能
                if (CameraLiveDateUtil.getInstance().autoShutter) {
                    // When ircmd is null, no command reaches the device, but the saved flag and
                    // the row have already changed.
                    activity.ircmd?.setPropAutoShutterParameter(CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH,
                        CommonParams.PropAutoShutterParameterValue.StatusSwith.ON)
                } else {
                    activity.ircmd?.setPropAutoShutterParameter(CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH,
                        CommonParams.PropAutoShutterParameterValue.StatusSwith.OFF)
                }
            }
            2 -> {
                // Highlights the button for 500 ms as tap feedback. launch does not block, so the
                // shutter command below is sent at once.
                activity.lifecycleScope.launch{
                    cameraItemAdapter.data[position].isSel = true
                    cameraItemAdapter.notifyItemChanged(position)
                    delay(500)
                    cameraItemAdapter.data[position].isSel = false
                    cameraItemAdapter.notifyItemChanged(position)
                }

                // Sync image type 1 uses tc1bShutterManual; every other type sends a B update
                // through updateOOCOrB.
                if (activity.syncimage.type == 1) {
                    activity.ircmd?.tc1bShutterManual()
                } else {
                    activity.ircmd?.updateOOCOrB(CommonParams.UpdateOOCOrBType.B_UPDATE)
                }
                ToastUtils.showShort(R.string.app_Manual_Shutter)
            }
            3 -> {
                // Enabling audio needs RECORD_AUDIO, so the state changes only inside the
                // permission callback, after the request returns. Disabling goes straight to the
                // else branch.
                if (!cameraItemAdapter.data[position].isSel) {
                    XXPermissions.with(activity)
                        .permission(Permission.RECORD_AUDIO)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                try {
                                    if (all) {
                                        // Read before the flip, so !isSel equals the new selected
                                        // state, here true.
                                        activity.cameraSBean.openAudioRecord = !cameraItemAdapter.data[position].isSel
                                        activity.videoRecord?.updateAudioState(activity.cameraSBean.openAudioRecord)
                                        cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                                        cameraItemAdapter.notifyItemChanged(position)
                                        CameraLiveDateUtil.getInstance().saveAllConfig(activity.cameraSBean)
                                    } else {
                                        // Shown when only part of the requested permissions was
                                        // granted; nothing changes.
                                        ToastUtils.showShort(R.string.scan_ble_tip_authorize)
                                    }
                                } catch (e: Exception) {
                                    // Any exception while updating the recorder or saving is
                                    // logged and swallowed, so the row may be left partly updated.
                                    Log.e("录音启动失败", "" + e.message)
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, neverAskAgain: Boolean) {
                                // The dialog is shown only after a permanent denial; a plain
                                // denial leaves everything unchanged.
                                if (neverAskAgain) {
                                    TipDialog.Builder(activity)
                                        .setTitleMessage(activity.getString(R.string.app_tip))
                                        .setMessage(activity.getString(R.string.app_microphone_content))
                                        .setPositiveListener(R.string.app_open) { }
                                        .setCancelListener(R.string.app_cancel) { }
                                        .setCanceled(true)
                                        .create()
                                        .show()
                                }
                            }
                        })
                }
                else {
                    // Turning audio off needs no permission: the bean, the recorder, the row and
                    // the saved config all change at once.
                    activity.cameraSBean.openAudioRecord = !cameraItemAdapter.data[position].isSel
                    activity.videoRecord?.updateAudioState(activity.cameraSBean.openAudioRecord)
                    cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                    cameraItemAdapter.notifyItemChanged(position)
                    CameraLiveDateUtil.getInstance().saveAllConfig(activity.cameraSBean)
                }
            }
            4 -> {
                // Opens the camera settings screen through ARouter, with the activity as context.
                ARouter.getInstance().build("/ir/camera/setting").navigation(activity)
            }
        }
    }
}
