/*
 * Wires the camera screen's menus to BaseThermalActivity's helpers and shows each frame it
 * delivers straight in the flat image view. Menu taps arrive through MenuFirstTabView and select
 * the matching menu page, whose listener then calls the shared actions. The gallery and
 * temperature actions are launched in lifecycleScope, so they are cancelled with the activity. The
 * orientation listener runs only between onResume and onPause.
 */
package com.dorritro.module.thermal.ir.activity

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.ui.MenuFirstTabView
import com.dorritro.lib.ui.config.CameraHelp
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.fragment.event.ThermalActionEvent
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The thermal camera screen: the live image of the USB camera with its menus (photo/video, fence,
 * palette, settings, temperature range, visible camera), the toolbar items (delay, auto shutter,
 * shutter, sound, camera settings) and the contrast, DDE and blend sliders.
 */
@Route(path = "/ir/thermal")
class IRThermalActivity : BaseThermalActivity() {

    private val orientationListener by lazy { IRThermalOrientationListener(this) }

    override fun initContentView() = R.layout.activity_ir_thermal

    override fun initView() {
        findViewById<MenuFirstTabView>(R.id.thermal_menu).setOnItemListener(object : MenuFirstTabView.OnItemListener {
            override fun selectItem(position: Int) = menu.selectPosition(position)
        })
        // Code 1002 takes a photo through shoot(); any other code shows or hides the toolbar item
        // list.
        menu.cameraListener = { if (it == 1002) shoot() else toggle(R.id.camera_item_recycler) }
        menu.galleryImgListener = { lifecycleScope.launch { InitRecyclerGalleryAction(this@IRThermalActivity)() } }
        // The chosen palette is recorded first and then applied, in that order.
        menu.colorListener = { _, code ->
            PseudoColorSelected(this, code)()
            PseudoColorApply(this)()
        }
        menu.settingListener = { code -> setting(code) }
        menu.temperatureListener = { code -> lifecycleScope.launch { setTemperatureRoutine(code, this@IRThermalActivity) } }
        menu.menuCameraListener = { code ->
            when (code) {
                CameraHelp.TYPE_SET_PREVIEWCONFIG -> requestCamera()
                CameraHelp.TYPE_SET_RH -> toggle(R.id.alpha_lay)
            }
        }
        initCameraPanel { CameraItemClickListener(it, this) }
        menu.setDefaultIndex()
    }

    override fun initData() {
        startUSB()
    }

    override fun onResume() {
        super.onResume()
        // Following the device's orientation is only switched on when the setting asks for it,
        // while disabling it on pause is unconditional.
        if (isFollowOrientation) orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    override fun onFrame(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.thermal_image).setImageBitmap(bitmap)
    }

    /** The settings panel (BaseThermalActivity's); rotate turns the image a quarter. */
    private fun setting(code: Int) = setting(code, orientationListener) {
        // Steps a quarter turn and wraps at 360: 270 becomes (270 + 90) % 360 = 0, then 90, 180
        // and 270 again.
        rotateAngle = (rotateAngle + 90) % 360
        updateRotateAngle(rotateAngle)
    }

    /** The visible-light camera needs the camera permission. */
    private fun requestCamera() {
        XXPermissions.with(this).permission(Permission.CAMERA).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // The camera is started only when every requested permission was granted.
                if (all) CenterGrantedCamera(this@IRThermalActivity)(0)
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // never is true when the permission was denied for good, which takes the settings
                // branch.
                if (never) CenterDeniedOpenSettings() else CenterDeniedEmpty()
            }
        })
    }

    /** The camera settings page asks for a device reset. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun thermalAction(event: ThermalActionEvent) {
        if (event.action == IRCameraSettingActivity.ACTION_RESET) {
            // The event is delivered on the main thread, so the reset is moved to the IO
            // dispatcher.
            lifecycleScope.launch(Dispatchers.IO) { resetDeviceRoutine(this@IRThermalActivity) }
        }
    }

}
