/*
 * Follows a failed request through three layers. launchUI in BaseViewModel turns an exception into
 * an error LiveData value. BaseRepository.request turns a reply's code into either a pass or an
 * exception. The base fragment's requestError turns an exception into the text and URL handed to
 * httpErrorTip. errorOf drives the first layer synchronously by joining the coroutine and then
 * running the main looper. The screen tests override httpErrorTip so that what would be shown is
 * collected instead.
 */
package com.dorritro.lib.core.ktbase

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.R
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.http.BaseRepository
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

/** How a failed request reaches the screen: BaseViewModel's mapping, BaseRepository's reply check, the base screen's messages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseViewModelErrorTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Gives the blankj utilities the application before any case runs, since the code under
        // test may reach resources through them.
        Utils.init(app)
    }

    private fun httpError(code: Int, body: String = ""): HttpException {
        // The request URL set here is what HttpErrException is expected to report as its url.
        val raw = okhttp3.Response.Builder().code(code).message("err").protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://127.0.0.1/api/v1/message/list").build()).build()
        // Retrofit's Response.error accepts only a non-2xx raw response, so code must be an error
        // status.
        return HttpException(Response.error<Any>(body.toResponseBody("application/json".toMediaType()), raw))
    }

    /** The exception posted to error when the request block throws e. */
    private fun errorOf(e: Exception): Exception? {
        val vm = BaseViewModel()
        // launchUI returns a Job; joining it ensures the block has thrown and its handler has run
        // before the error value is read.
        runBlocking { vm.launchUI { throw e }.join() }
        // A value posted to the LiveData from the coroutine lands only when the main looper runs,
        // so the looper is idled before reading.
        shadowOf(Looper.getMainLooper()).idle()
        return vm.getError().value
    }

    @Test
    fun httpFailuresMapToTokenServerAndCodedErrors() {
        // A 401 becomes TokenInvalidException carrying the http_code_401 text, while a 504 becomes
        // ServerException.
        val token = errorOf(httpError(401))
        assertTrue(token is BaseRepository.TokenInvalidException)
        assertEquals(app.getString(R.string.http_code_401), token!!.message)
        assertTrue(errorOf(httpError(504)) is BaseRepository.ServerException)

        // For a 500, the body's JSON code (4003) and the request URL are carried over, but the
        // message is the generic http_code_default text rather than the body's msg.
        val coded = errorOf(httpError(500, """{"code":"4003","msg":"x"}""")) as BaseRepository.HttpErrException
        assertEquals("4003", coded.code)
        assertEquals("http://127.0.0.1/api/v1/message/list", coded.url)
        assertEquals(app.getString(R.string.http_code_default), coded.message)
        // A body that is not JSON still gives an HttpErrException, with the code "default".
        assertEquals("default", (errorOf(httpError(500, "not json")) as BaseRepository.HttpErrException).code)
    }

    @Test
    fun repositoryPassesOnlySuccessfulReplies() {
        val repo = BaseRepository()
        // A reply with code "2000" is returned unchanged by request, and an equal object comes
        // back.
        val ok = Resp("2000", "ok", 5)
        assertEquals(ok, runBlocking { repo.request { ok } })
        // The reply code "401" is turned into TokenInvalidException even though the HTTP call
        // itself succeeded.
        val expired = runCatching { runBlocking { repo.request { Resp<Int>("401") } } }.exceptionOrNull()
        assertTrue(expired is BaseRepository.TokenInvalidException)
        // Any other failing code is turned into ServerException, whose message is the reply's msg
        // ("name taken").
        val refused = runCatching { runBlocking { repo.request { Resp<Int>("5001", "name taken") } } }.exceptionOrNull()
        assertTrue(refused is BaseRepository.ServerException)
        assertEquals("name taken", refused!!.message)
    }

    @Test
    fun screenShowsTimeoutAsRequestTimedOutAndHttpErrorsWithTheirUrl() {
        val shown = mutableListOf<Pair<String, String>>()
        // This fragment is never attached: requestError is called directly, so initContentView can
        // return 0.
        val fragment = object : BaseViewModelFragment<BaseViewModel>() {
            override fun providerVMClass() = BaseViewModel::class.java
            override fun initContentView() = 0
            override fun initView() {}
            override fun initData() {}
            override fun httpErrorTip(text: String, requestUrl: String) {
                shown += text to requestUrl
            }
        }
        // withTimeout(1) around delay(1000) gives a genuine TimeoutCancellationException to feed
        // the screen.
        val timeout = runCatching { runBlocking { withTimeout(1) { delay(1000) } } }.exceptionOrNull()
        assertTrue(timeout is TimeoutCancellationException)
        // The expected result below is that a timeout shows http_code_408 with an empty URL, an
        // HttpErrException shows its own message and URL, and any other exception shows
        // http_code_default with an empty URL.
        fragment.requestError(timeout as Exception)
        fragment.requestError(BaseRepository.HttpErrException("bad", "4003", "http://h/x"))
        fragment.requestError(IllegalStateException())
        assertEquals(
            listOf(
                app.getString(R.string.http_code_408) to "",
                "bad" to "http://h/x",
                app.getString(R.string.http_code_default) to ""
            ),
            shown
        )
    }

    /** A page on the base fragment (the toolbar layout) that sets its menu image as it is created and notes the errors it shows. */
    class Page : BaseViewModelFragment<BaseViewModel>() {
        /**
         * When false, providerVMClass returns null, so the page runs without a view model.
         */
        var withModel = true
        val shown = mutableListOf<String>()
        override fun providerVMClass() = if (withModel) BaseViewModel::class.java else null
        override fun initContentView() = R.layout.include_toolbar
        override fun initView() {}
        override fun initData() {}
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // setRightImg is called in onCreate, before the fragment's view exists, so the menu
            // image has to be held until the toolbar is inflated.
            setRightImg(R.drawable.core_back, View.OnClickListener { })
        }
        override fun httpErrorTip(text: String, requestUrl: String) {
            shown += text
        }
    }

    @Test
    fun pagesTakeAnEarlyMenuImageNeedNoViewModelAndHearNothingOnceRemoved() {
        // The AppCompat theme is set before setup, because AppCompat views fail to inflate under a
        // non-AppCompat theme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val page = Page()
        val bare = Page().apply { withModel = false }
        // commitNow adds both pages at once, so by the next line the page without a model has come
        // up too.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).add(android.R.id.content, bare).commitNow()
        val menu = page.requireView().findViewById<View>(R.id.toolbar_menu_img)
        assertTrue(menu.visibility == View.VISIBLE && menu.hasOnClickListeners())

        // The page's BaseViewModel is taken from the page's own store and kept, so an error can be
        // set on it after the page is gone.
        val model = ViewModelProvider(page)[BaseViewModel::class.java]
        host.supportFragmentManager.beginTransaction().remove(page).commitNow()
        // Setting the error after removal must reach no observer: a lifecycle-bound LiveData
        // observer is dropped once its owner is destroyed, so shown stays empty.
        model.getError().value = IllegalStateException()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), page.shown)
    }
}
