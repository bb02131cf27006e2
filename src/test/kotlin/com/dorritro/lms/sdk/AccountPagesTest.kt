/*
 * Drives the LMS account screens end to end. Each test asks LMS to start a page, builds that
 * activity from the intent the app actually started, and then types and taps as a user would. It
 * then polls with waitUntil until the server provided by PhoneApp, or the SDK's own state, shows
 * the outcome. The server keeps the mailed codes, accounts, uploaded files and tokens, which tests
 * read to fetch codes and check results, and some tests reroute one of its paths to force a
 * failure. The server is closed after each test.
 */
package com.dorritro.lms.sdk

import com.dorritro.waitUntil
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lms.sdk.activity.LmsDelUserActivity
import com.dorritro.lms.sdk.activity.LmsEnvConfigureActivity
import com.dorritro.lms.sdk.activity.LmsLoginActivity
import com.dorritro.lms.sdk.activity.LmsModifyNameActivity
import com.dorritro.lms.sdk.activity.LmsModifyPassActivity
import com.dorritro.lms.sdk.activity.LmsStatementActivity
import com.dorritro.lms.sdk.activity.LmsUserInfoActivity
import com.dorritro.lms.sdk.activity.info.LmsChildInfoActivity
import com.dorritro.lms.sdk.activity.info.LmsInfoActivity
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.utils.SPUtils
import com.dorritro.lms.sdk.weiget.ExpandEditText
import com.dorritro.tc001.MainActivity
import com.yalantis.ucrop.UCrop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import phone.PhoneApp
import server.AccountError
import server.CodeType
import server.StandInServer
import server.appVersionCode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The account pages, each job through the SDK's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class AccountPagesTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The server must already exist when a test starts; the !! fails at once if it does not.
     */
    private val server get() = PhoneApp.server!!
    private val lms get() = LMS.getInstance()
    private val email = "ann@example.com"

    @After
    fun stop() = server.close()

    /**
     * Waits up to 10 s of real time, running only the looper work that is already due, with no
     * clock stepping.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) = waitUntil(10_000, what = what, condition = cond)

    /** The page the app started last, brought up as the phone does. */
    private fun <T : Activity> open(cls: Class<T>): ActivityController<T> {
        // nextStartedActivity removes the intent it returns, so each call takes the next page the
        // app started, in order.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        // setup takes the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun <T : Activity> page(cls: Class<T>): T = open(cls).get()

    /**
     * ExpandEditText fields are set through their own setText; any other id must be an EditText,
     * or the cast fails.
     */
    private fun type(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) ->
        when (val v = a.findViewById<View>(id)) { is ExpandEditText -> v.setText(text); else -> (v as EditText).setText(text) }
    }

    /**
     * activityLogin starts the page, and page then takes that start and builds the activity.
     */
    private fun login(): LmsLoginActivity = lms.activityLogin().let { page(LmsLoginActivity::class.java) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun rows(a: Activity) = a.findViewById<ListView>(R.id.list_view)

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun dialogText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString()

    private fun tapDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun code(type: String): String {
        waitUntil("code $type sent") { server.codes["$email/$type"] != null }
        return server.codes["$email/$type"]!!
    }

    /**
     * Puts the account straight into the server's table under the next id, skipping sign-up.
     */
    private fun account(password: String = "Secret123") = StandInServer.Account(server.nextId(), email, password).also { server.accounts[email] = it }

    /**
     * Signs in with remember set to true and waits for both the login flag and the stored user
     * info, since the profile pages read the latter.
     */
    private fun signIn(): StandInServer.Account = account().also {
        lms.login(email, "Secret123", true) {}
        waitUntil("signed in") { lms.isLogin && lms.localUserInfo != null }
    }

    @Test
    fun signUpWithTheMailedCodeAndThePrivacyBox() {
        val login = login()
        // Switches the page to the sign-up form, which has the code button and the
        // confirm-password field.
        tap(login, R.id.tv_type_action)
        // An address without a domain part ending is refused on the page itself: the error dialog
        // appears and no code reaches the server.
        type(login, R.id.et_name to "ann@example")
        tap(login, R.id.btn_ver)
        assertEquals(login.getString(R.string.lms_login_email_error_tip), dialogText())
        assertTrue(server.codes.isEmpty())

        type(login, R.id.et_name to email)
        tap(login, R.id.btn_ver)
        // The code button is disabled as soon as a code is requested.
        assertFalse(login.findViewById<View>(R.id.btn_ver).isEnabled)
        type(login, R.id.et_ver to code(CodeType.REGISTER), R.id.et_pass to "Secret123", R.id.et_confirm_pass to "Secret123")
        tap(login, R.id.btn_login)
        // Without the privacy box checked, sign-up stops with a toast and no account is created.
        assertEquals(login.getString(R.string.lms_tip_agree_terms), ShadowToast.getTextOfLatestToast())
        assertTrue(server.accounts.isEmpty())

        // the privacy statement the box refers to
        tap(login, R.id.tv_private)
        // The tap starts the statement page asynchronously; peekNextStartedActivity waits for it
        // without removing it, so page can still take it.
        waitUntil("statement opened") { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(page(LmsStatementActivity::class.java).intent.getStringExtra("URL")!!.contains("Privacy policy"))

        tap(login, R.id.cb_private)
        tap(login, R.id.btn_login)
        waitUntil("registered") { server.accounts[email]?.password == "Secret123" }
        // After registration, the same page returns to the sign-in form.
        waitUntil("back to sign-in") { text(login, R.id.btn_login) == login.getString(R.string.lms_app_sign_in) }
    }

    @Test
    fun signInRemembersThePasswordAndTheAppFollowsSignInAndOut() {
        account()
        // MainActivity is running so that the app's UserInfoManager can follow the SDK's sign-in
        // and sign-out.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val login = login()
        type(login, R.id.et_name to email, R.id.et_pass to "Wrong123")
        tap(login, R.id.btn_login)
        // A wrong password is shown as the http_code1001 text in a dialog.
        waitUntil("refused") { dialogText() == login.getString(R.string.http_code1001) }

        // Checking the remember box before signing in is what pre-fills the name and password
        // after sign-out, as the last two checks show.
        tap(login, R.id.cb_remeber)
        type(login, R.id.et_pass to "Secret123")
        tap(login, R.id.btn_login)
        waitUntil("signed in") { login.isFinishing && lms.isLogin }
        waitUntil("app's user follows") { UserInfoManager.getInstance().isLogin }

        lms.logout()
        waitUntil("app's user signed out") { !UserInfoManager.getInstance().isLogin }
        val again = login()
        assertEquals(email, text(again, R.id.et_name))
        assertEquals("Secret123", again.findViewById<ExpandEditText>(R.id.et_pass).text)
    }

    @Test
    fun resetThePasswordWithTheMailedCode() {
        val user = account("Old12345")
        val login = login()
        // Switches the page to the password-reset form.
        tap(login, R.id.tv_forgetpass)
        type(login, R.id.et_name to email)
        tap(login, R.id.btn_ver)
        type(login, R.id.et_ver to code(CodeType.RESET), R.id.et_pass to "New12345", R.id.et_confirm_pass to "New12345")
        tap(login, R.id.btn_login)
        waitUntil("password reset") { user.password == "New12345" }
        waitUntil("told") { dialogText() == login.getString(R.string.lms_tip_password_changed_successfully) }

        // The same page then takes the new password for sign-in.
        type(login, R.id.et_pass to "New12345")
        tap(login, R.id.btn_login)
        waitUntil("signed in with the new one") { login.isFinishing && lms.isLogin }
    }

    @Test
    fun profileChangesNameAndAvatarThenSignsOut() {
        val user = signIn()
        lms.activityUserInfo()
        // The controller is kept so the profile can be paused and resumed, which is when it shows
        // the renamed user.
        val shown = open(LmsUserInfoActivity::class.java)
        val profile = shown.get()
        assertEquals(email, text(profile, R.id.tv_email))

        tap(profile, R.id.ll_lms_nick)
        val name = page(LmsModifyNameActivity::class.java)
        type(name, R.id.et_name to "Ann B")
        tap(name, R.id.btn_confirm)
        waitUntil("name saved") { name.isFinishing && lms.localUserInfo.userName == "Ann B" }
        shown.pause().resume()
        assertEquals("Ann B", text(profile, R.id.tv_lms_nick))

        pickAvatar(profile)
        // An upload lands in the server's files, and the account's profilePicture is set.
        waitUntil("avatar uploaded") { user.profilePicture.isNotEmpty() && server.files.isNotEmpty() }
        // Changing the avatar leaves the new name in place on the server.
        assertEquals("Ann B", user.userName)

        tap(profile, R.id.btn_lms_logout)
        // Confirming the sign-out dialog signs out and finishes the profile at once, so the checks
        // below need no wait.
        tapDialog(R.id.tv_right)
        assertFalse(lms.isLogin)
        assertTrue(profile.isFinishing)
    }

    /** An avatar from the gallery, cropped square by uCrop, handed back to the profile page. */
    private fun pickAvatar(profile: Activity) {
        // With the media permission granted, the gallery choice goes straight to the picker.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        tap(profile, R.id.ll_lms_head)
        tapDialog(R.id.tv_gallery)
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // Returning a picked image makes the page start uCrop, which is taken next.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        val crop = shadowOf(app).nextStartedActivity
        // The crop is asked for a 1:1 aspect ratio.
        assertEquals(listOf(1f, 1f), listOf(UCrop.EXTRA_ASPECT_RATIO_X, UCrop.EXTRA_ASPECT_RATIO_Y).map { crop.getFloatExtra(it, 0f) })
        val cropped = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(cropped.path!!))   // a picture the page can decode
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
    }

    @Test
    fun anAvatarIsSavedWhenTheProfileNeverLoaded() {
        val user = account()
        // Passing false keeps no profile, and the user-info route then fails, so the page never
        // loads a profile; the avatar must still be saved.
        lms.login(email, "Secret123", false) {}   // no profile kept
        waitUntil("signed in") { lms.isLogin }
        server.route("api/v1/user/info") { StandInServer.fail(500, "busy") }
        lms.activityUserInfo()
        pickAvatar(page(LmsUserInfoActivity::class.java))
        waitUntil("avatar saved") { user.profilePicture.isNotEmpty() }
    }

    @Test
    fun changePasswordChecksTheOldOne() {
        val user = signIn()
        lms.activityModifyPass()
        val pass = page(LmsModifyPassActivity::class.java)
        type(pass, R.id.et_old_pass to "Other123", R.id.et_new_pass to "New12345", R.id.et_confirm_pass to "New12345")
        // A code is filled in so that the only thing wrong is the old password.
        type(pass, R.id.et_code to "1")
        tap(pass, R.id.btn_confirm)
        // The wrong old password is reported in a dialog without waiting for the server.
        assertEquals(pass.getString(R.string.lms_tip_change_password_error), dialogText())

        type(pass, R.id.et_old_pass to "Secret123")
        tap(pass, R.id.tv_get_code)
        assertFalse(pass.findViewById<View>(R.id.tv_get_code).isEnabled)
        type(pass, R.id.et_code to code(CodeType.CHANGE_PASSWORD))
        tap(pass, R.id.btn_confirm)
        // A successful change also signs the user out and closes the page.
        waitUntil("changed, signed out") { user.password == "New12345" && pass.isFinishing && !lms.isLogin }
    }

    @Test
    fun deleteAccountWithTheMailedCode() {
        signIn()
        lms.activityUserInfo()
        tap(page(LmsUserInfoActivity::class.java), R.id.ll_del_user)
        val del = page(LmsDelUserActivity::class.java)
        tap(del, R.id.tv_getcode)
        assertFalse(del.findViewById<View>(R.id.tv_getcode).isEnabled)
        type(del, R.id.et_code to code(CodeType.DELETE))
        tap(del, R.id.btn_confirm)
        // Confirms the deletion dialog.
        tapDialog(R.id.tv_right)
        waitUntil("deleted, signed out") { server.accounts.isEmpty() && !lms.isLogin && del.isFinishing }
    }

    @Test
    fun envPageSavesACustomServerAddress() {
        lms.activityEnv()
        val env = page(LmsEnvConfigureActivity::class.java)
        // The field starts with the address the SDK currently uses.
        assertEquals(server.baseUrl, text(env, R.id.et_env))
        type(env, R.id.et_env to "http://127.0.0.1:9/")
        tap(env, R.id.tv_save)
        // The address is saved under KEY_BASE_URL, and setUrlType(false) rebuilds the endpoint
        // URLs from it.
        assertEquals("http://127.0.0.1:9/", SPUtils.getInstance(app).get("KEY_BASE_URL"))
        lms.setUrlType(false) // as App.onCreate does at the next start
        assertEquals("http://127.0.0.1:9/api/v1/user/info", UrlConstant.URL_GET_USERINFO)
    }

    @Test
    fun infoPageOpensPhoneAndOtherData() {
        // Lists two rows: the phone's own data and the one entry in the JSON array.
        lms.activityInfo("", """[{"title":"Device","sn":"TC001-7"}]""")
        val rows = rows(page(LmsInfoActivity::class.java))
        assertEquals(2, rows.adapter.count)
        rows.performItemClick(null, 0, 0)
        val phone = rows(page(LmsChildInfoActivity::class.java)).adapter
        // The phone page's rows include one with the app-version label.
        assertTrue((0 until phone.count).any { (phone.getItem(it) as String).contains("APP版本") })

        rows.performItemClick(null, 1, 1) // no library row: the second row is the other data
        val other = rows(page(LmsInfoActivity::class.java))
        other.performItemClick(null, 0, 0)
        // The child page shows the entry without its title field.
        assertEquals("""{"sn":"TC001-7"}""", rows(page(LmsChildInfoActivity::class.java)).adapter.getItem(0))
    }
    @Test
    fun mainScreenOffersANewerAppOnceADay() {
        // Raising appVersionCode above its usual 2420 makes a newer app available; finally puts it
        // back so other tests see 2420.
        appVersionCode = 2430
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            waitUntil("offered") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_tip_msg_text)
                ?.text?.toString() == app.getString(com.dorritro.lib.core.R.string.updata_new_version_update) }
            // Saving the check date is what stops the offer from appearing again the same day.
            assertTrue(SharedManager.getVersionCheckDate() > 0) // not asked again today
        } finally {
            appVersionCode = 2420
        }
    }

    @Test
    fun anExpiringTokenIsRenewedAndARefusedOneSignsOut() {
        signIn()
        val first = lms.token
        // With TOKEN_EXPIRES at 600, the next request renews the token first, so code 2000 arrives
        // with a different token.
        lms.accountManagerHelper.setAccountDataByKey("TOKEN_EXPIRES", "600", true) // under 30 minutes left
        var code = 0
        lms.getUserInfo(ICommonCallback { code = it.code })
        waitUntil("renewed") { code == 2000 && lms.token != first }
        // Once the server forgets every token, the next request is answered with 401, and the SDK
        // signs out.
        server.tokens.clear()
        lms.getUserInfo(ICommonCallback { code = it.code })
        waitUntil("signed out") { code == 401 && !lms.isLogin }
    }

    @Test
    fun signInAndTokenRenewalWriteNoTokenToTheLog() {
        lms.setEnabledLog(true)
        signIn()
        // Both tokens are collected before and after renewal, so none of the four may appear in
        // any log line.
        val tokens = mutableListOf(lms.token, lms.accountManagerHelper.getAccountDataByKey("REFRESH_TOKE", false))
        var renewed: String? = null
        lms.refreshToken(object : IResponseCallback {
            override fun onResponse(response: String?) { renewed = response }
            override fun onFail(e: Exception?) {}
        })
        waitUntil("renewed") { renewed != null }
        tokens += listOf(lms.token, lms.accountManagerHelper.getAccountDataByKey("REFRESH_TOKE", false))
        lms.setEnabledLog(false)
        // Logging is on, which the request to the token endpoint proves, so the absence of tokens
        // is meaningful.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("auth/oauth/token") })
        assertFalse(ShadowLog.getLogs().any { log -> tokens.any { log.msg.contains(it) } })
    }

    @Test
    fun aRefusedDoiSignInGivesTheServersCode() {
        server.route("auth/login") { StandInServer.fail(AccountError.WRONG_LOGIN, "Wrong e-mail or password") }
        // setUrlType(true) sends sign-in to auth/login, whose refusal code must reach the callback
        // unchanged; it is switched back afterwards.
        lms.setUrlType(true)
        var code = 0
        lms.login(email, "Wrong123") { code = it.code }
        waitUntil("refused") { code == AccountError.WRONG_LOGIN }
        lms.setUrlType(false)
    }

    @Test
    fun twoRequestsAtOnceEachGetTheirOwnAnswer() {
        signIn()
        var info: CommonBean? = null
        var upload: CommonBean? = null
        lms.getUserInfo(ICommonCallback { info = it })
        // The upload and the user-info request run at the same time, and each callback must get
        // its own reply: the email for info and fileSecret for the upload.
        lms.uploadFile(File(app.cacheDir, "a.jpeg").apply { writeBytes(ByteArray(4)) }, 0, 6, 20, ICommonCallback { upload = it })
        waitUntil("both answered") { info != null && upload != null }
        assertTrue(info!!.data.contains(email))
        assertTrue(upload!!.data.contains("fileSecret"))
    }

    @Test
    fun anEmptyLoginReplyEndsTheLoading() {
        // A 200 reply with an empty body must still end the loading, with the http_code_z1000
        // text.
        server.route("api/v1/auth/oauth/token") { StandInServer.Reply(200, ByteArray(0)) }
        val login = login()
        type(login, R.id.et_name to email, R.id.et_pass to "Secret123")
        tap(login, R.id.btn_login)
        waitUntil("ended") { dialogText() == login.getString(R.string.http_code_z1000) }
    }
}
