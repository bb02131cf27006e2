package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served by the registry),
 * with the members the app calls. request() asks the user for real, through the activity (a
 * headless fragment receives the answer), and emits once whether every permission is granted.
 */
class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Only request() is here; RxPermissions also has requestEach, ensure, isGranted and a
     * constructor taking a Fragment.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(TAG) as? PermissionsFragment
            ?: PermissionsFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
        fragment.ask(missing.toTypedArray()) { granted ->
            emitter.onNext(granted)
            emitter.onComplete()
        }
    }

    /** Receives the answers to the permission requests. */
    class PermissionsFragment : Fragment() {
        private val pending = HashMap<Int, (Boolean) -> Unit>()
        private var nextCode = 1

        fun ask(permissions: Array<String>, callback: (Boolean) -> Unit) {
            val code = nextCode++ and 0xFF
            pending[code] = callback
            @Suppress("DEPRECATION")
            requestPermissions(permissions, code)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            pending.remove(requestCode)?.invoke(
                grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            )
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
