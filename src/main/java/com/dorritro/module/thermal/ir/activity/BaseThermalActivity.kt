package com.dorritro.module.thermal.ir.activity

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.AudioManager
import android.media.ToneGenerator
import android.view.OrientationEventListener
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import com.dalvitro.usbir.camera.IRUVCTC
import com.dalvitro.usbir.utils.USBMonitorCallback
import com.dalvitro.usbir.view.TemperatureView
import com.dorritro.lib.core.bean.CameraIRConfig
import com.dorritro.lib.core.bean.CameraItemBean
import com.dorritro.lib.core.bean.event.device.DeviceConnectEvent
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.UnitTools
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.core.widget.dialog.TipInputDialog
import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.lib.ui.adapter.MenuFourAdapter
import com.dorritro.lib.ui.bean.ColorSelectBean
import com.dorritro.lib.ui.widget.CommSeekBar
import com.dorritro.module.thermal.ir.adapter.CameraItemAdapter
import com.dorritro.module.thermal.ir.frame.FrameStruct
import com.dorritro.module.thermal.ir.view.TimeDownView
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.video.VideoRecorder
import com.dorritro.pseudo.bean.CustomPseudoBean
import com.gartelor.iruvc.ircmd.IRCMD
import com.gartelor.iruvc.utils.CommonParams
import com.gartelor.iruvc.utils.SynchronizedBitmap
import com.gartelor.iruvc.uvc.ConnectCallback
import com.gartelor.iruvc.uvc.UVCCamera
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Base of the two camera screens, IRThermalActivity and IR3DThermalActivity: it holds the members
 * that the split-out listeners and actions of this package use, so that one class of each serves
 * both screens. It owns the USB thermal camera (IRUVCTC, IRCMD), turns each frame into a coloured,
 * rotated bitmap (palette, custom palette, rotation), keeps the image settings (contrast, DDE,
 * alpha, gain, auto shutter, mirror, colour bar), takes photos (with their .ir files) and records
 * videos into the gallery folder. It hands each frame's temperatures to the temperatureView and
 * keeps the measuring settings: text colour, limits (only pixels within them take the palette's
 * colours) and alarm (alarm mark and sound).
 *
 * A screen built on it must provide:
 * - initContentView(): a layout holding the views the split-out classes look up: thermal_recycler
 *   (MenuSecondView), cameraPreview (CameraPreView), tv_type_ind (TextView), time_down_view
 *   (TimeDownView), pop_time_text (TextView), temperatureView (TemperatureView), color_bar_lay
 *   holding color_bar (ImageView), color_bar_max and color_bar_min (TextView);
 * - onFrame(bitmap): show one frame (main thread; the bitmap is coloured and rotated, syncimage
 *   still holds the raw image and temperature bytes);
 * - its settings menu handed to setting(code, its orientation listener, its rotate);
 * - a call to startUSB() once its views exist (initData); its own orientation listener, enabled
 *   in onResume while isFollowOrientation and disabled in onPause;
 * - its menus wired to the shared classes, which take a BaseThermalActivity: PseudoColorSelected,
 *   PseudoColorApply, ContrastSeekListener, DdeSeekListener, CameraAlphaSeekListener,
 *   CameraItemClickListener, setTemperatureRoutine, resetDeviceRoutine, InitRecyclerGalleryAction,
 *   CenterGrantedCamera/ShowTip/HideTip, ResetDeviceDone/restartThermalDone, ShowPopTime...
 * Names fixed here: the palette is the property pseudocolorMode, the auto camera flag is the
 * property isAutoCamera, the custom palette flag is customPseudoBean.useCustomPseudo, the menu's
 * rotate state is MenuSecondView.rotateStats.
 * updateRotateAngle(angle) runs CoroutineScope.updateRotateAngle(this, angle) on the main thread.
 */
abstract class BaseThermalActivity : BaseActivity() {

    var ircmd: IRCMD? = null
    var iruvc: IRUVCTC? = null
    /**
     * Shared with the SDK: viewLock guards valid, bitmap and the image and temperature bytes, and
     * waiters are woken on it.
     */
    val syncimage = SynchronizedBitmap()
    /** true until the saved settings have been sent to a newly opened camera. */
    var isFirst = true
    /** 0 low gain, 1 high gain. */
    var gainSelChar = 1

