package com.dorritro.module.thermal.ir.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.widget.TextView
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.thermal.ir.R
import com.dorritro.module.thermal.ir.bean.evenbus.FinishCorrection
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/ir/correction")
class IRCorrectionActivity : BaseActivity() {
    override fun initContentView(): Int = R.layout.activity_ir_correction

    override fun initView() {
        setTitleText(R.string.correction_title)
        // This screen stays on the back stack while the next step runs.
        findViewById<TextView>(R.id.tv_correction).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    IRCorrectionTwoActivity::class.java
                )
            )
        }
    }

    override fun initData() {
    }

    /**
     * Runs on the main thread. A FinishCorrection event closes this screen, so it does not stay
     * behind the correction flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishCorrection(bean: FinishCorrection) {
        finish()
    }


}
