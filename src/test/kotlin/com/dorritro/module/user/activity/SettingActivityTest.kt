/*
 * Robolectric tests of the settings screen. Each test opens SettingActivity from MainActivity's
 * settings button and clicks one item. It builds the page that click recorded from its intent,
 * works that page, and checks preferences, database rows, files, server records or the views
 * shown. Requests, database work and dialogs finish off the test thread, so results are awaited
 * with waitFor. Database reads and writes run through onIo, off the test thread.
 */
package com.dorritro.module.user.activity

import com.dorritro.waitUntil
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.dorritro.lib.core.bean.QuestionnaireBean
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.ThermalDayEntity
import com.dorritro.lib.core.tools.UnitTools
import com.dorritro.lib.core.utils.CameraLiveDateUtil
import com.dorritro.lib.core.utils.CameraLiveDateUtil.Companion.SP_NAME_CAMERA
import com.dorritro.lib.core.widget.dialog.QuestionnaireDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.dialog.TransferDialog
import com.dorritro.tc001.MainActivity
import com.elvishew.xlog.XLog
import java.io.File
import java.util.concurrent.Executors
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import phone.PhoneApp
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** Main page → settings, then each item through the page it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class SettingActivityTest {
    /**
     * The application for shadow lookups, granted permissions, external directories and resource
     * strings.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Clicking the main page's settings item only records an intent; start turns that intent into
     * a live SettingActivity.
     */
    private fun openSettings(): SettingActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_setting).performClick()
        return start(shadowOf(main).nextStartedActivity) as SettingActivity
    }

    /**
     * Builds whatever activity class the intent names, so one helper serves every page the
     * settings items open.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Taps an item and starts the page it opened. */
    private fun open(from: Activity, id: Int): Activity {
        from.findViewById<View>(id).performClick()
        return start(shadowOf(from).nextStartedActivity)
    }

    /**
     * Rows of a list page are the direct children of setting_list, counted from 0.
     */
    private fun row(page: Activity, index: Int) = page.findViewById<LinearLayout>(R.id.setting_list).getChildAt(index)

    /**
     * Polls for up to 15 s, every 50 ms.
     */
    private fun waitFor(what: () -> Boolean) = waitUntil(15_000, 50, condition = what)

    /**
     * Collects the text of every TextView in a view tree, depth first, so that a label can be
     * found without knowing its id.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Runs block on a new single-thread executor and blocks until it returns its value or throws.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun languageIsSavedAndAppliedOnce() {
        val setting = openSettings()
        setting.findViewById<View>(R.id.setting_item_language).performClick()
        // The language page is started for a result. Its request code is kept so that the result
        // can be delivered back below.
        val request = shadowOf(setting).nextStartedActivityForResult
        val page = start(request.intent)
        // Row 3 is the language checked below as "de".
        row(page, 3).performClick()
        assertTrue(page.isFinishing)
        // Robolectric does not route a result between activities that were built separately, so
        // the finished page's code and data are handed over by hand.
        shadowOf(setting).callOnActivityResult(request.requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("de", SharedManager.getLanguage(setting))
        assertEquals(1, ShadowToast.shownToastCount())
        // A new settings page shows the German label, so the language took effect. The single
        // toast shows the change was applied only once.
        assertTrue(texts(openSettings().window.decorView).contains("Sprache"))
    }

    @Test
    fun unitChangesTheShownUnit() {
        // The unit starts at 1; row 1 then switches the shown unit to °F and closes the page.
        SharedManager.setTemperature(1)
        val page = open(openSettings(), R.id.setting_item_unit)
        row(page, 1).performClick()
        assertEquals("°F", UnitTools.showUnit())
        assertTrue(page.isFinishing)
    }

    @Test
    fun feedbackNeedsSignInThenSendsTextAndTodaysLog() {
        val server = PhoneApp.server!!
        server.accounts["fb@test.example"] = StandInServer.Account(server.nextId(), "fb@test.example", "abc123")
        // Signed out, so the first feedback tap must send the user to the login page.
        UserInfoManager.getInstance().logout()
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val setting = controller.get()
        setting.findViewById<View>(R.id.setting_item_feedback).performClick()
        // The login page is launched through the application context, so it is read from the
        // application's shadow, not the activity's.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("Login"))

        var signedIn = false
        LMS.getInstance().login("fb@test.example", "abc123") { signedIn = it.code == LMS.SUCCESS }
        waitFor { signedIn }
        // Pausing and resuming lets the page see the sign-in made through the SDK; the next wait
        // confirms the local user is logged in.
        controller.pause().resume()
        waitFor { UserInfoManager.getInstance().isLogin }
        // Writes one log line, so that today's log file, named with the ISO date, exists for the
        // feedback to upload.
        XLog.i("feedback test")
        waitFor { File(app.getExternalFilesDir("log"), "logs_${java.time.LocalDate.now()}.log").exists() }

        val page = open(setting, R.id.setting_item_feedback)
        page.findViewById<EditText>(R.id.feedback_edit).setText("The image freezes")
        page.findViewById<View>(R.id.feedback_submit).performClick()
        waitFor { page.isFinishing }
        // Exactly one feedback and one log upload must reach the server, linked by the same
        // fileSecret.
        val sent = server.feedback.single()
        assertTrue(sent.getString("content").startsWith("The image freezes"))
        assertEquals(server.logs.single().getString("fileSecret"), sent.getString("fileSecret"))
    }

    @Test
    fun helpListsEightQuestionsAndShowsTheAnswer() {
        val page = open(openSettings(), R.id.setting_item_question)
        // The help page has eight rows; row 1 opens a dialog whose text includes answer2.
        assertEquals(8, page.findViewById<LinearLayout>(R.id.setting_list).childCount)
        row(page, 1).performClick()
        assertTrue(page.getString(R.string.answer2) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun questionnaireOpensItsAddress() {
        val setting = openSettings()
        // The dialog is built directly with a local address. Its go button opens the web page that
        // must load that same address.
        val dialog = QuestionnaireDialog(setting, QuestionnaireBean("http://127.0.0.1:1/q.html"))
        dialog.show()
        dialog.findViewById<View>(R.id.tv_go).performClick()
        val page = start(shadowOf(setting).nextStartedActivity)
        assertEquals("http://127.0.0.1:1/q.html", shadowOf(page.findViewById<WebView>(R.id.setting_web)).lastLoadedUrl)
    }

    @Test
    fun manualShowsTheShippedPage() {
        val page = open(openSettings(), R.id.setting_item_pdf)
        val url = shadowOf(page.findViewById<WebView>(R.id.setting_web)).lastLoadedUrl
        // The loaded address points into the app's assets. Stripping the asset prefix opens the
        // same file, whose HTML must mention the user manual.
        val html = page.assets.open(url.removePrefix("file:///android_asset/")).bufferedReader().readText()
        assertTrue(html.contains("user manual"))
    }

    @Test
    fun clearCacheDeletesOnlyThisUsersRowsAndTheCache() {
        val db = AppDatabase.getInstance()
        val tables = listOf("thermal", "thermal_min", "thermal_hour", "thermal_day")
        // Sums one user's rows over all four tables, so a user with one row in each counts 4.
        fun count(user: String) = onIo {
            tables.sumOf { t -> db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $t WHERE user_id = ?", arrayOf(user)).use { it.moveToFirst(); it.getInt(0) } }
        }
        // Users 7 and 8 each get one row per table: three through raw SQL, and thermal_day through
        // its DAO.
        onIo {
            for (user in listOf("7", "8")) {
                for (t in tables.dropLast(1)) db.openHelper.writableDatabase.execSQL("INSERT INTO $t (user_id, thermal, create_time) VALUES (?, 1, 1)", arrayOf(user))
                db.thermalDayDao().insert(ThermalDayEntity().apply { userId = user })
            }
        }
        // External storage is mounted, so that the external cache directory exists and holds a
        // file to delete.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val cached = File(app.externalCacheDir, "old.tmp").apply { writeText("x") }
        // Clearing applies to the current user, 7. User 8 must keep all four rows, and the cached
        // file must be gone.
        SharedManager.setUserId("7")
        openSettings().findViewById<View>(R.id.setting_item_clear).performClick()
        // The clear runs in the background; the finished dialog's text is the signal that it is
        // done.
        waitFor { ShadowDialog.getLatestDialog()?.let { app.getString(R.string.clear_finish) in texts(it.window!!.decorView) } == true }
        assertEquals(0, count("7"))
        assertEquals(4, count("8"))
        assertFalse(cached.exists())
    }

    @Test
    fun withoutCompanionAppTheDownloadPageOpens() {
        val setting = openSettings()
        // With no companion package installed, the transfer row is hidden and the download row
        // opens NewAppActivity.
        assertEquals(View.GONE, setting.findViewById<View>(R.id.cl_gallery_transfer).visibility)
        assertTrue(open(setting, R.id.cl_new_app_download) is NewAppActivity)
    }

    @Test
    fun galleryTransferZipsTheIrFilesForTheCompanionApp() {
        val pkg = "com.dorritro.topInfrared"
        // Installs a package with a launcher activity and grants image access. Storage is mounted
        // and reports 1 000 000 blocks in total, free and available, so the transfer has space to
        // work in.
        val pm = shadowOf(app.packageManager)
        @Suppress("DEPRECATION")
        pm.installPackage(PackageInfo().apply { packageName = pkg; versionCode = 3301 })
        val launcher = ComponentName(pkg, "com.dorritro.transfer.TransferActivity")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
        // One .jpg in the gallery and one .ir file in the IR gallery; only the .ir file may be
        // sent.
        File(FileConfig.getGalleryDir(), "a.jpg").writeText("jpg")
        File(FileConfig.getIrGalleryDir(), "a.ir").writeText("ir data")

        val page = open(openSettings(), R.id.cl_gallery_transfer)
        page.findViewById<View>(R.id.tv_transfer).performClick()
        // The page closes after handing the archive to the companion's launcher activity.
        waitFor { page.isFinishing }
        val sent = shadowOf(page).nextStartedActivity
        assertEquals(launcher, sent.component)
        val dialog = ShadowDialog.getLatestDialog() as TransferDialog
        // Progress of 1 out of 1 matches the single .ir file.
        assertEquals(1, dialog.max)
        assertEquals(1, dialog.progress)
        // The archive sits in transferDir, under the last path segment of the URI passed in the
        // intent.
        val zip = File(FileConfig.transferDir, sent.data!!.lastPathSegment!!)
        assertEquals(listOf("a.ir"), ZipFile(zip).use { z -> z.entries().toList().map { it.name } })
    }

    @Test
    fun switchesAreSavedWhereARestartReadsThem() {
        val setting = openSettings()
        val config = setting.findViewById<CompoundButton>(R.id.setting_item_config_select)
        // Setting false and then true makes sure the change listener fires even if the switch was
        // already on; the confirm dialog must then be accepted.
        config.isChecked = false
        config.isChecked = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_tip_success_btn).performClick()
        assertTrue(SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(CameraLiveDateUtil.SP_KEY_CAMERA_OPEN_SAVE))
        val shutter = setting.findViewById<CompoundButton>(R.id.setting_item_auto_shutter_select)
        // The same pair of calls on the auto-shutter switch ends at false.
        shutter.isChecked = true
        shutter.isChecked = false
        // The IR settings are stored as one JSON string, so the flag is found by its text.
        assertTrue(SPUtils.getInstance(SP_NAME_CAMERA).getString(CameraLiveDateUtil.SP_KEY_CAMERA_IR).contains("\"auto_shutter\":false"))
        config.isChecked = false
        // Turning the config switch off clears the saved flag without any dialog.
        assertFalse(SPUtils.getInstance(SP_NAME_CAMERA).getBoolean(CameraLiveDateUtil.SP_KEY_CAMERA_OPEN_SAVE))
    }
}
