/*
 * Stand-in for the phone: Android starts App, then the launcher activity; here the host is Robolectric, which has
 * no launcher of its own. This runner boots the app in Robolectric from the manifest's launcher activity, keeps
 * the activity stack as the phone would (starts, results, finishes), keeps the app's data between runs
 * (target/phone-data), then reads typed commands and prints the screen after each (toasts too):
 *
 *   screen                 print the screen (activity, the dialog over it, visible views with their ids and texts or
 *                          descriptions, [on]/[off] for a check box, [disabled] for a disabled view)
 *   tap <id|text>          tap a view by its id name or its text (a list row too); a disabled one does nothing
 *   type <id> <text>       type text into a field
 *   back                   press back
 *   wait [ms]              let time pass (default 1000 ms); it passes too while the phone waits for the next command
 *   shot <file.png>        save a screenshot
 *   start <class>          start an activity by class name (for screens nothing in the app opens)
 *   swipe <id> left|right|up|down   fling a finger across a view
 *   seek <id> <percent>    drag a seek bar's thumb to that position
 *   allow / deny           answer the pending permission request as the user does on the system dialog
 *   pick <file>            answer the pending pick or capture request (gallery or camera app) with that file
 *   plug / unplug          plug the (simulated) USB thermal camera into the phone's socket, or pull it out
 *   release <versionCode>  the server stand-in's newest app version becomes that one
 *   message <email> <text> the server stand-in posts a message to that account
 *   quit                   end the run
 */
package phone

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.dalvitro.usbir.camera.SimulatedCamera
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.appVersionCode
import server.postMessage
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

fun main() {
    val result = JUnitCore().run(PhoneSession::class.java)
    result.failures.forEach { println("phone: ${it.message}\n${it.trace}") }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneApp::class, PhoneMediaRetriever::class], qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneSession {
    @Test
    fun run() {
        Phone(BufferedReader(InputStreamReader(System.`in`))).run()
    }
}

class Phone(private val input: BufferedReader) {
    private class Entry(val controller: ActivityController<out Activity>, val requestCode: Int, val parent: Activity?)

    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Entry>()
    private var lastToast: Toast? = null
    /** A request to another app (the system's permission dialog, a gallery or camera app) that awaits its answer. */
    private var pending: Pair<Intent, Activity>? = null
    /** Typed lines, read as they come: meanwhile the phone goes on, as a phone does while its user thinks. */
    private val typed = LinkedBlockingQueue<String>()
    @Volatile private var typingEnded = false

