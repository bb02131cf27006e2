/*
 * Robolectric tests of the gallery and the pages it opens: listing, selection, delete, share,
 * report-pick mode, the IR edit page, photo detail and video playback. Each test writes its own
 * files into FileConfig's folders, with staggered modification times so that the order of the list
 * is known. The gallery is opened by clicking the main page's button and building the intent it
 * started. waitFor both idles the main looper and sleeps, so that loads on background threads can
 * finish. writeIr builds the .ir files, and the edit page must read their headers back field by
 * field.
 */
package com.dorritro.module.thermal.ir.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvitro.usbir.camera.SimulatedCamera
import com.dorritro.lib.core.bean.event.ReportCreateEvent
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.ui.MenuSecondView
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.adapter.GalleryAdapter
import com.dorritro.module.thermal.ir.fragment.event.GalleryUpdateEvent
import com.dorritro.module.thermal.ir.video.IRVideoGSYActivity
import com.dorritro.tc001.MainActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import phone.PhoneApp

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class IRGalleryActivityTest {

    /** Files in the gallery folder, the first one the oldest. */
    private fun files(vararg names: String) = names.mapIndexed { i, name ->
        File(FileConfig.getGalleryDir(), name).apply { writeText("x"); setLastModified(1_700_000_000_000 + i * 60_000L) }
    }

    /**
     * Up to 250 rounds, each of 16 ms of looper time plus a 20 ms real sleep, then fails with an
     * AssertionError.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * The intent must name an explicit component, or the !! throws.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** The gallery opened as the main page opens it; waits for its list. */
    private fun openGallery(extras: Intent.() -> Unit = {}): IRGalleryActivity {
        // A new main page is built on each call, so pages opened after a change of qualifiers use
        // the new configuration.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(com.dorritro.tc001.R.id.main_gallery).performClick()
        // The extras are added before the gallery is built, so it reads them when it is created.
        val gallery = start<IRGalleryActivity>(shadowOf(main).nextStartedActivity.apply(extras))
        // Waits until rows are laid out, since tapItem needs an existing view holder.
        waitFor { gallery.recycler().childCount > 0 }
        return gallery
    }

    private fun Activity.recycler() = findViewById<RecyclerView>(R.id.ir_gallery_recycler)
    private fun Activity.adapter() = recycler().adapter as GalleryAdapter
    /**
     * Names come from the adapter's data, not from the rows drawn, so rows off screen are counted
     * too.
     */
    private fun Activity.names() = adapter().bean.list.map { File(it.path).name }
    private fun Activity.title() = findViewById<TextView>(R.id.toolbar_title).text.toString()
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    private fun Activity.tap(id: Int) = findViewById<android.view.View>(id).performClick().also { frame() }
    /**
     * The !! fails if row i has not been laid out.
     */
    private fun Activity.tapItem(i: Int) = recycler().findViewHolderForAdapterPosition(i)!!.itemView.performClick().also { frame() }
    /** The latest toast's text (ToastUtils puts it in a view of its own). */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /**
     * Presses the confirm button of the latest tip dialog.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_tip_success_btn).performClick()

    @Test
    fun browseListsNewestFirstInThreeColumnsPortraitFiveLandscape() {
        // Written in this order, IMG_1 is the oldest and IMG_3 the newest.
        files("IMG_1.JPG", "VID_2.mp4", "IMG_3.JPG")
        val gallery = openGallery()
        assertEquals(listOf("IMG_3.JPG", "VID_2.mp4", "IMG_1.JPG"), gallery.names())
        assertEquals(3, (gallery.recycler().layoutManager as GridLayoutManager).spanCount)
        // Applies only to activities built afterwards, which is why a second gallery is opened.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(5, (openGallery().recycler().layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun selectionSelectsAllAndDeletesAfterConfirm() {
        val files = files("IMG_1.JPG", "VID_2.mp4", "IMG_3.JPG")
        // An .ir file named after IMG_1, which must be deleted along with that photo.
        val ir = writeIr("IMG_1")
        val gallery = openGallery()
        // The first tap on this menu item enters selection mode.
        gallery.tap(R.id.toolbar_menu_img) // enter selection mode
        gallery.tapItem(0)
        assertEquals("1 selected", gallery.title())
        gallery.tapItem(0)
        // Ticking and then unticking the same row leaves nothing selected.
        gallery.tap(R.id.toolbar_menu_third_img) // delete with nothing ticked
        assertEquals("Select at least one file.", toast())
        // Position 2 is IMG_1, the oldest file.
        gallery.tapItem(2)
        gallery.tap(R.id.toolbar_menu_third_img)
        confirmDialog()
        // isShow going false means selection mode has been left.
        waitFor { gallery.adapter().itemCount == 2 && !gallery.adapter().isShow }
        assertFalse(files[0].exists())
        assertFalse(ir.exists())
        assertEquals(listOf("IMG_3.JPG", "VID_2.mp4"), gallery.names())
        assertEquals("Gallery", gallery.title())

        gallery.tap(R.id.toolbar_menu_img)
        // In selection mode, the same menu item selects all rows.
        gallery.tap(R.id.toolbar_menu_img) // select all
        assertEquals("2 selected", gallery.title())
        gallery.tap(R.id.toolbar_menu_third_img)
        confirmDialog()
        waitFor { gallery.adapter().itemCount == 0 }
        assertTrue(File(FileConfig.getGalleryDir()).listFiles()!!.isEmpty())
    }

    @Test
    fun shareSendsUpToNineFilesAsAnyType() {
        // 10 photos and then a video, so the video is the newest file.
        files(*Array(10) { "IMG_$it.JPG" }, "VID.mp4")
        val gallery = openGallery()
        gallery.tap(R.id.toolbar_menu_img)
        gallery.tapItem(0)
        gallery.tapItem(1)
        gallery.tap(R.id.toolbar_menu_second_img)
        // The SEND_MULTIPLE intent is wrapped in a chooser and read from its EXTRA_INTENT.
        val send = shadowOf(gallery).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("*/*", send.type) // a video and a photo
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("content", "content"), uris.map { it.scheme })

        // All 11 files are selected, which is over the limit of 9, so no activity starts.
        gallery.tap(R.id.toolbar_menu_img) // select all: 11
        gallery.tap(R.id.toolbar_menu_second_img)
        assertNull(shadowOf(gallery).nextStartedActivity)
        assertEquals("You can share at most 9 files at a time.", toast())
    }

    @Test
    fun reportPickShowsPhotosOnlyAndOpensTheEditPageForAnIrFile() {
        files("IMG_1.JPG", "VID_2.mp4", "IMG_3.JPG")
        // In pick mode the video is left out of the list.
        val gallery = openGallery { putExtra("IS_PICK_REPORT_IMG", true) }
        assertEquals(listOf("IMG_3.JPG", "IMG_1.JPG"), gallery.names())
        EventBus.getDefault().postSticky(GalleryUpdateEvent(1))
        EventBus.getDefault().removeAllStickyEvents()
        // About 40 rounds give the reload on another thread time to finish before the list is
        // checked.
        repeat(40) { waitFor { true }; Thread.sleep(25) } // the reload runs on another thread
        assertEquals(listOf("IMG_3.JPG", "IMG_1.JPG"), gallery.names())

        // Position 1 is IMG_1, which has no .ir file yet.
        gallery.tapItem(1)
        assertEquals("This photo has no thermal data and cannot be edited.", toast())
        // Once IMG_3.ir exists, the same tap opens the edit page with that file's path.
        val ir = writeIr("IMG_3")
        gallery.tapItem(0)
        val edit = shadowOf(gallery).nextStartedActivity
        assertEquals(IRGalleryEditActivity::class.java.name, edit.component!!.className)
        assertEquals(ir.absolutePath, edit.getStringExtra("FILE_ABSOLUTE_PATH"))
    }

    @Test
    fun reportPickActsOnStickyEventsPostedBeforeItOpened() {
        files("IMG_1.JPG", "VID_2.mp4")
        // Both events are sticky, so the gallery receives them when it registers after opening.
        EventBus.getDefault().postSticky(GalleryUpdateEvent(1))
        EventBus.getDefault().postSticky(ReportCreateEvent())
        try {
            val gallery = openGallery { putExtra("IS_PICK_REPORT_IMG", true) }
            repeat(40) { waitFor { true }; Thread.sleep(25) } // the reloads run on other threads
            // The video is still left out after the reloads.
            assertEquals(listOf("IMG_1.JPG"), gallery.names())
            assertTrue(gallery.isFinishing) // a report was created: the pick is over
        } finally {
            // Sticky events remain after a test, so they are cleared here so that later tests do
            // not receive them.
            EventBus.getDefault().removeAllStickyEvents()
        }
    }

    @Test
    fun photoTakenOnTheCameraOpensInReportPickWithItsIrHeader() {
        SimulatedCamera.attach()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(com.dorritro.tc001.R.id.main_camera).performClick()
        val camera = start<IRThermalActivity>(shadowOf(main).nextStartedActivity)
        // Waits until the camera page holds a frame.
        waitFor { camera.frame != null }
        camera.findViewById<MenuSecondView>(R.id.thermal_recycler).cameraListener!!(1002)
        // Detached before the gallery opens, so that no camera is attached while the gallery is
        // used.
        SimulatedCamera.detach()
        val gallery = openGallery { putExtra("IS_PICK_REPORT_IMG", true) }
        gallery.tapItem(0)
        val edit = start<IRGalleryEditActivity>(shadowOf(gallery).nextStartedActivity)
        val info = edit.findViewById<TextView>(R.id.ir_gallery_edit_info)
        waitFor { info.text.isNotEmpty() }
        assertTrue(info.text.toString(), info.text.contains("Size: 256 × 192"))
        // 196608 equals 256 × 192 × 4.
        assertTrue(info.text.endsWith("Frame: 196608 bytes"))
    }

    /** A .ir file as the camera writes it: a 256-byte header (FrameStruct's layout), then a frame. */
    private fun writeIr(name: String): File {
        // Zero-filled, so every byte that is not written below is 0.
        val header = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN)
        // A short of 256 at offset 0, then the name from offset 2, then a jump to offset 18.
        header.putShort(256).put("TC001".toByteArray()).position(18)
        // The version goes at offset 18, then the buffer jumps to offset 26.
        header.put("V1.2".toByteArray()).position(26)
        // Width 256, height 192, rotation 270 and palette 3, at offsets 26, 28, 30 and 32.
        header.putShort(256).putShort(192).putShort(270).putShort(3)
        // The 256-byte header plus 1000 zero bytes, which the edit page reports as "Frame: 1000
        // bytes".
        return File(FileConfig.getIrGalleryDir(), "$name.ir").apply { writeBytes(header.array() + ByteArray(1000)) }
    }

    @Test
    fun editPageShowsTheIrHeader() {
        val ir = writeIr("IMG_7")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The page is opened by its route with the path extra, rather than from the gallery.
        ARouter.getInstance().build("/ir/gallery/edit").withString("FILE_ABSOLUTE_PATH", ir.absolutePath).navigation(main)
        val edit = start<IRGalleryEditActivity>(shadowOf(main).nextStartedActivity)
        val info = edit.findViewById<TextView>(R.id.ir_gallery_edit_info)
        waitFor { info.text.isNotEmpty() }
        // Each line matches a field that writeIr put into the header.
        assertEquals("Name: TC001\nVersion: V1.2\nSize: 256 × 192\nRotation: 270\nPalette: 3\nFrame: 1000 bytes", info.text.toString())
    }

    @Test
    fun photoOpensDetailOfPhotosAndDeleteThereReturns100() {
        val files = files("IMG_1.JPG", "VID_2.mp4", "IMG_3.JPG")
        val gallery = openGallery()
        // Position 2 is IMG_1, the oldest photo.
        gallery.tapItem(2)
        val intent = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(200, intent.requestCode)
        val detail = start<IRGalleryDetailActivity>(intent.intent)
        // With the video left out, IMG_1 is the second of 2 photos.
        waitFor { detail.title() == "2/2" } // the video is left out
        detail.tap(R.id.toolbar_menu_img)
        confirmDialog()
        assertFalse(files[0].exists())
        // The detail page sets its result to 100 after a delete.
        assertEquals(100, shadowOf(detail).resultCode)
        assertEquals("1/1", detail.title())
        // The result is never delivered back to the gallery, so its list still has 3 items.
        assertEquals(3, gallery.adapter().itemCount) // the gallery's own list is untouched
    }

    @Test
    fun videoPlaysInTheVideoPage() {
        val files = files("IMG_1.JPG", "VID_2.mp4")
        val gallery = openGallery()
        // Position 0 is VID_2, the newer of the two files.
        gallery.tapItem(0)
        val intent = shadowOf(gallery).nextStartedActivityForResult.intent
        assertEquals(IRVideoGSYActivity::class.java.name, intent.component!!.className)
        val video = start<IRVideoGSYActivity>(intent).findViewById<VideoView>(R.id.ir_video_view)
        assertEquals(Uri.fromFile(files[1]).toString(), shadowOf(video).videoURIString)
        assertTrue(video.isPlaying)
    }
}
