/*
 * Robolectric tests of the device pages reached through ARouter routes: model settings, shutter
 * correction and firmware upgrade. They run under the PhoneApp shadow, with SimulatedCamera as the
 * device and PhoneApp.server as the backend. open navigates from the application, and started
 * builds whatever activity was last started, keeping its controller in pages so that close can run
 * the rest of its lifecycle. input and confirm act on the latest shown dialog. Each test starts
 * from an empty ModelBean, and the camera is detached after each test.
 */
package com.dorritro.module.thermal.ir

import com.dorritro.waitUntil
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvitro.usbir.camera.SimulatedCamera
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.widget.dialog.TipProgressDialog
import com.dorritro.module.thermal.ir.bean.ModelBean
import com.dorritro.module.thermal.ir.repository.ConfigRepository
import com.dorritro.module.thermal.ir.viewmodel.IRConfigViewModel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import phone.PhoneApp
import server.StandInServer
import server.firmwareZip
import server.publishFirmware
import java.time.Duration

/** The device pages that settings opens, each reached by its route as the app starts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class DevicePagesTest {
    /**
     * Robolectric gives each test class instance a new application.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** blankj's SPUtils keeps the preferences of the previous test's app: start from no models. */
    @Before
    fun freshModels() = ConfigRepository().update(ModelBean())

    /**
     * Idling after detach lets the detach callbacks run before the next test.
     */
    @After
    fun unplug() {
        SimulatedCamera.detach()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitFor(what: () -> Boolean) = waitUntil(20_000, 20, condition = what)

    /**
     * Keyed by the Activity instance, which close removes again, so a closed page cannot be closed
     * twice.
     */
    private val pages = HashMap<Activity, ActivityController<Activity>>()

    private fun started(from: Any): Activity {
        // An activity started from another page is recorded on that page's shadow, not on the
        // application's.
        val intent = if (from is Activity) shadowOf(from).nextStartedActivity else shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        return controller.get().also { pages[it] = controller }
    }

    /** Leaves a page as the back key does. */
    private fun close(page: Activity) = pages.remove(page)!!.pause().stop().destroy()

    /**
     * Navigating with the application as context records the intent on the application's shadow,
     * which started(app) then reads.
     */
    private fun open(route: String): Activity {
        ARouter.getInstance().build(route).navigation(app)
        return started(app)
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types into the open input dialog and confirms; returns whether the dialog took the value. */
    private fun input(value: String): Boolean {
        // Always the most recently shown dialog, so this must run right after the tap that opened
        // it.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_tip_input_edit).setText(value)
        dialog.findViewById<View>(R.id.dialog_tip_input_success_btn).performClick()
        // A rejected value leaves the dialog open: 1.5 returns false at the first tap, and 0.9
        // then closes it.
        return !dialog.isShowing
    }

    /**
     * Presses the confirm button of the latest tip dialog.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_tip_success_btn).performClick()

    @Test
    fun modelsAreEditedAddedSelectedAndDeleted() {
        var page = open("/ir/setting")
        // The default emissivity is shown with two decimals, so the accepted 0.9 appears as
        // "0.90".
        waitFor { page.text(R.id.ir_config_default_radiation_value) == "0.95" }
        page.tap(R.id.ir_config_default_radiation_value)
        assertFalse(input("1.5"))
        assertTrue(input("0.9"))
        waitFor { page.text(R.id.ir_config_default_radiation_value) == "0.90" }

        page.tap(R.id.ir_config_myself_add)
        confirm()
        // A lambda, because page is reassigned after the restart and the list must be read from
        // the current page.
        val rows = { page.findViewById<RecyclerView>(R.id.ir_config_myself_recycler) }
        waitFor { rows().childCount == 1 }
        // Checking a custom model unchecks the default model.
        rows().getChildAt(0).findViewById<View>(R.id.item_model_myself_check).performClick()
        waitFor { !page.findViewById<CheckBox>(R.id.item_model_default_check).isChecked }
        rows().getChildAt(0).findViewById<View>(R.id.item_model_myself_distance_value).performClick()
        assertTrue(input("2"))
        // The distance is checked in ConfigRepository, where it must be stored as 2f.
        waitFor { ConfigRepository().read().myselfModel[0].distance == 2f }

        // a restart reads the same models: the custom one stays in use
        close(page)
        // The reopened page reads its models back from ConfigRepository.
        page = open("/ir/setting")
        waitFor { rows().childCount == 1 }
        assertTrue(rows().getChildAt(0).findViewById<CheckBox>(R.id.item_model_myself_check).isChecked)
        assertEquals("0.90", page.text(R.id.ir_config_default_radiation_value))

        // deleting the model in use hands the use back to the default model
        rows().getChildAt(0).findViewById<View>(R.id.item_model_myself_delete).performClick()
        // Confirms the delete dialog opened by the row's delete button.
        confirm()
        waitFor { rows().childCount == 0 && page.findViewById<CheckBox>(R.id.item_model_default_check).isChecked }
        assertTrue(ConfigRepository().read().defaultModel.use)
    }

    @Test
    fun newModelsTakeTheNextIdAndOnlyDeletingTheOneInUseSelectsTheDefault() {
        // Drives the view model directly, and each change is read back from ConfigRepository.
        val models = IRConfigViewModel()
        val ids = { ConfigRepository().read().myselfModel.map { it.id } }
        // Three adds produce ids 1, 2 and 3.
        for (n in 1..3) {
            models.addConfig()
            waitFor { ids().size == n }
        }
        // The argument is an id: the model with id 3 is the last one, and it becomes the one in
        // use.
        models.checkConfig(3)
        waitFor { ConfigRepository().read().myselfModel.last().use }
        // Deleting id 2, which is not in use, leaves [1, 3] and leaves the default model
        // unselected.
        models.deleteConfig(2)
        waitFor { ids() == listOf(1, 3) }
        assertFalse(ConfigRepository().read().defaultModel.use)
        // The new model gets id 4, not the list size plus one (which would be 3 and clash with the
        // existing id 3).
        models.addConfig()
        waitFor { ids() == listOf(1, 3, 4) }
        // Deleting id 3, the model in use, hands the use back to the default model.
        models.deleteConfig(3)
        waitFor { ConfigRepository().read().defaultModel.use }
        assertEquals(listOf(1, 4), ids())
    }

    @Test
    fun correctionRunsTheShutterCorrectionAndClosesBothPages() {
        SimulatedCamera.attach()
        // The first page opens the second, so started(first) reads that page's shadow.
        val first = open("/ir/correction")
        first.tap(R.id.tv_correction)
        val second = started(first)
        // The shutter count is recorded before starting, so exactly one correction is expected.
        val before = SimulatedCamera.shutterCount
        // Lets the second page finish setting up before its button is tapped.
        idle()
        second.tap(R.id.tv_correction_start)
        waitFor { second.isFinishing }
        assertEquals(before + 1, SimulatedCamera.shutterCount)
        // Finishing the second page also finishes the page that opened it.
        assertTrue(first.isFinishing)
    }

    @Test
    fun firmwareIsCheckedDownloadedAndFlashedAndAWrongSizeIsRefused() {
        // A valid token is set so that the update check runs as a signed-in account.
        val server = PhoneApp.server!!
        val account = StandInServer.Account(server.nextId(), "ann@example.com", "secret1").also { server.accounts[it.email] = it }
        SharedManager.setToken(server.newToken(account))
        SimulatedCamera.attach()
        // Kept to show that the refused flash leaves the module's image unchanged.
        val firmware = SimulatedCamera.firmware
        // a newer package whose image is not the module's size
        server.publishFirmware("TC001A11000001", "TC001-IR", "V3.03.00", firmwareZip("TC001-IR", "V3.03.00", 1000))
        var page = upgrade("3.03.00")
        // Refusing the image re-enables the button and shows the update error text.
        waitFor { page.findViewById<View>(R.id.bluetooth_update_btn).isEnabled }
        assertEquals(page.getString(R.string.setting_firmware_update_updating_error), page.text(R.id.bluetooth_update_btn))
        assertTrue(firmware.contentEquals(SimulatedCamera.firmware))
        // No progress dialog may be left showing after the refusal.
        assertFalse(ShadowDialog.getShownDialogs().any { it is TipProgressDialog && it.isShowing })

        // With the 3.03.00 files gone, the next check is expected to offer 3.02.00.
        server.files.keys.removeIf { it.contains("V3.03.00") }
        close(page)
        page = upgrade("3.02.00")
        // The button is hidden once the flash succeeds.
        waitFor { page.findViewById<View>(R.id.bluetooth_update_btn).visibility == View.INVISIBLE }
        // The first 8 bytes of the flashed image hold the version text "V3.02.00".
        assertEquals("V3.02.00", String(SimulatedCamera.firmware, 0, 8))
        assertTrue(page.text(R.id.bluetooth_update_version_text).endsWith("3.02.00"))
        // the loading shown after the mobile-data confirm is gone
        assertFalse(ShadowDialog.getShownDialogs().any { it is TipProgressDialog && it.isShowing })
    }

    /** Opens the upgrade page, waits for the offered version and starts the update (confirming the download over mobile data). */
    private fun upgrade(offered: String): Activity {
        // On both calls the module still reports 3.01.00, since the first flash was refused.
        val page = open("/ir/upgrade")
        waitFor { page.findViewById<View>(R.id.bluetooth_update_btn).visibility == View.VISIBLE }
        assertTrue(page.text(R.id.bluetooth_update_version_text).endsWith("3.01.00"))
        assertTrue(page.text(R.id.bluetooth_update_tip_text).endsWith(offered))
        page.tap(R.id.bluetooth_update_btn)
        // Robolectric's network is mobile data: the download is confirmed first
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_tip_success_btn)?.isShown == true }
        confirm()
        return page
    }
}
