/*
 * Robolectric tests of the profile, nickname, password and message pages, run against the server
 * held by PhoneApp. Before each test, any local user is signed out and a fresh account is
 * registered on that server and signed in through the SDK. MainActivity is then started so that
 * the local user matches the account. Pages are opened from PersonActivity, as the user would open
 * them. Each change is checked both in SharedManager and on the server's account object.
 */
package com.dorritro.module.user.activity

import com.dorritro.waitUntil
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.tc001.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import phone.PhoneApp
import server.StandInServer
import server.postMessage
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The profile, nickname, password and message pages against the server stand-in, signed in through the SDK. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class UserPagesTest {
    /**
     * Read again on every use; the !! fails if PhoneApp has no server.
     */
    private val server get() = PhoneApp.server!!
    /**
     * Fresh for each test; the server stores this same object, so its fields show what the server
     * saved.
     */
    private lateinit var account: StandInServer.Account

    @Before
    fun signIn() {
        UserInfoManager.getInstance().logout()   // the local user of an earlier test
        account = StandInServer.Account(server.nextId(), "ann@example.com", "abc123").apply { userName = "Ann" }
        server.accounts[account.email] = account
        var done = false
        LMS.getInstance().login(account.email, "abc123") { done = true }
        // Waits for both the login callback and the SDK's logged-in state.
        waitFor { done && LMS.getInstance().isLogin }
        // the main screen's start syncs the local user from the SDK, as on the phone after signing in
        start(MainActivity::class.java)
        waitFor { SharedManager.getUsername() == account.email }
    }

    /**
     * Polls for up to 8 s, every 20 ms.
     */
    private fun waitFor(cond: () -> Boolean) = waitUntil(8000, 20, condition = cond)

    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /** A page as the profile page opens it. */
    private fun <T : Activity> open(row: Int, cls: Class<T>): T {
        val profile = start(PersonActivity::class.java)
        profile.findViewById<View>(row).performClick()
        return Robolectric.buildActivity(cls, shadowOf(profile).nextStartedActivity).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the message of the latest tip dialog, which is where the password page reports a
     * refusal.
     */
    private fun lastDialogText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_tip_msg_text).text.toString()

    @Test
    fun profileShowsTheUserAndOpensItsPages() {
        val page = start(PersonActivity::class.java)
        assertEquals("Ann", page.text(R.id.person_user_text))
        assertEquals(account.email, page.text(R.id.person_email_text))
        // Each row only records an intent here; the class names show which page it would open.
        page.findViewById<View>(R.id.person_name_lay).performClick()
        assertEquals(PersonNameActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        page.findViewById<View>(R.id.person_pass_lay).performClick()
        assertEquals(UpdatePasswordActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun avatarIsUploadedSavedAndShown() {
        val page = start(PersonActivity::class.java)
        shadowOf(page.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // The avatar row opens a choice dialog. That choice starts a picker for a result, which
        // the test then answers.
        page.findViewById<View>(R.id.person_head_lay).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_select_item2_btn).performClick()
        // a real 7×5 picture, so that the page can show it
        val picked = File(page.cacheDir, "picked.png").apply { ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", this) }
        // The picker's answer is a file URI to a real PNG, so the page can decode it.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // the test plays the cropper: it writes the crop where it was asked to
        val crop = shadowOf(page).nextStartedActivityForResult.intent
        // The cropper was told where to write its output; the test writes the picked bytes there
        // and returns the same URI.
        val out = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        File(out.path!!).writeBytes(picked.readBytes())
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        // the page shows the downloaded picture once its observer has run
        val head = page.findViewById<ImageView>(R.id.person_head_img)
        // A drawable 7 pixels wide and 5 high shows that the uploaded picture was decoded and
        // shown.
        waitFor { head.drawable?.intrinsicWidth == 7 }
        assertEquals(5, head.drawable.intrinsicHeight)
        // The server's profilePicture is saved locally, and the local copy holds exactly the
        // picked bytes.
        assertEquals(account.profilePicture, SharedManager.getHeadIcon())
        assertArrayEquals(picked.readBytes(), File(SharedManager.getLocalHeadIconPath()).readBytes())
    }

    @Test
    fun nicknamePageSavesOnlyAChangedName() {
        val page = open(R.id.person_name_lay, PersonNameActivity::class.java)
        val edit = page.findViewById<EditText>(R.id.person_name_nickname_edit)
        val save = page.findViewById<View>(R.id.person_name_save_btn)
        assertEquals("Ann", edit.text.toString())
        // A blank name, or one equal to the current name apart from surrounding spaces, leaves
        // Save disabled. Only a new name enables it.
        for ((name, enabled) in listOf("  " to false, "Ann " to false, "Bob" to true)) {
            edit.setText(name)
            // The name is used as the assertion message, so a failure shows which input broke.
            assertEquals(name, enabled, save.isEnabled)
        }
        save.performClick()
        waitFor { page.isFinishing }
        assertEquals("Bob", SharedManager.getNickname())
        assertEquals("Bob", account.userName)
    }

    /**
     * Fills all three fields and submits. The idle lets the page's tip dialog appear before the
     * caller reads it.
     */
    private fun tryPassword(page: Activity, old: String, new: String, confirm: String) {
        page.findViewById<EditText>(R.id.update_old_password_text).setText(old)
        page.findViewById<EditText>(R.id.update_new_password_text).setText(new)
        page.findViewById<EditText>(R.id.update_confirm_password_text).setText(confirm)
        page.findViewById<View>(R.id.update_password_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun passwordPageSavesAGoodPassword() {
        val page = open(R.id.person_pass_lay, UpdatePasswordActivity::class.java)
        tryPassword(page, "abc123", "xyz789", "xyz789")
        waitFor { page.isFinishing }
        // The new password reaches both the server account and SharedManager.
        assertEquals("xyz789", account.password)
        assertEquals("xyz789", SharedManager.getPassword())
        // this phone has no key store for the encrypted preferences: the password is not kept in the plain ones either
        assertFalse(SPUtils.getInstance().contains("password"))
    }

    @Test
    fun passwordPageRefusesEachRule() {
        val page = open(R.id.person_pass_lay, UpdatePasswordActivity::class.java)
        // In order: empty new fields, a wrong old password, five and nine characters, six letters
        // with no digit, a confirmation that differs, and a new password equal to the old one.
        val cases = listOf(
            listOf("abc123", "", "") to R.string.ui_fill_in_the_complete,
            listOf("abc124", "xyz789", "xyz789") to R.string.tip_change_password_error,
            listOf("abc123", "xyz78", "xyz78") to R.string.lms_login_password_error_tip,
            listOf("abc123", "xyz789012", "xyz789012") to R.string.lms_login_password_error_tip,
            listOf("abc123", "xyzxyz", "xyzxyz") to R.string.lms_login_password_error_tip,
            listOf("abc123", "xyz789", "xyz788") to R.string.tip_password_inconsistency,
            listOf("abc123", "abc123", "abc123") to R.string.ui_same_as_old_noes,
        )
        for ((input, tip) in cases) {
            // Clears earlier dialogs, so lastDialogText reads only this case's tip.
            ShadowDialog.reset()
            tryPassword(page, input[0], input[1], input[2])
            assertEquals(input.toString(), page.getString(tip), lastDialogText())
            assertFalse(page.isFinishing)
        }
        // No refused case may change the password on the server.
        assertEquals("abc123", account.password)
    }

    @Test
    fun messagesListTenAtATimeWithRefreshAndLoadMore() {
        // 25 messages fill two full pages of 10 and a last page of 5.
        repeat(25) { server.postMessage(account, "Notice $it", "Body $it") }
        val page = start(MessageActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.fragment_message_recycler)
        val layout = page.findViewById<SmartRefreshLayout>(R.id.fragment_message_recycler_lay)
        // Waits for the previous pull to settle, acts, then waits for the list to reach the
        // expected count.
        fun pull(action: () -> Unit, count: Int) {
            waitFor { layout.state == RefreshState.None }   // the previous pull has settled
            action()
            waitFor { list.adapter!!.itemCount == count }
        }
        pull({}, 10)
        pull(layout::autoLoadMore, 20)
        pull(layout::autoLoadMore, 25)
        server.postMessage(account, "Newest", "Body")
        // A refresh drops back to the first 10, and the message posted last is shown first.
        pull(layout::autoRefresh, 10)
        // Robolectric runs no layout pass, so the list is laid out to bind position 0.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("Newest", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_message_title).text)
        // read: the message's status on the server
        (page as MessageActivity).viewModel.messageRead(account.messages[0].getString("id"))
        waitFor { account.messages[0].getIntValue("status") == 1 }
    }

    @Test
    fun messagesReplyWithoutDataShowsAnEmptyListAndEndsEachPull() {
        val asked = java.util.concurrent.atomic.AtomicInteger()
        // Every list request gets a success reply without data, and the counter records each
        // request.
        server.route("api/v1/message/list") { asked.incrementAndGet(); StandInServer.ok() }   // success, no data
        val page = start(MessageActivity::class.java)
        val layout = page.findViewById<SmartRefreshLayout>(R.id.fragment_message_recycler_lay)
        // Three pulls: the first load, a refresh and a load-more. Each must send exactly one
        // request and bring the layout back to None, so none is left running.
        for ((n, pull) in listOf<() -> Any>({}, { layout.autoRefresh() }, { layout.autoLoadMore() }).withIndex()) {
            pull()
            waitFor { asked.get() == n + 1 && layout.state == RefreshState.None }
        }
        // With no data in any reply, the list stays empty.
        assertEquals(0, page.findViewById<RecyclerView>(R.id.fragment_message_recycler).adapter!!.itemCount)
    }
}
