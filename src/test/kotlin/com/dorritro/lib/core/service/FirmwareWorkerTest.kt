package com.dorritro.lib.core.service

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dorritro.lib.core.service.bean.FileEvent
import com.dorritro.waitUntil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import phone.PhoneApp
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The firmware download worker as IRUpgradeViewModel runs it (WorkManager, url and file_name): each run ends with its result event. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class])
class FirmwareWorkerTest {
    private val events = Collections.synchronizedList(ArrayList<FileEvent>())
    /**
     * Values 0..255 repeating over 3000 bytes, so a truncated or reordered file fails the final
     * compare.
     */
    private val body = ByteArray(3000) { it.toByte() }
    private val requested = CountDownLatch(1)
    private val release = CountDownLatch(1)

    /** A file server: chunked.zip without telling its length (chunked), slow.zip only once released. */
    private val files = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/chunked.zip") { send(it, chunked = true) }
        createContext("/slow.zip") {
            requested.countDown()
            // Every slow.zip request, HEAD included, is held until released; the 20 s cap keeps a
            // handler from waiting forever.
            release.await(20, TimeUnit.SECONDS)
            send(it, chunked = false)
        }
        // A pool, so a held slow.zip request does not block the other requests.
        executor = java.util.concurrent.Executors.newCachedThreadPool()
        start()
    }

    /** HEAD tells the length (if told at all), GET sends the bytes. */
    private fun send(exchange: HttpExchange, chunked: Boolean) = exchange.run {
        val head = requestMethod == "HEAD"
        if (head && !chunked) responseHeaders.add("Content-Length", body.size.toString())
        // Length -1 sends no body (HEAD), 0 sends chunked with no length told, and otherwise the
        // full length is given.
        sendResponseHeaders(200, if (head) -1 else if (chunked) 0 else body.size.toLong())
        responseBody.use { if (!head) it.write(body) }
    }
    private fun url(name: String) = "http://127.0.0.1:${files.address.port}/$name"

    @Subscribe
    fun onFileEvent(event: FileEvent) {
        events += event
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    @After
    fun stop() {
        // Lets a handler still held on release finish before the server stops.
        release.countDown()
        EventBus.getDefault().unregister(this)
        files.stop(0)
    }

    private fun enqueue(url: String, name: String) = WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(
        OneTimeWorkRequest.Builder(FirmwareWorker::class.java)
            .setInputData(Data.Builder().putString("url", url).putString("file_name", name).build()).build())

    /** The results posted for url after the worker's start, waiting up to 15 s for the count given. */
    private fun results(url: String, count: Int = 1): List<Int> {
        // Events with action 101 are skipped; every other event for the url counts as a run's
        // result.
        val ended = { events.filter { it.url == url && it.action != 101 }.map { it.action } }
        // A short wait is not a failure here, since the assertion below compares whatever arrived.
        runCatching { waitUntil(15_000, 20) { ended().size >= count } }
        return ended()
    }

    @Test
    fun everyRunEndsWithItsResult() {
        // the same download while it is still running: the engine refuses the second one (warn)
        enqueue(url("slow.zip"), "same.zip")
        // The first run must already hold the server when the duplicate is queued, or the two
        // could simply finish one after the other.
        waitUntil(15_000, 20) { requested.count == 0L }
        enqueue(url("slow.zip"), "same.zip")
        val busy = results(url("slow.zip"))
        release.countDown()
        val both = results(url("slow.zip"), 2)

        // a download whose length the server does not tell
        enqueue(url("chunked.zip"), "chunked.zip")
        val chunked = results(url("chunked.zip"))
        // the same url again, now on the phone
        enqueue(url("chunked.zip"), "chunked.zip")
        val again = results(url("chunked.zip"), 2)

        // busy is the duplicate's result alone, while the first is still held; both adds the
        // first's after release; again is a second download to the same file name.
        assertEquals(listOf(listOf(400), listOf(400, 200), listOf(200), listOf(200, 200)), listOf(busy, both, chunked, again))
        // The last file must hold every byte even though the server never told its length.
        val file = File(events.last().filePath)
        assertEquals(body.toList(), file.readBytes().toList())
    }
}
