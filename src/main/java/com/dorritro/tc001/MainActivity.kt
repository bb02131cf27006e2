/*
 * Wires four buttons to the camera, gallery, 3D and settings pages, three by ARouter path and
 * settings by explicit intent. Both initView and onNewIntent check the action extra, so a logout
 * request works whether the activity starts fresh or is brought back. initData starts the view
 * models' checks and registers a local receiver for the account SDK's login and logoff broadcasts.
 * onDestroy unregisters that receiver.
 */
package com.dorritro.tc001

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.activity.SettingActivity
import com.dorritro.tc001.viewmodel.MainViewModel

/**
 * The app's top level: opens the thermal camera, the 3D view, the gallery and the settings. Reached with
 * action=logout (after an expired token), it logs the user out first.
 */
@Route(path = "/app/main")
class MainActivity : BaseActivity() {

    private val viewModel: MainViewModel by viewModels()

    override fun initContentView(): Int = R.layout.activity_main

    override fun initView() {
        findViewById<Button>(R.id.main_camera).setOnClickListener { ARouter.getInstance().build("/ir/thermal").navigation(this) }
        findViewById<Button>(R.id.main_gallery).setOnClickListener {
            ARouter.getInstance().build("/ir/gallery").navigation(this)
        }
        findViewById<Button>(R.id.main_setting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        findViewById<Button>(R.id.main_3d).setOnClickListener {
            ARouter.getInstance().build("/ir/thermal/3d").navigation(this)
        }
        logoutIfAsked(intent)
    }

    override fun initData() {
        viewModel.first()
        versionViewModel.checkVersion()
        upViewModel.checkShowUp()
        // One receiver takes both actions because each just calls synLogin.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
            IntentFilter(Config.ACTION_BROADCAST_LOGIN).apply { addAction(Config.ACTION_BROADCAST_LOGOFF) })
    }

    /** The account SDK's sign-in and sign-out: the app's own copy of the user follows. */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = synLogin()
    }

    override fun onDestroy() {
        // Without this, LocalBroadcastManager would keep holding the receiver, and with it this
        // activity, after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onNewIntent does not replace getIntent, so the new intent is checked directly.
        logoutIfAsked(intent)
    }

    private fun logoutIfAsked(intent: Intent?) {
        if (intent?.getStringExtra("action") == "logout") {
            // Clears the app's own user record first, then the account SDK's session.
            UserInfoManager.getInstance().logout()
            LMS.getInstance().logout()
        }
    }
}
