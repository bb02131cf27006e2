/*
 * Robolectric tests of the LMS SDK. One checks that the endpoint URLs are built from the server
 * address saved in SPUtils. The other drives the login screen against a local HTTP server and
 * checks both the request it sends and the account LMS stores. setUp clears the static mInstance
 * of LMS, SPUtils and AccountManagerHelper, so each getInstance call rebuilds them on the fresh
 * application. Both tests save the address first and then call initAsApp.
 */
package com.dorritro.lms.sdk

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.dorritro.lms.sdk.encryption.Encryption
import com.dorritro.lms.sdk.helper.AccountManagerHelper
import com.dorritro.lms.sdk.utils.AesHelper
import com.dorritro.lms.sdk.utils.MD5Util
import com.dorritro.lms.sdk.utils.SPUtils
import com.dorritro.lms.sdk.weiget.ExpandEditText
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig

/**
 * Uses the plain Application class, so only what initAsApp sets up configures the SDK.
 */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class LMSTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // Robolectric gives each test a new application.
        app = RuntimeEnvironment.getApplication()
        // the SDK's singletons hold the previous test's application
        for (cls in listOf(LMS::class.java, SPUtils::class.java, AccountManagerHelper::class.java)) {
            // The field is private and static, so it is made accessible and set with a null
            // receiver. Renaming mInstance in any of the three classes breaks this line at run
            // time.
            cls.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** What App.onCreate does with the SDK. */
    private fun initAsApp() {
        // The app key and secret set here are the values the sign check at the end of the login
        // test recomputes with.
        LMS.getInstance().init(app).setProductType("TC001").setSoftwareCode("TC001")
            .setEnabledLog(false).setAppKey("key").setAppSecret("secret")
    }

    @Test
    fun urlsFollowTheSavedServerAddress() {
        SPUtils.getInstance(app).put("KEY_BASE_URL", "http://127.0.0.1:8123")
        initAsApp()
        assertEquals("http://127.0.0.1:8123/", UrlConstant.BASE_URL)
        assertEquals("http://127.0.0.1:8123/api/v1/auth/oauth/token", UrlConstant.URL_LOGIN)
        assertEquals("http://127.0.0.1:8123/api/v1/user/info", UrlConstant.URL_GET_USERINFO)

        // nothing saved (SPUtils gives "null"): the address already in force stays
        SPUtils.getInstance(app).put("KEY_BASE_URL", "null")
        UrlConstant.setBaseUrl("http://10.0.0.9:9000/", false)
        LMS.getInstance().setUrlType(false)
        assertEquals("http://10.0.0.9:9000/api/v1/user/register", UrlConstant.URL_REGISTER)
    }

    @Test
    fun loginScreenSignsInAndStoresTheAccount() {
        var query = ""
        var auth = ""
        // Port 0 lets the system pick a free port, and the test reads it back through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/v1/auth/oauth/token") { exchange ->
            query = exchange.requestURI.rawQuery
            // Both captured values are written on the server's thread and read only after the
            // activity has finished.
            auth = exchange.requestHeaders.getFirst("Authorization")
            // A token response whose access_token and user_info.dorritroId are asserted after
            // login.
            val body = ("{\"access_token\":\"tok-1\",\"token_type\":\"bearer\",\"refresh_token\":\"ref-1\",\"expires_in\":7200," +
                    "\"scope\":\"server\",\"user_id\":7,\"user_info\":{\"dorritroId\":\"D42\",\"userName\":\"Ann\"}}").toByteArray()
            // The declared length must equal the bytes written, or the client sees a truncated or
            // hanging body.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            SPUtils.getInstance(app).put("KEY_BASE_URL", "http://127.0.0.1:${server.address.port}/")
            initAsApp()
            val lms = LMS.getInstance()
            assertFalse(lms.isLogin)

            // activityLogin starts LmsLoginActivity, and the test builds that activity from the
            // intent recorded on the application's shadow.
            lms.activityLogin()
            val activity = Robolectric.buildActivity(com.dorritro.lms.sdk.activity.LmsLoginActivity::class.java,
                shadowOf(app).nextStartedActivity).setup().get()
            activity.findViewById<EditText>(R.id.et_name).setText("ann@example.com")
            activity.findViewById<ExpandEditText>(R.id.et_pass).setText("Secret123")
            activity.findViewById<Button>(R.id.btn_login).performClick()
            val deadline = System.currentTimeMillis() + 10_000
            // Polls for up to 10 seconds. Idling the main looper runs whatever the network thread
            // posts back, and the sleep gives that thread time to work.
            while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(activity.isFinishing)

            // the request: OAuth client credential, signed query, AES password
            assertEquals("Basic " + Config.DEFAULT_AUTH_TOKEN, auth)
            // Each name=value pair is split at its first "=" and only the value is URL-decoded.
            val params = query.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            assertEquals("ann@example.com", params["username"])
            assertEquals("password", params["grant_type"])
            // After one decode, the password still equals the URL-encoded form of AesHelper's
            // output.
            assertEquals(URLEncoder.encode(AesHelper.encryptPass("Secret123"), "UTF-8"), params["password"])
            // The sign is the MD5 of appkey, nonceStr, timestamp and appSecret in that order.
            // nonceStr and timestamp are read back from the request because they differ on every
            // call.
            assertEquals(MD5Util.md5("appkey=key&nonceStr=${params["nonceStr"]}&timestamp=${params["timestamp"]}&appSecret=secret"),
                params["sign"])

            // the account: token, password kept encoded, the user of the response as the local user
            assertTrue(lms.isLogin)
            assertEquals("tok-1", lms.token)
            assertEquals("ann@example.com", lms.loginName)
            // The password is kept in its Encryption form, and decodeKey returns the typed text.
            assertEquals("Secret123", Encryption.decodeKey(lms.loginPass))
            assertEquals("D42", lms.localUserInfo.dorritroId)

            lms.logout()
            assertFalse(lms.isLogin)
            assertNull(lms.localUserInfo)
        } finally {
            // Runs in finally, so a failed assertion still releases the port.
            server.stop(0)
        }
    }
}
