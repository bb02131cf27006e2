/*
 * Robolectric tests that start IRThermalActivity from MainActivity's camera button while
 * SimulatedCamera is attached. Each test changes a setting through the menu's listeners, the seek
 * bars, the item row or the number dialogs. It then checks the effect on SimulatedCamera, on the
 * frame the page draws, on the settings held by CameraLiveDateUtil, or on the views. Frames arrive
 * asynchronously, so checks poll through until. Delayed main-thread work is moved on by idling the
 * main looper for a set time.
 */
package com.dorritro.module.thermal.ir.activity

import com.dorritro.waitUntil
import android.Manifest
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvitro.usbir.camera.SimulatedCamera
import com.dalvitro.usbir.view.TemperatureView
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.lib.ui.adapter.MenuFourAdapter
import com.dorritro.module.thermal.ir.R
import com.dorritro.tc001.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSeekBar
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToneGenerator
import phone.PhoneApp
import java.io.File
import java.time.Duration

/** The camera screen's jobs, opened from the main page's camera button with the camera stand-in plugged in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class IRThermalActivityTest {
    /**
     * The page under test, set by open() before every test and read directly for its frame, angle,
     * gain and recording fields.
     */
    private lateinit var a: IRThermalActivity
    private val menu get() = a.findViewById<MenuSecondView>(R.id.thermal_recycler)
    /**
     * Resolved again on each use. The tests read its listeners to tell whether the page is
     * following the phone's tilt.
     */
    private val sensors get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))

    @Before
    fun open() {
        // Registered before the page starts, so that the page can subscribe to it; the rotation
        // test relies on that subscription.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)) // the phone's tilt
        SimulatedCamera.attach()
        // The page is not built directly: the camera button's click records an intent, and that
        // intent starts the page exactly as the main screen sends it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(com.dorritro.tc001.R.id.main_camera).performClick()
        val intent = shadowOf(main).nextStartedActivity
        a = Robolectric.buildActivity(IRThermalActivity::class.java, intent).setup().get()
        // The page is only usable once the first converted frame exists. Every test reads a.frame,
        // so waiting here keeps them from seeing null.
        until { a.frame != null }
    }

    @After
    fun unplug() = SimulatedCamera.detach()

    /**
     * Polls cond for up to 10 000 ms and fails if it never becomes true.
     */
    private fun until(cond: () -> Boolean) = waitUntil(10_000, condition = cond)

    /**
     * Moves a seek bar the way a finger would end a drag.
     */
    private fun release(seek: Int, progress: Int) {
        val bar = a.findViewById<SeekBar>(seek)
        // Setting progress from code does not fire onStopTrackingTouch. The page's reaction that
        // the tests check follows that callback, so it is invoked through ShadowSeekBar.
        bar.progress = progress
        (org.robolectric.shadow.api.Shadow.extract(bar) as ShadowSeekBar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    private fun tapItem(type: Int) {
        val recycler = a.findViewById<RecyclerView>(R.id.camera_item_recycler)
        // Robolectric runs no layout pass on its own. Measuring and laying out in a
        // 2000-pixel-wide box binds the holders, so findViewHolderForAdapterPosition can find
        // them.
        recycler.measure(0, 0); recycler.layout(0, 0, 2000, 200)
        // type is used directly as the adapter position; the !! fails the test if that row was not
        // bound.
        recycler.findViewHolderForAdapterPosition(type)!!.itemView.performClick()
    }

    /** Types into the latest number dialog and confirms (or cancels, for null). */
    private fun input(text: String?) {
        // Several prompts come in a row, so each call works on whichever dialog was shown last.
        // The idle after the click lets the next prompt appear before the following call.
        val dialog = ShadowDialog.getLatestDialog()
        if (text != null) dialog.findViewById<EditText>(R.id.dialog_tip_input_edit).setText(text)
        dialog.findViewById<View>(if (text != null) R.id.dialog_tip_input_success_btn else R.id.dialog_tip_input_cancel_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counting files before and after an action shows how many were added. The !! fails if the
     * gallery directory does not exist.
     */
    private fun gallery(ext: String) = File(FileConfig.getGalleryDir()).listFiles()!!.filter { it.name.endsWith(ext) }

    @Test
    fun liveViewShowsTheCameraFramesTurnedUpright() {
        assertEquals(192, a.frame!!.width) // 256 x 192 sensor turned 270 degrees
        assertTrue(BaseApplication.getInstance().isConnected)
    }

    @Test
    fun paletteColoursTheFrameAndIsSaved() {
        // Switches to frames that are not rotated, so pixel positions below match the sensor's 256
        // × 192 layout.
        menu.settingListener!!(2) // unturned frames, which legacy graphics can read back
        menu.colorListener!!(3, 4) // red hot: black to red
        // (128, 96) is the middle of a 256 × 192 frame. Red above zero with no green or blue is
        // what the red-hot palette gives a warm pixel.
        until { a.frame!!.getPixel(128, 96).let { Color.red(it) > 0 && Color.green(it) == 0 && Color.blue(it) == 0 } }
        assertEquals(4, CameraLiveDateUtil.getInstance().cameraSBeanData.irSettingBean.pseudoColorMode)
    }

    @Test
    fun contrastDdeAndAlphaReachTheCamera() {
        release(R.id.contrast_seek, 100)
        assertEquals(255, SimulatedCamera.contrast) // 100 % * 2.56, capped
        // 50 × 2.56 = 128 exactly, so no cap or rounding is involved here.
        release(R.id.contrast_seek, 50)
        assertEquals(128, SimulatedCamera.contrast)
        release(R.id.dde_seek, 60)
        assertEquals(2, SimulatedCamera.dde) // 60 % of 4 levels, truncated
        // Alpha progress 40 becomes view alpha 0.4 on the preview and is stored as 40.
        release(R.id.alpha_seek, 40)
        assertEquals(0.4f, a.findViewById<android.view.View>(R.id.cameraPreview).alpha, 0.001f)
        assertEquals(40, CameraLiveDateUtil.getInstance().cameraSBeanData.irSettingBean.alpha)
    }

    @Test
    fun rotationByMenuAndByTurningThePhone() {
        menu.settingListener!!(2)
        // Width 256 confirms the unrotated frames are in effect before the orientation is changed.
        until { a.frame!!.width == 256 }
        // A listener created by the test gets an orientation of 180 degrees. The page is expected
        // to answer with angle 90 and reverse portrait.
        IRThermalOrientationListener(a).onOrientationChanged(180)
        assertEquals(90, a.rotateAngle)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, a.requestedOrientation)
        // While the page follows the phone, the rotation state reads 511 and an accelerometer
        // listener is registered. After the ROTATION item it reads 510 and none is left.
        assertEquals(511, menu.rotationStats)
        assertTrue(sensors.listeners.isNotEmpty())
        menu.settingListener!!(MenuFourAdapter.ROTATION) // stop following the phone
        assertTrue(sensors.listeners.isEmpty())
        assertEquals(510, menu.rotationStats)
    }

    @Test
    fun colourBarShowsTheFrameRangeAndItsItemHidesItForTheNextStart() {
        val bar = a.findViewById<View>(R.id.color_bar_lay)
        // Polls until the bar's maximum label shows the frame range SimulatedCamera produces, 20.0
        // to 36.0 °C.
        until { a.findViewById<TextView>(R.id.color_bar_max).text == "36.0°C" }
        assertEquals("20.0°C", a.findViewById<TextView>(R.id.color_bar_min).text)
        assertTrue(bar.isShown)
        menu.settingListener!!(MenuFourAdapter.COLOR)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(440, menu.colorBarStats)
        // A second page, started without the main screen's intent, still hides the bar. This shows
        // the COLOR choice was stored, not only applied to the current view.
        val next = Robolectric.buildActivity(IRThermalActivity::class.java).setup().get()
        assertEquals(View.GONE, next.findViewById<View>(R.id.color_bar_lay).visibility)
    }

    @Test
    fun mirrorReachesTheCameraAndItsIconFollowsIt() {
        // Opens the submenu whose rows are held by four_recycler; the mirror row sits at adapter
        // position MIRROR - 1.
        menu.selectPosition(4)
        val list = menu.findViewById<RecyclerView>(com.dorritro.lib.ui.R.id.four_recycler)
        // Laid out again on every call, because a click rebinds the row and the old holder's views
        // may no longer show the current state.
        fun mirrorRow(): View {
            list.measure(0, 0); list.layout(0, 0, 4000, 200)
            return list.findViewHolderForAdapterPosition(MenuFourAdapter.MIRROR - 1)!!.itemView
        }
        fun tapMirror(): View {
            mirrorRow().performClick()
            return mirrorRow()
        }
        // The first tap turns mirroring on: the icon lights, the camera mirrors and the state
        // reads 521.
        assertTrue(tapMirror().findViewById<View>(com.dorritro.lib.ui.R.id.item_menu_img).isActivated)
        assertTrue(SimulatedCamera.mirror)
        assertEquals(521, menu.mirrorStats)
        val off = tapMirror()
        assertFalse(SimulatedCamera.mirror)
        assertTrue(off.isActivated) // still the selected item, with its icon unlit
        assertFalse(off.findViewById<View>(com.dorritro.lib.ui.R.id.item_menu_img).isActivated)
    }

    @Test
    fun gainLowHighAndAuto() {
        menu.temperatureListener!!(0)
        // Gain 0 must reach both the camera and the page's own gainSelChar before the next switch.
        until { SimulatedCamera.gainSel == 0 && a.gainSelChar == 0 }
        // Moves the main looper clock on by 4 s, so that work the previous gain switch posted with
        // a delay has run before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        menu.temperatureListener!!(1)
        until { SimulatedCamera.gainSel == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // -1 asks for automatic gain, which shows in iruvc's auto_gain_switch rather than in
        // gainSel.
        menu.temperatureListener!!(-1)
        until { a.iruvc!!.auto_gain_switch }
    }

    @Test
    fun shutterManualAndAuto() {
        val shots = SimulatedCamera.shutterCount
        // Row 2 takes one manual shutter shot; row 1 toggles automatic shutter, so its result is
        // compared with the value read before the tap.
        tapItem(2)
        assertEquals(shots + 1, SimulatedCamera.shutterCount)
        val auto = SimulatedCamera.autoShutter
        tapItem(1)
        assertEquals(!auto, SimulatedCamera.autoShutter)
    }

    @Test
    fun photoAfterTheDelayLandsInTheGallery() {
        val before = gallery(".jpg").size
        // Row 0 steps the photo delay; from the starting value 0 it becomes 3 s.
        tapItem(0) // delay 0 -> 3 s
        assertEquals(3, a.cameraSBean.delayTime)
        // At 2 s no photo exists yet, and at 3.5 s one has been added. So the shot waits for the 3
        // s delay.
        menu.cameraListener!!(1002)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(before, gallery(".jpg").size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(before + 1, gallery(".jpg").size)
    }

    @Test
    fun videoWithSoundStopsAtItsTimer() {
        // Granted before the audio row is tapped, so that the recording can capture sound.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tapItem(3)
        assertTrue(a.cameraSBean.openAudioRecord)
        // With cameraStats at 1, the same 1002 call starts a video (isVideo) instead of a photo. A
        // 2 s maximum makes the recording stop on its own.
        menu.cameraStats = 1
        a.videoMaxTime = 2
        menu.cameraListener!!(1002)
        until { a.isVideo }
        assertTrue(a.videoRecord!!.audioState)
        until { !a.isVideo }
        // The newest .mp4 is the one just written.
        val video = gallery(".mp4").maxByOrNull { it.lastModified() }!!
        // An MP4 file's first box type, "ftyp", sits at bytes 4 to 7. A "moov" box elsewhere shows
        // the file also holds its movie header.
        assertEquals("ftyp", String(video.readBytes(), 4, 4))
        assertTrue(String(video.readBytes(), Charsets.ISO_8859_1).contains("moov"))
    }

    @Test
    fun resetFromTheCameraSettingsPageRestoresTheDefaults() {
        // Palette, rotation and gain are moved away from their defaults first, so that a reset has
        // something visible to undo.
        a.pseudocolorMode = 5
        a.setRotate(0)
        menu.temperatureListener!!(0)
        until { SimulatedCamera.gainSel == 0 }
        tapItem(4)
        // The settings page is started from the intent that row 4 recorded on the camera page.
        val settings = Robolectric.buildActivity(IRCameraSettingActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        settings.findViewById<android.view.View>(R.id.camera_setting_reset).performClick()
        assertTrue(settings.isFinishing)
        // Expected defaults after the reset: palette 3, angle 270.
        until { a.pseudocolorMode == 3 && a.rotateAngle == 270 }
        // Also waits until the camera reports gain 1, ircmd is present and isFirst is false,
        // before the auto-gain flag is checked.
        until { SimulatedCamera.gainSel == 1 && a.ircmd != null && !a.isFirst }
        assertFalse(a.iruvc!!.auto_gain_switch)
    }

    @Test
    fun measuresTheCentreThenPointLineAndAreaUntilCleared() {
        val view = a.findViewById<TemperatureView>(R.id.temperatureView)
        // TemperatureView publishes its readings in contentDescription. At first only the centre
        // reading appears, with one decimal.
        until { view.contentDescription?.matches(Regex("Centre \\d+\\.\\d°C")) == true }
        // Modes 1 to 3 each add one measurement when the view is clicked: a point, a line and an
        // area. All three then appear in that order.
        for (mode in 1..3) {
            menu.fencelistener!!(mode)
            view.performClick()
        }
        assertTrue(view.contentDescription.matches(Regex("Point [\\d.]+°C; Line max [\\d.]+°C min [\\d.]+°C; Area max [\\d.]+°C min [\\d.]+°C")))
        // Mode 4 removes every measurement, which leaves an empty description.
        menu.fencelistener!!(4)
        assertEquals("", view.contentDescription)
    }

    @Test
    fun textColourIsPickedAndSaved() {
        menu.settingListener!!(6)
        // The first child of the dialog's content root holds one view per colour; child 2 is red.
        val colours = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        colours.getChildAt(2).performClick() // #FF0000
        assertEquals(Color.RED, CameraLiveDateUtil.getInstance().getTextColor())
        assertEquals(491, menu.textColorStats)
    }

    @Test
    fun limitLeavesTheCoolBackgroundGreyAndRefusesBadValues() {
        menu.settingListener!!(2) // unturned frames, which legacy graphics can read back
        // Palette 1 has no grey, so a grey pixel can only come from the limit.
        a.pseudocolorMode = 1 // blue-red: no colour of it is grey
        menu.settingListener!!(5)
        // An empty value and 600 are both refused, and the prompt stays open. 35 and then 30
        // answer the two prompts that follow.
        input("")
        input("600")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        input("35")
        input("30")
        assertEquals(461, menu.limitStats)
        // Pixel (0, 0) is background below the limit. It turns grey, meaning equal red, green and
        // blue, once the limit is drawn.
        until { a.frame!!.getPixel(0, 0).let { Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it) } }
        // Choosing item 5 again turns the limit off, and the state goes from 461 to 460.
        menu.settingListener!!(5)
        assertEquals(460, menu.limitStats)
    }

    @Test
    fun alarmMarksAndRingsWhileTheWarmSpotIsOverIt() {
        // The ringtone switch is turned on first; without it, no tone would be expected when the
        // alarm fires.
        SharedManager.setTempAlarmRingtoneOpen(true)
        val mark = a.findViewById<View>(R.id.thermal_alarm)
        menu.settingListener!!(7)
        // A high alarm at 30 °C is set and the low alarm prompt is cancelled. The frame's warm
        // spot is above 30, so the mark appears.
        input("30")
        input(null) // no low alarm
        until { mark.visibility == View.VISIBLE }
        assertEquals(501, menu.alarmStats)
        assertTrue(ShadowToneGenerator.getPlayedTones().isNotEmpty())
        // The first call turns the alarm off; the second sets it again with 80 °C, above anything
        // in the frame.
        menu.settingListener!!(7) // off
        menu.settingListener!!(7)
        input("80")
        input(null)
        // Waits for two frames newer than the one current at each step, compared by reference. The
        // mark is then judged against the 80 °C alarm and not a frame from before it.
        repeat(2) { a.frame.let { f -> until { a.frame !== f } } }
        assertEquals(View.GONE, mark.visibility)
    }
}