    var cameraSBean: CameraIRConfig = CameraLiveDateUtil.getInstance().cameraSBeanData
    var cameraAlpha = cameraSBean.irSettingBean.alpha
    var contrastConfig = cameraSBean.irSettingBean.contrastConfig
    var ddeConfig = cameraSBean.irSettingBean.ddeConfig
    /** The highest DDE level (DDE_0..DDE_4). */
    val levelMax = 4
    /** The built-in palette 1..5; setting it saves it and recolours the frames. */
    var pseudocolorMode = cameraSBean.irSettingBean.pseudoColorMode
        set(value) {
            // The field is set first because updateImageAndSeekbarColorList reads pseudocolorMode
            // to build the table.
            field = value
            CameraLiveDateUtil.getInstance().savePseudoColorMode(value)
            updateImageAndSeekbarColorList(customPseudoBean)
        }
    /**
     * An empty saved string gives a default bean instead of parsing.
     */
    val customPseudoBean: CustomPseudoBean = SharedManager.getCustomPseudo().let {
        if (it.isEmpty()) CustomPseudoBean() else Gson().fromJson(it, CustomPseudoBean::class.java)
    }

    /** Degrees the sensor image is turned clockwise: 270 upright portrait, 90 upside down. */
    var rotateAngle = 270
    var isRotation = true
    var isReverseRotation = true
    var mOrientation = 0
    /** Whether the screen follows the phone's orientation: its orientation listener is on while it is resumed. */
    var isFollowOrientation = true
    /** Whether the camera mirrors the image left-right. */
    var isMirror = false

    var videoRecord: VideoRecorder? = null
    var isVideo = false
    /** Longest video in seconds: the timer stops the recording at its last second. */
    var videoMaxTime = 1800
    private var videoTimeJob: Job? = null
    var isAutoCamera = false

    /** The last frame shown, coloured and rotated. */
    var frame: Bitmap? = null
        private set
    /** The last frame's highest and lowest temperature in °C. */
    var highest = 0f
        private set
    var lowest = 0f
        private set
    /** The alarm temperatures in °C, null while off: the saved ones (only while settings are kept), then the session's. */
    var alarmHigh: Float? = SharedManager.getTempAlarmHighValue()?.takeIf { SharedManager.isTempAlarmHighOpen() }
    var alarmLow: Float? = SharedManager.getTempAlarmLowValue()?.takeIf { SharedManager.isTempAlarmLowOpen() }
    private var tone: ToneGenerator? = null
    /**
     * One colour per grey level 0..255, indexed by the low byte of a grey pixel.
     */
    private var lut = IntArray(256)
    private var frameThread: Thread? = null

    abstract fun onFrame(bitmap: Bitmap)

    /** Reads the display's rotation: the sensor turns the image only while it is not ROTATION_90. */
    fun startOrientation() {
        @Suppress("DEPRECATION")
        mOrientation = windowManager.defaultDisplay.rotation
    }

    /** Opens the USB camera: the SDK's callbacks follow on the main thread when it is plugged in. */
    fun startUSB() {
        updateImageAndSeekbarColorList(customPseudoBean)
        // Sensor frame 384x256, delivering both the image and the temperatures.
        iruvc = IRUVCTC(384, 256, this, syncimage, CommonParams.DataFlowMode.IMAGE_AND_TEMP_OUTPUT, true, false,
            object : ConnectCallback {
                override fun onCameraOpened(uvcCamera: UVCCamera) {
                    startFrames()
                }

                override fun onIRCMDCreate(ircmd: IRCMD) {
                    this@BaseThermalActivity.ircmd = ircmd
                    // isFirst is set again by restartUSBCamera, so a reset camera gets the saved
                    // settings again.
                    if (isFirst) {
                        applySavedAutoShutter()
                        setImageParams(CommonParams.PropImageParams.IMAGE_PROP_LEVEL_CONTRAST, contrastConfig.toString())
                        ircmd.setPropImageParams(CommonParams.PropImageParams.IMAGE_PROP_LEVEL_DDE,
                            CommonParams.PropImageParamsValue.DDEType.values()[ddeConfig.coerceIn(0, levelMax)])
                        ircmd.setPropTPDParams(CommonParams.PropTPDParams.TPD_PROP_GAIN_SEL, CommonParams.PropTPDParamsValue
                            .GAINSELStatus.values()[gainSelChar.coerceIn(0, 1)])
                        ircmd.setPropImageParams(CommonParams.PropImageParams.IMAGE_PROP_SEL_MIRROR_FLIP, mirrorFlip())
                    }
                    // Runs on the main thread through the activity's scope, which ends when the
                    // activity is destroyed.
                    lifecycleScope.launch { dismissCameraLoadingOnIRCMDCreate() }
                }
            }, object : USBMonitorCallback {
                override fun onAttach() {}
                override fun onGranted() {}
                // Only connect and detach reach other screens, as DeviceConnectEvent true or
                // false.
                override fun onConnect() = EventBus.getDefault().post(DeviceConnectEvent(true))
                override fun onDisconnect() {}
                override fun onDettach() = EventBus.getDefault().post(DeviceConnectEvent(false))
                override fun onCancel() {}
            })
        iruvc?.registerUSB()
    }

