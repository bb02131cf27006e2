/*
 * Handles taps on the camera settings list as a function taking a position and an item. It
 * dispatches on the type stored in the adapter's data at that position. It reads and writes the
 * activity's cameraSBean, ircmd, videoRecord and syncimage. Settings are persisted through the
 * CameraLiveDateUtil singleton. Types 1 to 4 return early. Type 0 and any type outside 0–4 fall
 * through to a shared tail that flips the item's selection and saves cameraSBean.
 */
package com.dorritro.module.thermal.ir.activity

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.gartelor.iruvc.utils.CommonParams
import com.hjq.permissions.OnPermissionCallback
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

internal class CameraSettingItemListener(
    private val cameraItemAdapter: CameraItemAdapter,
    private val activity: IR3DThermalActivity,
) : (Int, CameraItemBean) -> Unit {
    override fun invoke(position: Int, item: CameraItemBean) {
        // The type and all later state come from cameraItemAdapter.data[position], not from the
        // passed item.
        when (cameraItemAdapter.data[position].type) {
            0 -> {
                // While the countdown runs, the tap is ignored entirely, including the shared
                // toggle at the end.
                if (activity.findViewById<TimeDownView>(R.id.time_down_view).isRunning) {
                    return
                }
                cameraItemAdapter.data[position].changeDelayType()
                cameraItemAdapter.notifyItemChanged(position)
                // The toast reflects the time after changeDelayType. Any value other than 0, 3 or
                // 6 shows no toast.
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
                // This is copied into cameraSBean so that saveAllConfig in the shared tail
                // persists the new delay.
                activity.cameraSBean.delayTime = cameraItemAdapter.data[position].time
            }
            1 -> {
                // The saved flag is flipped first, so the checks below read the new value. isSel
                // is flipped on its own, so the two match only if they matched before the tap.
                CameraLiveDateUtil.getInstance().saveAutoShutter(!CameraLiveDateUtil.getInstance().autoShutter)
                cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                cameraItemAdapter.notifyItemChanged(position)
                // The tip shows only when auto shutter has just been turned off and the tip is
                // still enabled. Cancelling stores the dialog's filter choice.
                if (CameraLiveDateUtil.getInstance().needShowShutterTip() &&
                    !CameraLiveDateUtil.getInstance().autoShutter) {
                    TipShutterDialog.Builder(activity)
                        .setMessage(R.string.shutter_tips)
                        .setCancelListener { isFilter ->
                            CameraLiveDateUtil.getInstance().setShowShutterTip(isFilter)
                        }
                        .create().show()
                }
                // The device gets ON or OFF to match the newly saved flag. If ircmd is null, no
                // command is sent.
                if (CameraLiveDateUtil.getInstance().autoShutter) {
                    activity.ircmd?.setPropAutoShutterParameter(CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH, CommonParams.PropAutoShutterParameterValue.StatusSwith.ON)
                }else{
                    activity.ircmd?.setPropAutoShutterParameter(CommonParams.PropAutoShutterParameter.SHUTTER_PROP_SWITCH, CommonParams.PropAutoShutterParameterValue.StatusSwith.OFF)
                }
                // This returns before the shared tail, so saveAllConfig is not called here; the
                // state is kept only through saveAutoShutter.
                return
            }
            2 -> {
                // Briefly highlight the shutter item
                activity.lifecycleScope.launch {
                    cameraItemAdapter.data[position].isSel = true
                    cameraItemAdapter.notifyItemChanged(position)
                    delay(500)
                    cameraItemAdapter.data[position].isSel = false
                    cameraItemAdapter.notifyItemChanged(position)
                }
                // The shutter command is sent right away, while the highlight coroutine runs
                // alongside it. Type 1 uses tc1bShutterManual, and every other type sends a B
                // update.
                if (activity.syncimage.type == 1) {
                    activity.ircmd?.tc1bShutterManual()
                } else {
                    activity.ircmd?.updateOOCOrB(CommonParams.UpdateOOCOrBType.B_UPDATE)
                }
                ToastUtils.showShort(R.string.app_Manual_Shutter)
                return
            }
            3 -> {
                // Turning audio on (isSel false) first asks for RECORD_AUDIO permission, while
                // turning it off skips the request.
                if (!cameraItemAdapter.data[position].isSel) {
                    XXPermissions.with(activity)
                        .permission("android.permission.RECORD_AUDIO")
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                try {
                                    if (allGranted) {
                                        // openAudioRecord takes the negation of the current isSel,
                                        // i.e. the new state, before isSel flips. Swapping these
                                        // two steps would store the inverted value.
                                        activity.cameraSBean.openAudioRecord = !cameraItemAdapter.data[position].isSel
                                        activity.videoRecord?.updateAudioState(activity.cameraSBean.openAudioRecord)

                                        cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                                        cameraItemAdapter.notifyItemChanged(position)
                                        CameraLiveDateUtil.getInstance().saveAllConfig(activity.cameraSBean)
                                    } else {
                                        // Reached when the callback reports that not all requested
                                        // permissions were granted; nothing changes.
                                        ToastUtils.showShort(R.string.scan_ble_tip_authorize)
                                    }
                                } catch (e: Exception) {
                                    // Any exception thrown while updating audio or saving is
                                    // logged and swallowed. Steps that ran before it keep their
                                    // changes.
                                    Log.e("录音启动失败", "" + e.message)
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                // The dialog shows only when the user chose not to be asked again.
                                // Both of its button listeners are empty.
                                if (doNotAskAgain) {
                                    TipDialog.Builder(activity)
                                        .setTitleMessage(activity.getString(R.string.app_tip))
                                        .setMessage(activity.getString(R.string.app_microphone_content))
                                        .setPositiveListener(R.string.app_open) { }
                                        .setCancelListener(R.string.app_cancel) { }
                                        .setCanceled(true)
                                        .create().show()
                                }
                            }
                        })
                }else{
                    // This is the same order as in onGranted: derive the new audio state from the
                    // old isSel, then flip isSel and save.
                    activity.cameraSBean.openAudioRecord = !cameraItemAdapter.data[position].isSel
                    activity.videoRecord?.updateAudioState(activity.cameraSBean.openAudioRecord)

                    cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
                    cameraItemAdapter.notifyItemChanged(position)
                    CameraLiveDateUtil.getInstance().saveAllConfig(activity.cameraSBean)
                }
                // This returns before the shared tail. In the permission branch, the item updates
                // happen later, inside the callback.
                return

            }
            4 -> {
                // Opens the settings screen by route and changes no item state.
                ARouter.getInstance()
                    .build("/ir/camera/setting")
                    .navigation(activity)
                return

            }
        }
        // The shared tail for type 0 and unknown types: it flips the selection and saves
        // cameraSBean, which for type 0 now holds the new delayTime.
        cameraItemAdapter.data[position].isSel = !cameraItemAdapter.data[position].isSel
        cameraItemAdapter.notifyItemChanged(position)
        CameraLiveDateUtil.getInstance().saveAllConfig(activity.cameraSBean)
    }
}
