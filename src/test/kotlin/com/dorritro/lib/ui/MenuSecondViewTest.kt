/*
 * Exercises MenuSecondView inside a bare Activity. selectPosition switches which panel is visible,
 * taps on items in the panel's RecyclerView reach the listener set for that panel along with the
 * item's code, and a swipe in the camera list reports and stores the new camera state. The main
 * looper is idled after each step, because layout and state changes are delivered as posted work.
 * The last test checks three dialogs' cancel buttons and their cancelable flag.
 */
package com.dorritro.lib.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.ui.config.CameraHelp
import com.dorritro.lib.ui.dialog.DataSelectDialog
import com.dorritro.lib.ui.dialog.MonitorSelectDialog
import com.dorritro.lib.ui.dialog.PictureSelectDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MenuSecondViewTest {

    /**
     * Builds the view in a running Activity and lays it out, so its RecyclerViews have view
     * holders to tap.
     */
    private fun menu(): MenuSecondView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Utils.init runs before the view is constructed, because the view may rely on the blankj
        // utilities as it inflates.
        Utils.init(activity.application)
        val menu = MenuSecondView(activity)
        activity.setContentView(menu)
        idle()
        return menu
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks the holder at position, then looks it up again after idling, because the adapter can
     * rebind or replace the item view and only the fresh view shows the new activated state.
     */
    private fun tap(menu: MenuSecondView, recyclerId: Int, position: Int): View {
        val item = menu.findViewById<RecyclerView>(recyclerId).findViewHolderForAdapterPosition(position)!!.itemView
        item.performClick()
        idle()
        return menu.findViewById<RecyclerView>(recyclerId).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun panelItemTapReachesItsListenerWithTheItemCode() {
        val menu = menu()
        var fence = 0
        var edit = 0
        menu.fencelistener = { fence = it }
        menu.menuCameraListener = { edit = it }

        // Panel 2 shows the fence layout and hides the first camera layout.
        menu.selectPosition(2)
        idle()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.second_fence_lay).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.first_camera_lay).visibility)
        // Tapping position 2 reports 3 both to fencelistener and to getFenceSelPosition.
        assertTrue(tap(menu, R.id.second_recycler, 2).isActivated)
        assertEquals(3, fence) // area
        assertEquals(3, menu.getFenceSelPosition())

        // the edit list toggles the tapped item and reports its code
        menu.selectPosition(6)
        idle()
        assertEquals(View.GONE, menu.findViewById<View>(R.id.second_fence_lay).visibility)
        // Tapping the same edit item twice switches it on and then off, and the first tap reports
        // TYPE_SET_RH.
        assertTrue(tap(menu, R.id.six_recycler, 1).isActivated)
        assertEquals(CameraHelp.TYPE_SET_RH, edit)
        assertFalse(tap(menu, R.id.six_recycler, 1).isActivated)

        // a device reset clears the fence choice
        menu.setDefaultIndex()
        // After setDefaultIndex, getFenceSelPosition goes back to -1, meaning no fence is chosen.
        assertEquals(-1, menu.getFenceSelPosition())
    }

    @Test
    fun swipingToVideoSavesTheCameraState() {
        val menu = menu()
        menu.selectPosition(1)
        idle()
        // The camera panel starts at state 0.
        assertEquals(0, menu.cameraStats)
        var reported = -1
        menu.cameraStatsChangeListener = { reported = it }

        // The looper is run twice so that work posted during the first round also runs before the
        // checks.
        menu.cameraItemView.scrollToPosition(1)
        idle()
        idle()
        assertEquals(1, reported)
        assertEquals(1, menu.cameraStats)
        // The new state is kept in three places: the listener, cameraStats and the shared
        // CameraLiveDateUtil settings.
        assertEquals(1, CameraLiveDateUtil.getInstance().cameraSBeanData.irSettingBean.cameraState)
    }

    @Test
    fun styledConstructorInflatesTheMenu() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Utils.init(activity.application)
        // The constructor taking an empty attribute set and a default style of 0 still inflates
        // the whole menu.
        val menu = MenuSecondView(activity, Robolectric.buildAttributeSet().build(), 0)
        assertNotNull(menu.findViewById<View>(R.id.six_recycler))
    }

    @Test
    fun dialogsRunTheCancelCallbackWithItsTextAndKeepTheCancelableFlag() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Utils.init(activity.application)
        var cancelled = 0
        // setCancelListener sets both the cancel button's text and the callback it runs.
        val data = DataSelectDialog.Builder(activity).setCancelListener("Later") { cancelled++ }.create()
        data.show()
        val dataCancel = data.findViewById<TextView>(R.id.dialog_monitor_cancel_btn)
        assertEquals("Later", dataCancel.text.toString())
        dataCancel.performClick()
        assertEquals(1, cancelled)

        val monitor = MonitorSelectDialog.Builder(activity).setCancelListener("Later", object : MonitorSelectDialog.OnClickListener {
            override fun onClick(select: Int) { cancelled++ }
        }).create()
        monitor.show()
        // Choosing the line item and then pressing the confirm button moves the dialog to the step
        // that shows the cancel button.
        monitor.findViewById<View>(R.id.dialog_line_lay).performClick()
        monitor.findViewById<View>(R.id.dialog_monitor_success_btn).performClick() // step 2
        val monitorCancel = monitor.findViewById<TextView>(R.id.dialog_monitor_cancel_btn)
        assertEquals("Later", monitorCancel.text.toString())
        monitorCancel.performClick()
        // The monitor dialog's cancel runs its own listener, so the shared counter reaches 2.
        assertEquals(2, cancelled)

        // With setCanceleable(false), a back press leaves the dialog showing.
        val picture = PictureSelectDialog.Builder(activity).setItemStr("Camera").setCanceleable(false).create()
        picture.show()
        picture.onBackPressed()
        assertTrue(picture.isShowing)
    }
}
