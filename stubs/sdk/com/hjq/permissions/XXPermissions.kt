package com.hjq.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not served by the registry), with the members
 * the app calls. request() asks the user for real, through the activity (a headless fragment receives the answer),
 * then reports the granted permissions to onGranted and the refused ones to onDenied.
 */
class XXPermissions private constructor(private val activity: FragmentActivity) {
    private val permissions = ArrayList<String>()

    fun permission(permission: String): XXPermissions = apply { permissions.add(permission) }

    fun request(callback: OnPermissionCallback) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(TAG) as? PermissionFragment
            ?: PermissionFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
        fragment.ask(permissions, callback)
    }

    /** Receives the answers to the permission requests. */
    class PermissionFragment : Fragment() {
        private val pending = HashMap<Int, OnPermissionCallback>()
        private var nextCode = 1

        fun ask(permissions: List<String>, callback: OnPermissionCallback) {
            val code = nextCode++ and 0xFF
            pending[code] = callback
            @Suppress("DEPRECATION")
            requestPermissions(permissions.toTypedArray(), code)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val callback = pending.remove(requestCode) ?: return
            val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
            val denied = permissions.filter { it !in granted }
            if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
            if (denied.isNotEmpty()) {
                @Suppress("DEPRECATION")
                callback.onDenied(denied.toMutableList(), denied.none { shouldShowRequestPermissionRationale(it) })
            }
        }
    }

    companion object {
        private const val TAG = "XXPermissions"

        fun with(activity: Activity): XXPermissions = XXPermissions(activity as FragmentActivity)
    }
}

interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, allGranted: Boolean)

    fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {}
}

/** The permission names the app asks for by constant. */
object Permission {
    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
}