    override fun disConnected() {
        super.disConnected()
        ircmd = null
        // Stops the frame thread even while it waits on viewLock.
        frameThread?.interrupt()
    }

    /** Closes the camera and opens it again (reset). */
    fun restartUSBCamera() {
        // The frame thread stops first so it is not left waiting on a camera that is being closed.
        frameThread?.interrupt()
        iruvc?.stopPreview()
        iruvc?.unregisterUSB()
        ircmd = null
        isFirst = true
        startUSB()
    }

    /** Waits for each frame the camera writes, colours it and hands it to onFrame on the main thread. */
    private fun startFrames() {
        // Only one frame thread runs: a previous one is interrupted before the new one starts.
        frameThread?.interrupt()
        frameThread = Thread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    var celsius = FloatArray(0)
                    var width = 0
                    val bitmap = synchronized(syncimage.viewLock) {
                        // A loop, not one wait, covers wakeups without a new frame; clearing valid
                        // makes each frame consumed once.
                        while (!syncimage.valid || syncimage.bitmap == null) (syncimage.viewLock as Object).wait()
                        syncimage.valid = false
                        celsius = celsius(syncimage.temperatureData!!)
                        width = syncimage.bitmap!!.width
                        // colour reads the shared bitmap, so it runs while the lock is held.
                        colour(syncimage.bitmap!!, celsius)
                    }
                    val angle = rotateAngle
                    // Height comes from the count, e.g. 98304 values / 384 wide = 256 rows.
                    val shown = turned(celsius, width, celsius.size / width, angle)
                    runOnUiThread {
                        // Views are gone after destroy, so late frames are dropped.
                        if (!isDestroyed) {
                            frame = bitmap
                            videoRecord?.addFrame(bitmap)
                            onFrame(bitmap)
                            // At 90 or 270 degrees the turned image is as wide as the sensor is
                            // high, e.g. 256 instead of 384.
                            measure(celsius, shown, if (angle % 180 == 0) width else celsius.size / width)
                            showColorBarRange()
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // stopped
            }
        }.apply { isDaemon = true; start() }
    }

    /** The grey frame through the palette (pixels outside the user's limits stay grey), turned by rotateAngle. */
    private fun colour(grey: Bitmap, celsius: FloatArray): Bitmap {
        val pixels = IntArray(grey.width * grey.height)
        grey.getPixels(pixels, 0, grey.width, 0, 0, grey.width, grey.height)
        val limits = CameraLiveDateUtil.getInstance().cameraSBeanData.irSettingBean
        // Float.MAX_VALUE as the high limit is the "no limits" mark written by setDefLimit.
        val limited = limits.editMaxValue != Float.MAX_VALUE
        for (i in pixels.indices) {
            // celsius must hold one value per pixel in the same order; pixels outside the limits
            // keep their grey.
            if (!limited || celsius[i] in limits.editMinValue..limits.editMaxValue) pixels[i] = lut[pixels[i] and 0xff]
        }
        val coloured = Bitmap.createBitmap(pixels, grey.width, grey.height, Bitmap.Config.ARGB_8888)
        // At 0 the coloured bitmap is returned as is; at 90 or 270 the rotated copy swaps width
        // and height.
        if (rotateAngle % 360 == 0) return coloured
        return Bitmap.createBitmap(coloured, 0, 0, coloured.width, coloured.height,
            Matrix().apply { postRotate(rotateAngle.toFloat()) }, true)
    }