    fun run() {
        thread(isDaemon = true) { while (true) typed.put(input.readLine() ?: break); typingEnded = true }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        launch(launcher, -1, null)
        settle(Duration.ofMillis(2000))
        printScreen()
        while (true) {
            if (stack.isEmpty()) { println("[the app is closed]"); break }
            print("> "); System.out.flush()
            var next = typed.poll()
            while (next == null && !typingEnded) { try { settle(Duration.ofMillis(100)) } catch (e: Throwable) { println("[error] $e") }; next = typed.poll() }
            val line = (next ?: typed.poll() ?: break).trim()
            if (line.isEmpty()) continue
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "").trim()
            try {
                when (cmd) {
                    "screen" -> {}
                    "tap" -> tap(arg)
                    "type" -> type(arg.substringBefore(' '), arg.substringAfter(' ', ""))
                    "swipe" -> swipe(arg.substringBefore(' '), arg.substringAfter(' ', ""))
                    "seek" -> seek(arg.substringBefore(' '), arg.substringAfter(' ', "").toFloat())
                    "allow", "deny" -> answerPermissions(cmd == "allow")
                    "pick" -> pick(File(arg))
                    "back" -> topDialog()?.onBackPressed() ?: top()?.onBackPressed()
                    "wait" -> settle(Duration.ofMillis(arg.toLongOrNull() ?: 1000))
                    "shot" -> shot(arg.ifEmpty { "screen.png" })
                    "start" -> launch(Intent(app, Class.forName(arg)), -1, null)
                    "plug" -> SimulatedCamera.attach()
                    "unplug" -> SimulatedCamera.detach()
                    "release" -> appVersionCode = arg.toInt()
                    "message" -> PhoneApp.server!!.run {
                        val text = arg.substringAfter(' ', "")
                        postMessage(accounts[arg.substringBefore(' ')] ?: error("no account '${arg.substringBefore(' ')}'"), text, text)
                    }
                    "quit" -> break
                    else -> println("commands: screen, tap <id|text|x,y>, type <id> <text>, swipe <id> left|right|up|down, seek <id> <percent>, allow, deny, pick <file>, back, wait [ms], shot <file>, start <class>, plug, unplug, release <versionCode>, message <email> <text>, quit")
                }
                if (cmd != "wait") settle(Duration.ofMillis(300))
            } catch (e: Throwable) {
                println("[error] $e")
            }
            printScreen()
        }
        PhoneApp.saveData(app)
    }

    private fun top(): Activity? = stack.lastOrNull()?.controller?.get()

    private fun launch(intent: Intent, requestCode: Int, parent: Activity?) {
        val cls = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: return run {
                if (requestCode >= 0 && parent != null) pending = intent to parent
                val names = intent.getStringArrayExtra(PERMISSION_NAMES)
                println(if (names != null) "[the system asks: allow ${names.joinToString()}?]"
                    else "[sent to another app: $intent${intent.extras?.let { " " + it.keySet() } ?: ""}]")
            }
        // A phone creates and resumes the new activity before the old one gets onStop. Here the
        // old one is paused and stopped before the new one is built.
        stack.lastOrNull()?.controller?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(cls) as Class<Activity>, intent)
        stack.add(Entry(controller, requestCode, parent))
        controller.setup()
    }

    /** Lets time pass on the main looper and on the app's own threads, following the app's starts and finishes. */
    private fun settle(time: Duration) {
        var left = time.toMillis()
        do {
            val step = minOf(left, 100L)
            // real time too: the app's threads, whose posts an idle main thread handles as they come, and animations timed by System.nanoTime
            val end = System.currentTimeMillis() + step
            while (System.currentTimeMillis() < end) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            drawFrame()
            follow()
            left -= step
        } while (left > 0)
    }

    private var frame: Bitmap? = null

    /** The display draws a frame of the top screen: animations that advance as they are drawn (MotionLayout) go on. */
    private fun drawFrame() {
        val root = top()?.window?.decorView?.takeIf { it.width > 0 && it.height > 0 } ?: return
        val bitmap = frame?.takeIf { it.width == root.width && it.height == root.height }
            ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frame = it }
        root.draw(Canvas(bitmap))
    }

    private fun follow() {
        while (true) {
            // the started-activity record is the instrumentation's, one for the whole app, read through any activity
            val shadow = shadowOf(top() ?: break)
            val forResult = shadow.nextStartedActivityForResult ?: break
            shadow.nextStartedActivity
            launch(forResult.intent, forResult.requestCode, top())
            shadowOf(Looper.getMainLooper()).idle()
        }
        while (stack.isNotEmpty() && stack.last().controller.get().isFinishing) {
            val entry = stack.removeAt(stack.size - 1)
            val activity = entry.controller.get()
            // A phone resumes the parent before the finished activity gets onStop and onDestroy.
            // Here the finished one is destroyed first. Its result reaches the parent before
            // onRestart, as a phone gives onActivityResult before onResume.
            entry.controller.pause().stop().destroy()
            val parent = stack.lastOrNull()?.controller
            if (parent != null) {
                if (entry.requestCode >= 0 && entry.parent === parent.get()) {
                    val shadow = shadowOf(activity)
                    shadowOf(parent.get()).receiveResult(entry.controller.intent, shadow.resultCode, shadow.resultIntent)
                }
                parent.restart().resume()
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The last dialog still showing over the top page: one left open on a page underneath is not seen. */
    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && activityOf(it) === top() }

    /** The dialog's page: its owner, or (a dialog made from a wrapped context) the activity that the context wraps. */
    private fun activityOf(dialog: Dialog): Activity? = dialog.ownerActivity
        ?: generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.firstNotNullOfOrNull { it as? Activity }

    private fun roots(): List<View> = listOfNotNull(topDialog()?.window?.decorView ?: top()?.window?.decorView)

    private fun find(key: String): View? {
        for (root in roots()) {
            all(root).firstOrNull { it.isShown && idName(it) == key }?.let { return it }
            all(root).firstOrNull { it.isShown && it is TextView && it.text.toString().equals(key, true) }?.let { return it }
            all(root).firstOrNull { it.isShown && it is TextView && it.text.toString().contains(key, true) }?.let { return it }
        }
        return null
    }

    private fun tap(key: String) {
        // x,y: a finger on that point of the screen (a shot's pixels), for a button with neither id nor text
        Regex("(\\d+),(\\d+)").matchEntire(key)?.let { m ->
            val (x, y) = m.destructured
            return touch(roots().first(), x.toFloat() to y.toFloat(), x.toFloat() to y.toFloat())
        }
        var view = find(key) ?: error("no view '$key' on screen")
        while (!view.isClickable && view.parent is View) {
            (view.parent as? AdapterView<*>)?.let { list ->
                val position = list.getPositionForView(view)
                list.performItemClick(view, position, list.getItemIdAtPosition(position))
                return
            }
            view = view.parent as View
        }
        // as a finger on a disabled button: nothing happens
        if (!view.isEnabled) return println("[${idName(view) ?: key} is disabled: nothing happens]")
        view.performClick()
    }

    /** A finger on the screen: down at the first point, through the others 10 ms apart, up at the last (view coordinates). */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val event = MotionEvent.obtain(start, start + 10L * i, action, at[0] + x, at[1] + y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    private fun swipe(key: String, direction: String) {
        val view = find(key) ?: error("no view '$key' on screen")
        val (w, h) = view.width.toFloat() to view.height.toFloat()
        val (from, to) = when (direction) {
            "left" -> (0.8f * w to h / 2) to (0.2f * w to h / 2)
            "right" -> (0.2f * w to h / 2) to (0.8f * w to h / 2)
            "up" -> (w / 2 to 0.8f * h) to (w / 2 to 0.2f * h)
            "down" -> (w / 2 to 0.2f * h) to (w / 2 to 0.8f * h)
            else -> error("swipe left, right, up or down")
        }
        touch(view, *Array(7) { i -> from.first + (to.first - from.first) * i / 6 to from.second + (to.second - from.second) * i / 6 })
    }

    /** Drags from a little beside the position to it, as a finger does (a seek bar in a scrolling list starts on the move). */
    private fun seek(key: String, percent: Float) {
        val bar = find(key) ?: error("no seek bar '$key' on screen")
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * percent / 100
        val beside = 3f * ViewConfiguration.get(bar.context).scaledTouchSlop * (if (percent > 50) -1 else 1)
        val y = bar.height / 2f
        touch(bar, x + beside to y, x + beside / 2 to y, x to y, x to y)
    }

    /** The user's answer on the system's permission dialog. */
    private fun answerPermissions(allow: Boolean) {
        val (intent, activity) = pending?.takeIf { it.first.hasExtra(PERMISSION_NAMES) } ?: error("no permission is asked")
        pending = null
        val names = intent.getStringArrayExtra(PERMISSION_NAMES)!!
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results))
    }

    /** The gallery or camera app answers with the file: its Uri, or (a camera) the file written where it was asked to. */
    private fun pick(file: File) {
        val (intent, activity) = pending?.takeIf { !it.first.hasExtra(PERMISSION_NAMES) } ?: error("no app is asked for a file")
        if (!file.isFile) error("no file '$file'")
        pending = null
        val asked = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent // a chooser holds the request
        val output = asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        output?.let { uri -> app.contentResolver.openOutputStream(uri)!!.use { file.inputStream().copyTo(it) } }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, if (output != null) null else Intent().setData(Uri.fromFile(file.absoluteFile)))
    }

    private fun type(key: String, text: String) {
        // a field may be a container of its EditText (the account SDK's input fields)
        val field = find(key)?.let { v -> v as? EditText ?: all(v).firstOrNull { it is EditText } } as? EditText
            ?: error("no field '$key' on screen")
        field.requestFocus()
        field.setText(text)
    }

    private fun shot(path: String) {
        val root = roots().firstOrNull() ?: return
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        top()?.window?.decorView?.draw(Canvas(bitmap))
        if (root !== top()?.window?.decorView) root.draw(Canvas(bitmap))
        FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[saved ${File(path).absolutePath}]")
    }

    private fun all(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }

    private fun printScreen() {
        val activity = top() ?: return
        println("== ${activity.javaClass.name}" + (topDialog()?.let { " + dialog ${it.javaClass.simpleName}" } ?: ""))
        for (root in roots()) {
            for (view in all(root)) {
                if (!view.isShown) continue
                val id = idName(view)
                val text = (view as? TextView)?.let { tv -> tv.text?.toString()?.takeIf { it.isNotBlank() } ?: (tv as? EditText)?.hint?.let { "hint: $it" } }
                    ?: view.contentDescription?.toString()?.takeIf { it.isNotBlank() }
                if (id == null && text == null) continue
                val state = ((view as? CompoundButton)?.let { if (it.isChecked) " [on]" else " [off]" } ?: "") + if (view.isEnabled) "" else " [disabled]"
                println("  ${view.javaClass.simpleName}" + (id?.let { " #$it" } ?: "") + (text?.let { " \"${it.replace('\n', ' ')}\"" } ?: "") + state)
            }
        }
        // a toast with a view of its own (blankj ToastUtils, the app's ToastTools) says what its texts say
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { toast ->
            lastToast = toast
            val text = ShadowToast.getTextOfLatestToast() ?: toast.view?.let { v -> all(v).mapNotNull { (it as? TextView)?.text }.joinToString(" ") }
            println("  toast: \"$text\"")
        }
    }

    companion object {
        /** What the system's permission dialog is asked and answers (PackageManager's hidden EXTRA_REQUEST_PERMISSIONS_*). */
        private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
