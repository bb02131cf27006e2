/*
 * Shows the launch animation, then sends the user onward. onCreate styles the status bar, fixes
 * the orientation, inflates the layout and queues a 1.5-second MotionLayout transition. When that
 * transition ends, the saved clause flag chooses between the main screen and the clause screen,
 * and the splash closes itself. Device and build details are logged on each creation, and the back
 * key does nothing.
 */
package com.dorritro.tc001

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.tools.ScreenTool
import com.dorritro.lms.sdk.Config
import com.dorritro.lms.sdk.LMS
import com.dorritro.tc001.log.LogTool

class SplashActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorAccent))
        BarUtils.setStatusBarLightMode(this, false)
        // The LMS SDK and this activity get the same orientation, so both follow ScreenTool's
        // landscape flag.
        if(ScreenTool.isShowLandscape){
            LMS.getInstance().setScreenOrientation(Config.SCREEN_LANDSCAPE)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }else{
            LMS.getInstance().setScreenOrientation(Config.SCREEN_PORTRAIT)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_splash)
        // post holds the animation until the view is attached and laid out, which is after
        // onCreate returns.
        findViewById<MotionLayout>(R.id.splash).post {
            findViewById<MotionLayout>(R.id.splash).setTransitionDuration(1500)
            findViewById<MotionLayout>(R.id.splash).transitionToEnd {
                // This runs only once the transition completes: a true flag opens /app/main and a
                // false one opens /app/clause.
                if (SharedManager.getHasShowClause()) {
                    ARouter.getInstance().build("/app/main").navigation(this)
                } else {
                    ARouter.getInstance().build("/app/clause").navigation(this)
                }
                // Finishing takes the splash off the back stack, so Back on the next screen does
                // not return here.
                finish()
            }
        }

        LogTool.logInfo()
    }

    override fun onStart() {
        super.onStart()
        window.navigationBarColor = ContextCompat.getColor(this, R.color.splash_bg)
    }

    override fun onBackPressed() {
        // Back is ignored while the splash is showing
    }

}
