/*
 * Runs the app's start-up under Robolectric with PhoneApp as the application shadow. Most tests
 * build SplashActivity and let it run until it finishes, then follow the activity it starts into
 * the clause page or the main page. splash() returns the recorded start, and open() checks that
 * start's target class before building and idling that activity. Shared state decides which page
 * comes next: SharedManager flags, the UserInfoManager login, the server's appVersionCode and
 * PhoneApp.saveServerSetting. Tests that change a global value restore it in a finally block, and
 * waitFor polls for results that arrive from the app's own threads.
 */
package com.dorritro.tc001

import com.dorritro.waitUntil
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.UpTipsDialog
import com.dorritro.lms.sdk.UrlConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import phone.PhoneApp
import server.appVersionCode
import server.statements
import java.time.Duration

/** The app's start as a phone runs it: App (with the server setting saved and the routes seeded), then the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class StartTest {

    /**
     * Moves the main looper's clock on by ms and runs every task due by then; with the default 0
     * it only runs what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Plays the splash as the display would (frames drawn while time passes) and returns the page it opens. */
    private fun splash(): Intent {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is attached and can be drawn into the bitmap below.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val root = splash.window.decorView
        val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Ten seconds of wall-clock time bound the loop, so a splash that never finishes fails the
        // assertion below instead of hanging the run.
        val deadline = System.currentTimeMillis() + 10_000
        while (!splash.isFinishing && System.currentTimeMillis() < deadline) {
            // Each pass sleeps 50 ms of real time and also advances the looper by 50 ms, so
            // real-time waits and posted delays both move on before a frame is drawn.
            Thread.sleep(50)
            idle(50)
            root.draw(Canvas(frame))
        }
        assertTrue("the splash ends", splash.isFinishing)
        // Consumes the most recent start recorded for the splash.
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Fails at once if the intent names another activity than cls, then builds cls from that same
     * intent, so its extras reach the page.
     */
    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    @Test
    fun firstRunShowsTheClauseAgreeingOpensMainAndLaterStartsGoStraightToMain() {
        // The clause is not yet accepted at this point, so the splash routes to ClauseActivity.
        val clause = open(splash(), ClauseActivity::class.java)
        clause.findViewById<View>(R.id.clause_agree_btn).performClick()
        assertTrue(clause.isFinishing)
        open(shadowOf(clause).nextStartedActivity, MainActivity::class.java)

        // Agreement is now saved, so a second splash must open MainActivity directly.
        open(splash(), MainActivity::class.java)
    }

    /** The main page asks for the upgrade prompt as it opens; after Cancel the next start leaves it away (UpViewModel: once a day). */
    @Test
    fun mainShowsTheUpgradePromptOnce() {
        SharedManager.setHasShowClause(true)
        open(splash(), MainActivity::class.java)
        // The cancel button is looked up on the most recently shown dialog, which this step takes
        // to be the upgrade prompt.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        open(splash(), MainActivity::class.java)
        // Counts UpTipsDialog among every dialog shown across both starts; exactly one means the
        // second start did not show it.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is UpTipsDialog })
    }

    /** A newer version on the server is offered once: leaving main (settings) and coming back offers it no second time. */
    @Test
    fun newerVersionIsOfferedOnceWhenTheUserComesBackToMain() {
        SharedManager.setHasShowClause(true)
        SharedManager.setNeverTipUp(true)
        // Raises the server's version code one above the value restored in finally, which resets
        // it even when an assertion fails.
        appVersionCode = 2421
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            // Re-reads the shown dialogs on each call, so later counts include dialogs shown after
            // this line.
            val offers = { ShadowDialog.getShownDialogs().filterIsInstance<TipDialog>() }
            // The offer arrives asynchronously, so the test polls for it instead of idling once.
            waitFor { offers().size == 1 }
            offers()[0].findViewById<View>(R.id.dialog_tip_cancel_btn).performClick()
            // Takes main through leaving and coming back, so whatever main runs on its return has
            // its chance to offer again.
            main.pause().stop().restart().resume()
            idle()
            assertEquals(1, offers().size)
        } finally {
            appVersionCode = 2420
        }
    }

    /**
     * Declining must finish the clause page without starting another activity and must leave the
     * clause unaccepted.
     */
    @Test
    fun disagreeingClosesTheAppAndTheClauseComesBackNextTime() {
        val clause = open(splash(), ClauseActivity::class.java)
        clause.findViewById<View>(R.id.clause_disagree_btn).performClick()
        assertTrue(clause.isFinishing)
        assertNull(shadowOf(clause).nextStartedActivity)
        assertFalse(SharedManager.getHasShowClause())
    }

    @Test
    fun mainLogsOutWhenAnExpiredTokenSendsItThere() {
        UserInfoManager.getInstance().login("tok", "42", "ann@example.com", "pw", "Ann", "")
        assertTrue(UserInfoManager.getInstance().isLogin)
        // The intent carries the "action" extra "logout" and skips the splash, as when an expired
        // token sends the user to main.
        open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("action", "logout"),
            MainActivity::class.java)
        assertFalse(UserInfoManager.getInstance().isLogin)
    }

    /** The version page's privacy link opens the privacy statement (the account server's group 22). */
    @Test
    fun policyPageShowsTheServedStatementOrItsEmptyStateWhenTheServerIsDown() {
        SharedManager.setHasShowClause(true)
        val version = Robolectric.buildActivity(VersionActivity::class.java).setup().get()
        version.findViewById<View>(R.id.version_statement_private_txt).performClick()
        val policy = open(shadowOf(version).nextStartedActivity, PolicyActivity::class.java)
        val text = policy.findViewById<TextView>(R.id.policy_text)
        // The statement is fetched asynchronously; polling waits until the text view holds
        // something.
        waitFor { text.text.isNotEmpty() }
        // Compares words, not strings: tags become spaces and both sides split on whitespace, so
        // "<p>a</p>b" and "a b" both give [a, b].
        assertEquals(statements.getValue("22").replace(Regex("<[^>]+>"), " ").split(' ').filter { it.isNotBlank() },
            text.text.split(Regex("\\s+")).filter { it.isNotBlank() })
        assertEquals(View.GONE, policy.findViewById<View>(R.id.policy_empty).visibility)

        // With the server closed, the next fetch fails and the page must show its empty state.
        server.close()
        val offline = Robolectric.buildActivity(PolicyActivity::class.java,
            Intent(policy, PolicyActivity::class.java).putExtra("key_theme_type", 2)).setup().get()
        waitFor { offline.findViewById<View>(R.id.policy_empty).visibility == View.VISIBLE }
        // After a failed fetch the text stays empty.
        assertEquals("", offline.findViewById<TextView>(R.id.policy_text).text.toString())
    }

    /** The server setting: the saved address wins over App's fixed one, and the app API's host follows it. */
    @Test
    fun savedServerAddressIsTheOneInForce() {
        // Both the SDK's base URL and the saved host must equal the running server's address.
        assertEquals(server.baseUrl, UrlConstant.BASE_URL)
        assertEquals(server.baseUrl, SharedManager.getBaseHost())
    }

    /** With no address saved (a phone without the stand-in's setting), App's fixed address is in force. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun fixedServerAddressWhereNoneWasSaved() {
        // Under LazyLoad.ON the application is created only when first asked for, so this flag is
        // set before App starts; finally restores it for later tests.
        PhoneApp.saveServerSetting = false
        try {
            RuntimeEnvironment.getApplication()
            assertEquals("https://api.vendor.example/", UrlConstant.BASE_URL)
            assertEquals("https://api.vendor.example/", SharedManager.getBaseHost())
        } finally {
            PhoneApp.saveServerSetting = true
        }
    }

    private val server get() = PhoneApp.server!!

    private fun waitFor(condition: () -> Boolean) = waitUntil(10_000, 20, condition = condition)
}