    /** The frame's temperatures in °C (16-bit little-endian in 1/64 K). */
    private fun celsius(raw: ByteArray) = FloatArray(raw.size / 2) {
        ((raw[2 * it].toInt() and 0xff) or ((raw[2 * it + 1].toInt() and 0xff) shl 8)) / 64f - 273.15f
    }

    /** The temperatures turned by angle as colour() turns the image, in the unit shown (its conversion is linear). */
    private fun turned(celsius: FloatArray, width: Int, height: Int, angle: Int): FloatArray {
        // Two points fix the linear conversion; if the unit shown is °F, zero is 32 and step 1.8,
        // so 20 °C becomes 68.
        val zero = UnitTools.showUnitValue(0f)
        val step = UnitTools.showUnitValue(1f) - zero
        val out = FloatArray(celsius.size)
        for (y in 0 until height) for (x in 0 until width) {
            out[when (angle % 360) {
                // Clockwise as Matrix.postRotate turns the image: source (0, 0) lands at the end
                // of the first output row, which is height wide.
                90 -> x * height + height - 1 - y
                180 -> (height - 1 - y) * width + width - 1 - x
                270 -> (width - 1 - x) * height + y
                else -> y * width + x
            }] = celsius[y * width + x] * step + zero
        }
        return out
    }

