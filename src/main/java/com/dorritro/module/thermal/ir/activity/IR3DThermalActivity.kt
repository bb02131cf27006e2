package com.dorritro.module.thermal.ir.activity

import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.ui.MenuFirstTabView
import com.dorritro.lib.ui.config.CameraHelp
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.fragment.event.ThermalActionEvent
import com.example.opengl.render.IROpen3DTools
import com.example.opengl.render.IRRender
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors

/**
 * The 3D thermal view: each camera frame becomes a relief drawn with OpenGL (IRRender), its heights
 * and colours from the frame through the chosen palette and its hottest or coldest point marked,
 * all computed with OpenCV (IROpen3DTools). Buttons over the view pick the view angle, the drawing
 * mode and the marked point; the menus and toolbar items are the camera screen's.
 */
@Route(path = "/ir/thermal/3d")
class IR3DThermalActivity : BaseThermalActivity() {

    /** When the model was last built, from a frame or for a palette. */
    var updateTime3D = 0L
    var irRender: IRRender? = null
    val open3DTools = IROpen3DTools()
    /** The frame (YUY2, turned as shown) the model was last built from. */
    var imageBytes: ByteArray? = null
    private val orientationListener by lazy { IR3DThermalOrientationListener(this) }
    /** The marked point: IROpen3DTools.TYPE_HIGHT_TEMP, TYPE_LOW_TEMP or TYPE_HIDE_TEMP. */
    private var pointType = IROpen3DTools.TYPE_HIGHT_TEMP
    /** One thread builds the model, so frames and palette changes never use open3DTools at once. */
    private val modelThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Set on the caller's thread and cleared on modelThread. Volatile, so a cleared flag is seen
     * by the next onFrame.
     */
    @Volatile
    private var building = false

    override fun initContentView() = R.layout.activity_ir_thermal

    override fun initView() {
        // the 3D view takes the place of the flat image
        val image = findViewById<View>(R.id.thermal_image).apply { visibility = View.GONE }
        (image.parent as ViewGroup).addView(layoutInflater.inflate(R.layout.layout_ir_3d_view, image.parent as ViewGroup, false), 1)
        irRender = IRRender(this).apply { visualAngle(IRRender.TYPE_3D) }
        findViewById<GLSurfaceView>(R.id.thermal_3d_view).setRenderer(irRender)
        mapOf(R.id.view_3d to IRRender.TYPE_3D, R.id.view_top to IRRender.TYPE_TOP, R.id.view_front to IRRender.TYPE_FRONT,
            R.id.view_left to IRRender.TYPE_LEFT, R.id.view_right to IRRender.TYPE_RIGHT).forEach { (id, type) ->
            findViewById<View>(id).setOnClickListener { irRender?.visualAngle(type, true) }
        }
        findViewById<View>(R.id.view_mode).setOnClickListener { irRender?.changeMode(-1) }
        // Cycles high to low to hidden and back to high. buildModel reads pointType, so the change
        // shows from the next model built.
        findViewById<View>(R.id.view_point).setOnClickListener {
            pointType = when (pointType) {
                IROpen3DTools.TYPE_HIGHT_TEMP -> IROpen3DTools.TYPE_LOW_TEMP
                IROpen3DTools.TYPE_LOW_TEMP -> IROpen3DTools.TYPE_HIDE_TEMP
                else -> IROpen3DTools.TYPE_HIGHT_TEMP
            }
        }

        findViewById<MenuFirstTabView>(R.id.thermal_menu).setOnItemListener(object : MenuFirstTabView.OnItemListener {
            override fun selectItem(position: Int) = menu.selectPosition(position)
        })
        menu.cameraListener = { if (it == 1002) shoot() else toggle(R.id.camera_item_recycler) }
        menu.galleryImgListener = { lifecycleScope.launch { stopVideoAndOpenGallery() } }
        // The rebuild runs on modelThread, so it never overlaps a frame build. It uses the last
        // frame, already turned. Until a first frame is built there is nothing to rebuild.
        menu.colorListener = { _, code ->
            PseudoColorSelected(this, code)()
            PseudoColorRecyclerRefresh(this)()
            lifecycleScope.launch(modelThread) { if (imageBytes != null) refreshPseudoModel() }
        }
        menu.settingListener = { code -> setting(code) }
        menu.temperatureListener = { code -> lifecycleScope.launch { setTemperature(this, code) } }
        menu.menuCameraListener = { code ->
            when (code) {
                CameraHelp.TYPE_SET_PREVIEWCONFIG -> requestCamera()
                CameraHelp.TYPE_SET_RH -> toggle(R.id.alpha_lay)
            }
        }
        initCameraPanel { CameraSettingItemListener(it, this) }
        menu.setDefaultIndex()
    }

