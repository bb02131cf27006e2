/*
 * Shows the terms screen registered at route /app/clause, with agree and disagree buttons and two
 * links to the /app/policy screen. Only the agree path records that the clause was shown.
 */
package com.dorritro.tc001

import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import java.util.Calendar

@Route(path = "/app/clause")
class ClauseActivity : BaseActivity() {
    override fun initContentView(): Int {
        return R.layout.activity_clause
    }

    override fun initView() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        // The range always starts at 2022 and ends at the device's current calendar year.
        findViewById<TextView>(R.id.clause_year_txt).text = getString(R.string.version_year, "2022-${Calendar.getInstance().get(Calendar.YEAR)}")
        findViewById<Button>(R.id.clause_agree_btn).setOnClickListener {
            start()
        }
        findViewById<Button>(R.id.clause_disagree_btn).setOnClickListener {
            // Declining only closes this screen and never sets the shown flag.
            finish()
        }
        findViewById<TextView>(R.id.clause_item).setOnClickListener {
            // Both links open the same route and differ only in the key_theme_type value, 1 here
            // and 2 below.
            ARouter.getInstance().build("/app/policy")
                .withInt("key_theme_type", 1)
                .navigation(this)
        }
        findViewById<TextView>(R.id.clause_item2).setOnClickListener {
            ARouter.getInstance().build("/app/policy")
                .withInt("key_theme_type", 2)
                .navigation(this)
        }
    }

    override fun initData() {
    }

    /**
     * Opens the main screen, marks the clause as shown, then finishes so Back does not return
     * here.
     */
    private fun start() {
        ARouter.getInstance().build("/app/main").navigation(this)
        SharedManager.setHasShowClause(true)
        finish()
    }

}