    /** Hands the temperatures to the temperature view and shows the alarm mark (with its sound) while a temperature passes an alarm. */
    private fun measure(celsius: FloatArray, shown: FloatArray, width: Int) {
        findViewById<TemperatureView>(R.id.temperatureView).setTemperature(shown, width, shown.size / width, UnitTools.showUnit())
        // max and min need at least one temperature in the frame.
        highest = celsius.max()
        lowest = celsius.min()
        // Strictly above the high or below the low alarm; either alone raises it.
        val alarm = alarmHigh?.let { highest > it } == true || alarmLow?.let { lowest < it } == true
        val mark = findViewById<View>(R.id.thermal_alarm)
        // The beep sounds only when the mark appears, not on every frame while it stays up; the
        // tone is made once and released in onDestroy.
        if (alarm && mark.visibility != View.VISIBLE && SharedManager.isTempAlarmRingtoneOpen()) {
            (tone ?: ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME).also { tone = it })
                .startTone(ToneGenerator.TONE_PROP_BEEP2, 500)
        }
        mark.visibility = if (alarm) View.VISIBLE else View.GONE
    }

    /** The saved text colour, limits and alarm on the screen and its menu. */
    private fun initMeasure() {
        val color = CameraLiveDateUtil.getInstance().getTextColor()
        findViewById<TemperatureView>(R.id.temperatureView).setTextColor(color)
        menu.textColorStats = if (color == Color.WHITE) 490 else 491
        // Limits count as set only when the high one is not the Float.MAX_VALUE mark.
        menu.limitStats = if (cameraSBean.irSettingBean.editMaxValue != Float.MAX_VALUE) 461 else 460
        menu.alarmStats = if (alarmHigh != null || alarmLow != null) 501 else 500
    }

    /** Asks for a temperature in the shown unit within the camera's range (or up to max); hands it on in °C. */
    private fun temperatureInput(message: Int, celsius: Float, max: Float = TEMP_MAX, onValue: (Float) -> Unit) =
        TipInputDialog.Builder(this)
            .setMessage(message)
            .setUnitStr(UnitTools.showUnit())
            .setNumber(UnitTools.showUnitValue(celsius))
            .setNumberMin(UnitTools.showUnitValue(TEMP_MIN))
            .setNumberMax(UnitTools.showUnitValue(max))
            .setPositiveListener(R.string.app_ok) { onValue(UnitTools.showToCValue(it)) }
            .setCancelListener(R.string.app_cancel)
            .create().apply { show() }

    /** The settings menu's limit: clears the limits that are set, else asks for the highest and the lowest temperature in colour. */
    protected fun limit() {
        // A second press clears limits that are set instead of asking again.
        if (menu.limitStats == 461) return setDefLimit()
        temperatureInput(R.string.camera_limit_high, highest) { high ->
            temperatureInput(R.string.camera_limit_low, lowest, high) { low ->
                CameraLiveDateUtil.getInstance().saveEditMaxMinValue(high, low)
                menu.limitStats = 461
            }
        }
    }

    /** The settings menu's text colour: a list of colours; the one picked colours the temperature texts and is saved. */
    protected fun textColor() {
        val dialog = Dialog(this)
        dialog.setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            TEXT_COLORS.forEach { bean ->
                addView(TextView(context).apply {
                    text = bean.color
                    setTextColor(Color.WHITE)
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                    setBackgroundResource(bean.colorRes)
                    setPadding(48, 24, 48, 24)
                    setOnClickListener {
                        CameraLiveDateUtil.getInstance().saveTextColor(Color.parseColor(bean.color))
                        initMeasure()
                        dialog.dismiss()
                    }
                })
            }
        })
        dialog.show()
    }

    /** The settings menu's alarm: turns it off when on, else asks for a high, then a low alarm temperature (cancel leaves that one off). */
    protected fun alarm() {
        if (alarmHigh != null || alarmLow != null) {
            alarmHigh = null
            alarmLow = null
            // The saved values stay in SharedManager but are ignored while their flags are off.
            SharedManager.setTempAlarmHighOpen(false)
            SharedManager.setTempAlarmLowOpen(false)
            menu.alarmStats = 500
            return
        }
        temperatureInput(R.string.camera_alarm_high, highest) {
            alarmHigh = it
            SharedManager.setTempAlarmHighOpen(true)
            SharedManager.setTempAlarmHighValue(it)
        }.setOnDismissListener {
            temperatureInput(R.string.camera_alarm_low, lowest) {
                alarmLow = it
                SharedManager.setTempAlarmLowOpen(true)
                SharedManager.setTempAlarmLowValue(it)
            }.setOnDismissListener { initMeasure() }
        }
    }

    /** Sends a number to the camera, e.g. the contrast 0..255. */
    fun setImageParams(params: CommonParams.PropImageParams, value: String) {
        // Does nothing until the camera's IRCMD exists.
        ircmd?.setPropImageParams(params, CommonParams.PropImageParamsValue.NumberType(value))
    }

    /** Automatic gain: the camera switches between high and low gain itself. */
    fun autoConfig() {
        iruvc?.auto_gain_switch = true
        CameraLiveDateUtil.getInstance().saveTemperatureConfig(-1)
    }

    fun setRotate(angle: Int) {
        rotateAngle = angle
    }

    /** Applies an angle from the orientation listener or the menu. */
    fun updateRotateAngle(angle: Int) {
        // Runs on the main thread, in a scope cancelled with the activity.
        lifecycleScope.launch { updateRotateAngle(this@BaseThermalActivity, angle) }
    }

    /** Forgets the user's temperature limits, so the palette spans the whole frame again. */
    fun setDefLimit() {
        // This pair is the "no limits" mark that colour() and initMeasure test for.
        CameraLiveDateUtil.getInstance().saveEditMaxMinValue(Float.MAX_VALUE, -Float.MAX_VALUE)
        menu.limitStats = 460
    }

    /** Rebuilds the colour table: the custom palette's colours when it is in use, else the built-in one. */
    fun updateImageAndSeekbarColorList(customPseudoBean: CustomPseudoBean?) {
        val stops = if (customPseudoBean?.useCustomPseudo == true) customPseudoBean.colors.reversedArray()
        else PALETTES.getOrElse(pseudocolorMode - 1) { PALETTES[2] }
        // Entry 0 is the first stop and entry 255 the last.
        lut = IntArray(256) { gradient(stops, it / 255f) }
        // The bar is 1x256 and reversed so the hottest colour is at the top; color_bar may be
        // absent, hence the null-safe call.
        findViewById<ImageView>(R.id.color_bar)?.setImageBitmap(Bitmap.createBitmap(lut.reversedArray(), 1, 256, Bitmap.Config.ARGB_8888))
    }

    /** Shows or hides the colour bar beside the image, saves the choice and highlights the menu item. */
    fun showColorBar(open: Boolean) {
        findViewById<View>(R.id.color_bar_lay).visibility = if (open) View.VISIBLE else View.GONE
        CameraLiveDateUtil.getInstance().saveColorBarStats(open)
        menu.colorBarStats = if (open) 441 else 440
    }

    /** The colour bar's ends: the frame's lowest and highest temperature in the unit shown. */
    private fun showColorBarRange() {
        // One decimal with the unit, e.g. 36.5 and the unit symbol.
        fun text(celsius: Float) = "%.1f%s".format(UnitTools.showUnitValue(celsius), UnitTools.showUnit())
        findViewById<TextView>(R.id.color_bar_max).text = text(highest)
        findViewById<TextView>(R.id.color_bar_min).text = text(lowest)
    }

    /** The settings panel: contrast and DDE show their sliders, the other items do what their names say; [rotate] as the screen turns. */
    protected fun setting(code: Int, orientationListener: OrientationEventListener, rotate: () -> Unit) {
        when (code) {
            // The view is toggled first; its new visibility is then saved and marked in the menu.
            MenuFourAdapter.COLOR -> showColorBar(toggle(R.id.color_bar_lay))
            MenuFourAdapter.ROTATION -> followOrientation(orientationListener)
            MenuFourAdapter.MIRROR -> mirror()
            MenuFourAdapter.LIMIT -> limit()
            MenuFourAdapter.TEXT_COLOR -> textColor()
            MenuFourAdapter.ALARM -> alarm()
            MenuFourAdapter.CONTRAST -> menu.contrastStats = if (toggle(R.id.contrast_lay)) 431 else 430
            MenuFourAdapter.DDE -> menu.ddeStats = if (toggle(R.id.dde_lay)) 421 else 420
            MenuFourAdapter.ROTATE -> rotate()
        }
    }

    /** Turns the following of the phone's orientation off, or on again. */
    fun followOrientation(listener: OrientationEventListener) {
        isFollowOrientation = !isFollowOrientation
        // The listener switches at once; onResume and onPause follow isFollowOrientation.
        if (isFollowOrientation) listener.enable() else listener.disable()
        menu.rotationStats = if (isFollowOrientation) 511 else 510
    }

    /** Mirrors the image left-right through the camera, or back. */
    fun mirror() {
        isMirror = !isMirror
        // Without a camera only the flag changes; the next camera opened with isFirst gets it.
        ircmd?.setPropImageParams(CommonParams.PropImageParams.IMAGE_PROP_SEL_MIRROR_FLIP, mirrorFlip())
        menu.mirrorStats = if (isMirror) 521 else 520
    }

    private fun mirrorFlip() = if (isMirror) CommonParams.PropImageParamsValue.MirrorFlipType.ONLY_MIRROR
        else CommonParams.PropImageParamsValue.MirrorFlipType.NO_MIRROR_FLIP

    /** Turns the visible-light camera preview over the thermal image on or off. */
    fun camera() {
        val preview = findViewById<View>(R.id.cameraPreview)
        val open = preview.visibility != View.VISIBLE
        preview.visibility = if (open) View.VISIBLE else View.GONE
        // Saved alpha 0..100 maps to view alpha 0..1, e.g. 60 gives 0.6.
        preview.alpha = cameraAlpha / 100f
        CameraLiveDateUtil.getInstance().saveCameraPreview(open)
        if (open) CenterGrantedShowTip(this)() else CenterGrantedHideTip(this)()
    }

    /** Saves the last frame as a JPG in the gallery folder, and its .ir file beside it; returns the JPG. */
    fun takePhoto(): File? {
        // Nothing is saved before the first frame arrives.
        val bitmap = frame ?: return null
        // The JPG and the .ir file share this millisecond stamp.
        val name = "IR_${stamp()}"
        val file = File(FileConfig.getGalleryDir(), "$name.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        writeIr(File(FileConfig.getIrGalleryDir(), "$name.ir"))
        CameraShowActiveAction(this)()
        lifecycleScope.launch { refreshMenuAfterDelay() }
        return file
    }

    /**
     * A photo's .ir file: a 1024-byte header, FrameStruct's layout (its first 2 bytes its length), then the camera's
     * frame as it came: the image, then the temperatures.
     */
    private fun writeIr(file: File) {
        val header = ByteArray(1024)
        // The camera fills the 8 bytes only while IRCMD exists.
        val version = ByteArray(8).also { ircmd?.getDeviceInfo(CommonParams.DeviceInfoType.DEV_INFO_FW_BUILD_VERSION_INFO, it) }
        FrameStruct().apply {
            struct.len = header.size
            struct.name = "TC001"
            struct.ver = String(version)
            // Width and height are the sensor image's, before rotation; rotate is stored
            // separately.
            struct.width = syncimage.bitmap!!.width
            struct.height = syncimage.bitmap!!.height
            struct.rotate = rotateAngle
            struct.pseudo = pseudocolorMode
            struct.customPseudoBean = customPseudoBean
        }.structCode(header)
        // Both references are taken together under the lock so they belong to one frame.
        val (image, temperature) = synchronized(syncimage.viewLock) { syncimage.imageData to syncimage.temperatureData }
        file.writeBytes(header + image!! + temperature!!)
    }

    /** Starts recording, or stops it; the timer shows the elapsed time and stops at videoMaxTime. */
    fun video() {
        // Main dispatcher, because the views below are touched.
        lifecycleScope.launch(Dispatchers.Main) {
            if (!isVideo) {
                videoRecord = VideoRecorder(File(FileConfig.getGalleryDir(), "IR_${stamp()}.mp4"), cameraSBean.openAudioRecord)
                isVideo = true
                findViewById<MenuSecondView>(R.id.thermal_recycler).showVideoActive()
                findViewById<TextView>(R.id.pop_time_text).visibility = View.VISIBLE
                // Read once, so changing videoMaxTime later does not affect a running recording.
                val time = videoMaxTime
                // The timer runs on IO in its own job so videoTimeClose can cancel it.
                videoTimeJob = lifecycleScope.launch(Dispatchers.IO) {
                    videoTimer(this, time)
                }
            } else {
                isVideo = false
                videoRecord?.stopRecord()
                videoTimeClose()
                findViewById<MenuSecondView>(R.id.thermal_recycler).updateCameraModel()
                refreshMenuAfterDelay()
            }
        }
    }

    /** Sends the saved auto shutter setting to a newly opened camera (the 3D screen has its own). */
    open fun applySavedAutoShutter() = ConfigParamAutoShutter(this)()

    /** Shows the recording time each second and stops the video at its last second (the 3D screen has its own). */
    open suspend fun videoTimer(scope: CoroutineScope, time: Int) =
        flow { emitVideoTimes(time) }.collect(VideoTimeCollector(scope, time, this))

    /** Stops the video timer and hides its time. */
    fun videoTimeClose() {
        videoTimeJob?.cancel()
        videoTimeJob = null
        findViewById<TextView>(R.id.pop_time_text).visibility = View.GONE
    }

    override fun onDestroy() {
        // A running recording is stopped before the camera and the frame thread go away.
        if (isVideo) videoRecord?.stopRecord()
        frameThread?.interrupt()
        iruvc?.stopPreview()
        iruvc?.unregisterUSB()
        tone?.release()
        super.onDestroy()
    }

    private fun stamp() = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(Date())

    /**
     * Lazy, so it is looked up only after the screen has set its layout.
     */
    protected val menu by lazy { findViewById<MenuSecondView>(R.id.thermal_recycler) }

    /**
     * The image sliders (contrast, DDE, alpha) and the camera panel's items; a tap on an item goes to the screen's [itemListener].
     * The colour bar as saved, and the rotation item on, as the screen follows the phone's orientation. The measuring menu
     * marks on the temperature view (code 4 clears it), which takes the saved text colour, limits and alarm.
     */
    protected fun initCameraPanel(itemListener: (CameraItemAdapter) -> (Int, CameraItemBean) -> Unit) {
        menu.fencelistener = { code ->
            findViewById<TemperatureView>(R.id.temperatureView).apply { if (code == 4) clear() else setTemperatureRegionMode(code) }
        }
        initMeasure()
        showColorBar(cameraSBean.irSettingBean.openColorBar)
        menu.rotationStats = 511
        // Contrast 0..255 shows as a percentage, e.g. 128 / 2.56 = 50%.
        seek(R.id.contrast_seek, R.id.contrast_value, (contrastConfig / 2.56f).roundToInt()) { ContrastSeekListener(it, this, IntArray(1)) }
        // DDE level 0..4 shows as a percentage, e.g. 2 * 100 / 4 = 50%.
        seek(R.id.dde_seek, R.id.dde_value, ddeConfig * 100 / levelMax) {
            DdeSeekListener(it, findViewById<CommSeekBar>(R.id.dde_seek), this)
        }
        seek(R.id.alpha_seek, R.id.alpha_value, cameraAlpha) { CameraAlphaSeekListener(it, this) }
        val delay = cameraSBean.delayTime
        // The second argument, 0..4, is the item's code handed to itemListener.
        val cameraItemAdapter = CameraItemAdapter(listOf(
            CameraItemBean(getString(R.string.camera_delay), 0, delay, delay != 0),
            CameraItemBean(getString(R.string.camera_auto_shutter), 1, isSel = CameraLiveDateUtil.getInstance().autoShutter),
            CameraItemBean(getString(R.string.app_Manual_Shutter), 2),
            CameraItemBean(getString(R.string.camera_audio), 3, isSel = cameraSBean.openAudioRecord),
            CameraItemBean(getString(R.string.camera_setting), 4),
        ))
        cameraItemAdapter.listener = itemListener(cameraItemAdapter)
        findViewById<RecyclerView>(R.id.camera_item_recycler).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = cameraItemAdapter
        }
    }

    /** The capture button: a photo (after the delay, if one is set), or start/stop a video. */
    protected fun shoot() {
        // Any camera state other than 0 means video mode.
        if (menu.cameraStats != 0) {
            video()
            return
        }
        val timeDown = findViewById<TimeDownView>(R.id.time_down_view)
        // A press during a running countdown is ignored.
        if (timeDown.isRunning) return
        if (cameraSBean.delayTime > 0) {
            menu.showDelayActive()
            timeDown.downSecond(cameraSBean.delayTime) { takePhoto() }
        } else {
            takePhoto()
        }
    }

    private fun seek(seekId: Int, valueId: Int, progress: Int, listener: (TextView) -> SeekBar.OnSeekBarChangeListener) {
        val value = findViewById<TextView>(valueId)
        value.text = "$progress%"
        findViewById<SeekBar>(seekId).apply {
            this.progress = progress
            setOnSeekBarChangeListener(listener(value))
        }
    }

    /** Shows or hides a view; true when it is now shown. */
    protected fun toggle(id: Int): Boolean {
        val view = findViewById<View>(id)
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        return view.visibility == View.VISIBLE
    }

    companion object {
        /** The camera's measuring range in °C, the bounds of the limit and alarm inputs. */
        const val TEMP_MIN = -20f
        const val TEMP_MAX = 550f

        /** The text colours the user can pick. */
        val TEXT_COLORS = listOf(
            ColorSelectBean(R.color.white, "#FFFFFF", 0),
            ColorSelectBean(R.color.black, "#000000", 1),
            ColorSelectBean(R.color.camera_text_red, "#FF0000", 2),
            ColorSelectBean(R.color.camera_text_yellow, "#FFFF00", 3),
            ColorSelectBean(R.color.camera_text_green, "#00FF00", 4),
            ColorSelectBean(R.color.camera_text_blue, "#0000FF", 5),
        )

        /** The built-in palettes 1..5 as the menu shows them, coolest colour first: blue-red, black-white-red, rainbow, red hot, blue-yellow. */
        val PALETTES = arrayOf(
            intArrayOf(Color.BLUE, Color.RED),
            intArrayOf(Color.BLACK, Color.WHITE, Color.RED),
            intArrayOf(Color.BLUE, Color.GREEN, Color.RED),
            intArrayOf(Color.BLACK, Color.RED),
            intArrayOf(Color.BLUE, Color.YELLOW),
        )

        /** The colour at f (0..1) along evenly spaced stops. */
        fun gradient(stops: IntArray, f: Float): Int {
            val x = f * (stops.size - 1)
            // At f = 1, x equals the last index; the cap keeps i + 1 in range, e.g. 3 stops give i
            // = 1, t = 1, the last colour.
            val i = x.toInt().coerceAtMost(stops.size - 2)
            val t = x - i
            // Each channel is mixed linearly; stop alpha is dropped and Color.rgb returns an
            // opaque colour.
            fun mix(shift: Int) = (((stops[i] shr shift) and 0xff) * (1 - t) + ((stops[i + 1] shr shift) and 0xff) * t).toInt()
            return Color.rgb(mix(16), mix(8), mix(0))
        }
    }
}