    override fun initData() {
        startUSB()
    }

    override fun onResume() {
        super.onResume()
        // GLSurfaceView needs the activity's onResume and onPause passed on. They restart and stop
        // its render thread.
        findViewById<GLSurfaceView>(R.id.thermal_3d_view).onResume()
        if (isFollowOrientation) orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        findViewById<GLSurfaceView>(R.id.thermal_3d_view).onPause()
        orientationListener.disable()
    }

    override fun applySavedAutoShutter() {
        lifecycleScope.launch { applyAutoShutter() }
    }

    override suspend fun videoTimer(scope: CoroutineScope, time: Int) =
        flow { emitElapsedSeconds(time) }.collect(VideoTimeShowCollector(scope, time, this))

    /** Builds the model from the frame's raw image and temperatures, unless the last one is still being built. */
    override fun onFrame(bitmap: Bitmap) {
        // The image and its temperatures belong to the same frame, so nothing is built until both
        // are present.
        val image = syncimage.imageData ?: return
        val temperature = syncimage.temperatureData ?: return
        // A frame that comes while a build is still running is dropped, not queued, so builds
        // never pile up behind a slow one.
        if (building) return
        building = true
        lifecycleScope.launch(modelThread) {
            try {
                buildModel(image, temperature)
            } finally {
                // In finally, so a build that throws still clears the flag. Otherwise no later
                // frame would ever be built.
                building = false
            }
        }
    }

    private fun buildModel(image: ByteArray, temperature: ByteArray) {
        val render = irRender ?: return
        // upside down (90) is the upright view (270) turned half a turn
        val frame = if (rotateAngle == 90) image.turned() else image
        // The temperatures are turned with the image so each point stays over its pixel.
        val temps = if (rotateAngle == 90) temperature.turned() else temperature
        // Two bytes per pixel, little-endian. A 256 by 192 frame gives 49152 values from 98304
        // bytes.
        val raw = ShortArray(temps.size / 2).also { ByteBuffer.wrap(temps).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }
        val range = Core.minMaxLoc(Mat(192, 256, CvType.CV_16UC1).apply { put(0, 0, raw) })
        // Raw values are in 1/64 K. For example, 19200 / 64 = 300 K, and 300 - 273.15 = 26.85 °C.
        val high = (range.maxVal / 64 - 273.15).toFloat()
        val low = (range.minVal / 64 - 273.15).toFloat()
        // The tools are set up before initData, since the render reads them there.
        open3DTools.init(frame, pseudocolorMode)
        render.initData(high, low, open3DTools)
        // 96 and 128 are half of the 192 rows and 256 columns.
        render.updatePointData(96, 128, high, low, pointType, temps)
        // Kept after turning, so a palette rebuild uses the frame as shown.
        imageBytes = frame
        updateTime3D = System.currentTimeMillis()
    }

    /** The frame turned half a turn: its pixels (2 bytes each) in reverse order. */
    private fun ByteArray.turned() = ByteArray(size).also {
        // The pixel at bytes 0 and 1 moves to the last two bytes, with its byte order kept. For 8
        // bytes: 0,1 go to 6,7 and 2,3 go to 4,5. The size must be even.
        for (i in 0 until size step 2) {
            it[size - 2 - i] = this[i]
            it[size - 1 - i] = this[i + 1]
        }
    }

    /** The settings panel (BaseThermalActivity's); rotate turns the model half a turn. */
    private fun setting(code: Int) = setting(code, orientationListener) { updateRotateAngle(if (rotateAngle == 90) 270 else 90) }

    /** The visible-light camera needs the camera permission. */
    private fun requestCamera() {
        XXPermissions.with(this).permission(Permission.CAMERA).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // all is false when only some were granted; nothing starts then.
                if (!all) return
                CenterCameraGrantedStart(this@IR3DThermalActivity)(0)
                if (findViewById<View>(R.id.cameraPreview).visibility == View.VISIBLE) CenterCameraGrantedShowAuto(this@IR3DThermalActivity)()
                else CenterCameraGrantedHideAuto(this@IR3DThermalActivity)()
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                if (never) CenterCameraDeniedOpenSettings()() else CenterCameraDeniedNoop()()
            }
        })
    }

    /** The camera settings page asks for a device reset. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun thermalAction(event: ThermalActionEvent) {
        if (event.action == IRCameraSettingActivity.ACTION_RESET) {
            // Runs off the main thread, on Dispatchers.IO.
            lifecycleScope.launch(Dispatchers.IO) { restartThermal(this) }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This activity owns the model thread; closing the dispatcher ends it.
        modelThread.close()
    }
}
