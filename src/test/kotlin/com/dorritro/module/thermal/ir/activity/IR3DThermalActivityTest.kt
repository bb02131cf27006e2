package com.dorritro.module.thermal.ir.activity

import com.dorritro.waitUntil
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dalvitro.usbir.camera.SimulatedCamera
import com.gartelor.iruvc.utils.CommonUtils
import com.gartelor.iruvc.utils.DeviceType
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.lib.ui.adapter.MenuFourAdapter
import com.dorritro.module.thermal.ir.R
import com.dorritro.tc001.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import phone.PhoneApp
import java.time.Duration

/** The 3D view from the main page: live frames from the simulated camera into the renderer's mesh. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class IR3DThermalActivityTest {
    @After
    fun unplug() = SimulatedCamera.detach()

    private fun waitFor(what: () -> Boolean) = waitUntil(15_000, 50, condition = what)

    /** Model built from a frame after [since]: returns (z of the first vertex, z of the last, colour of the highest). */
    private fun model(a: IR3DThermalActivity, since: Long): Triple<Float, Float, FloatArray> {
        // Any build after since will do; the next line still skips one that may have begun before
        // the change.
        waitFor { a.updateTime3D > since }
        val next = a.updateTime3D // a build begun before the change may end after it: take the one after
        waitFor { a.updateTime3D > next }
        val v = a.irRender!!.cubeVerticesBuffer
        // Vertices are x, y, z triples, so the vertex count is capacity / 3; top is the index of
        // the highest z.
        val top = (0 until v.capacity() / 3).maxBy { v[it * 3 + 2] }
        val c = a.irRender!!.cubeColorsBuffer
        // Colours are RGBA, four floats per vertex, so the highest vertex's colour starts at top *
        // 4; v[2] and the last float are the z of the first and last vertex.
        return Triple(v[2], v[v.capacity() - 1], floatArrayOf(c[top * 4], c[top * 4 + 1], c[top * 4 + 2]))
    }

    @Test
    fun mainOpens3DViewAndItsControlsChangeTheModel() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(com.dorritro.tc001.R.id.main_3d).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val a = Robolectric.buildActivity(IR3DThermalActivity::class.java, intent).setup().get()
        val menu = a.findViewById<MenuSecondView>(R.id.thermal_recycler)
        menu.colorListener!!(2, 3)
        // Attached after the palette is set, so the first frames already use it.
        SimulatedCamera.attach()

        // upright: the scene's top rows are the coolest; the iron palette (3) shows the hottest red
        var (first, last, hot) = model(a, 0)
        assertTrue(first < last)
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), hot, 0f)

        menu.colorListener!!(4, 5)
        // since is the current build time, so the model is built with palette 5.
        hot = model(a, a.updateTime3D).third
        assertArrayEquals(floatArrayOf(1f, 1f, 0f), hot, 0f)
        assertEquals(5, a.pseudocolorMode)

        a.findViewById<View>(R.id.view_top).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(0f, a.irRender!!.myRotateX, 0f)
        assertEquals(180f, a.irRender!!.myRotateZ, 0f)

        // the rotate item turns the model upside down
        menu.settingListener!!(MenuFourAdapter.ROTATE)
        // The rotate item sets the angle to 90.
        waitFor { a.rotateAngle == 90 }
        val turned = model(a, a.updateTime3D)
        // Turned, the first vertex is higher than the last: the reverse of the upright model.
        assertTrue(turned.first > turned.second)
    }

    /** The saved auto shutter reaches a newly plugged camera; a gain already set is not sent again; the video stops at its last second. */
    @Test
    fun cameraControlsReachTheCamera() {
        // Saved before the camera is plugged in, so the value is applied on attach.
        CameraLiveDateUtil.getInstance().saveAutoShutter(false)
        val a = Robolectric.buildActivity(IR3DThermalActivity::class.java).setup().get()
        SimulatedCamera.attach()
        waitFor { a.ircmd != null && !a.isFirst }
        assertFalse(SimulatedCamera.autoShutter)
        CameraLiveDateUtil.getInstance().saveAutoShutter(true)

        val menu = a.findViewById<MenuSecondView>(R.id.thermal_recycler)
        menu.temperatureListener!!(0)
        waitFor { a.gainSelChar == 0 }
        assertEquals(0, SimulatedCamera.gainSel)
        // Virtual time for the gain change to finish before the next switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // -1 turns auto gain on.
        menu.temperatureListener!!(-1)
        assertTrue(a.iruvc!!.auto_gain_switch)
        menu.temperatureListener!!(0) // low gain is recorded already: auto gain stays on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(a.iruvc!!.auto_gain_switch)

        // With a 2 s limit, recording stops on its own after the timer shows 00:01.
        a.videoMaxTime = 2
        menu.cameraStats = 1
        menu.cameraListener!!(1002)
        waitFor { a.isVideo }
        waitFor { a.findViewById<TextView>(R.id.pop_time_text).text == "00:01" }
        waitFor { !a.isVideo }
    }

    /** The camera SDK's part numbers and YUV palette tables. */
    @Test
    fun sdkReadsShortPartNumbersAndBrightPalettes() {
        // part numbers that end before the serial number
        CommonUtils.getPNInfo(DeviceType.TC1_A, "TC001A0256035HWR")
        // Nothing is asserted: these pass if parsing the short part numbers does not throw.
        CommonUtils.getPNInfo(DeviceType.WN_640, "WN00640250100HWRSA")
        // white: Y 255, Cb and Cr 128
        assertArrayEquals(intArrayOf(255, 128, 128), CommonUtils.convertYUVPseudocolorData(byteArrayOf(-1, -1, -1))[0])
    }
}
