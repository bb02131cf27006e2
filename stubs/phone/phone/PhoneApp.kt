/*
 * Stand-in for what the phone does before the app's own code runs: it keeps the app's data between starts, starts
 * the server stand-in on loopback and saves its address as the app's server setting (KEY_BASE_URL, the setting
 * LmsEnvConfigureActivity writes), and makes ARouter's generated route classes findable. On a phone ARouter finds them by scanning the APK's dex; under
 * Robolectric there is no dex, so the route cache that ARouter trusts (its own SharedPreferences, keyed by the app's
 * version) is seeded from the classpath before App.onCreate runs ARouter.init. App itself is unchanged: this is a
 * Robolectric shadow of it (Config(shadows = [PhoneApp::class])) that does the phone's part, then runs App.onCreate.
 */
package phone

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.core.content.FileProvider
import com.alibaba.android.arouter.utils.Consts
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.helper.AccountManagerHelper
import com.dorritro.lms.sdk.utils.SPUtils
import com.dorritro.tc001.app.App
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import server.StandInServer
import server.withAllRoutes
import java.io.File
import java.net.JarURLConnection

@Implements(App::class)
class PhoneApp : ShadowApplication() {
    @RealObject
    private lateinit var app: App

    @ForType(App::class)
    private interface AppReflector {
        @Direct
        fun onCreate()
    }

    @Implementation
    protected fun onCreate() {
        // as on a phone, the public folders (DCIM: the gallery) and the apps' external files lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).parentFile!!.toPath())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        newProcess()
        restoreData(app)
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19) // the phone's storage: 4 GiB, half of it free
        server = StandInServer().withAllRoutes().start()
        if (saveServerSetting) SPUtils.getInstance(app).put("KEY_BASE_URL", server!!.baseUrl)
        seedRouteCache(app)
        reflector(AppReflector::class.java, app).onCreate()
    }

    companion object {
        /** The server stand-in this start of the app talks to. */
        var server: StandInServer? = null

        /** Whether the server's address is saved as the app's server setting (a test may start a phone that never had it). */
        var saveServerSetting = true

        /**
         * A phone starts the app in a new process. Robolectric keeps one class loader for many starts, so the
         * singletons that hold the last start's preferences are let go.
         */
        private fun newProcess() {
            (Class.forName("com.blankj.utilcode.util.SPUtils").getDeclaredField("SP_UTILS_MAP")
                .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear() // roots of the last start's storage
            for (cls in listOf(LMS::class.java, SPUtils::class.java, AccountManagerHelper::class.java)) {
                cls.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
            }
        }

        /** Where the phone keeps the app's data between runs (system property phone.data; none in tests). */
        private val store: File? = System.getProperty("phone.data")?.let { File(it) }

        private fun places(app: Application) = listOf("data" to app.dataDir, "sdcard" to Environment.getExternalStorageDirectory())

        fun restoreData(app: Application) {
            val root = store ?: return
            for ((name, dir) in places(app)) File(root, name).takeIf { it.isDirectory }?.let { copyKeepingTimes(it, dir) }
        }

        fun saveData(app: Application) {
            val root = store ?: return
            Thread.sleep(300) // SharedPreferences.apply() writes on a worker thread
            for ((name, dir) in places(app)) {
                File(root, name).deleteRecursively()
                if (dir.isDirectory) copyKeepingTimes(dir, File(root, name))
            }
        }

        /** Files keep their times, as on the phone (the gallery lists them newest first). */
        private fun copyKeepingTimes(from: File, to: File) {
            from.copyRecursively(to, true)
            from.walk().forEach { File(to, it.relativeTo(from).path).setLastModified(it.lastModified()) }
        }

        /**
         * ARouter trusts this set only while the saved version name and code match the app's and
         * its debug mode is off; otherwise it rescans the dex, which finds nothing here.
         */
        fun seedRouteCache(app: Application) {
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, routeClassNames())
                .putString(Consts.LAST_VERSION_NAME, info.versionName)
                .putInt(Consts.LAST_VERSION_CODE, info.versionCode)
                .commit()
        }

        /** Every class in ARouter's routes package, from the directories and jars of the classpath. */
        private fun routeClassNames(): Set<String> {
            val pkg = Consts.ROUTE_ROOT_PAKCAGE
            val path = pkg.replace('.', '/')
            val names = sortedSetOf<String>()
            for (url in PhoneApp::class.java.classLoader!!.getResources(path)) {
                when (url.protocol) {
                    "file" -> File(url.toURI()).list()?.filter { it.endsWith(".class") }
                        ?.forEach { names += "$pkg.${it.removeSuffix(".class")}" }
                    "jar" -> (url.openConnection() as JarURLConnection).jarFile.use { jar ->
                        jar.entries().asSequence().map { it.name }
                            .filter { it.startsWith("$path/") && it.endsWith(".class") && it.count { c -> c == '/' } == path.count { c -> c == '/' } + 1 }
                            .forEach { names += it.removeSuffix(".class").replace('/', '.') }
                    }
                }
            }
            return names
        }
    }
}
