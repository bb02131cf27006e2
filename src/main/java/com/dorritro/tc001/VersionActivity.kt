package com.dorritro.tc001

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lms.sdk.UrlConstant

import java.util.Calendar

@Route(path = "/app/version")
class VersionActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        setTitleText(getString(R.string.setting_version))

        // Flags 0 asks only for basic package info, and that includes versionName.
        var versionName = packageManager.getPackageInfo(packageName, 0).versionName

        //版本号
        versionName = if (TextUtils.equals("prod", "prod")) {
            versionName  + ".241025"
        } else if (TextUtils.equals("prodDorritro", "prod")) {
            versionName  + ".241025_Dorritro"
        } else {
            versionName  + ".241025_prod"
        }
        findViewById<TextView>(R.id.version_code_text).text = getString(R.string.version_code, versionName)

        //年份更新
        findViewById<TextView>(R.id.version_year_txt)
            .text = getString(R.string.version_year, "2022-" + Calendar.getInstance().get(Calendar.YEAR))

        //政策点击
        findViewById<TextView>(R.id.version_statement_private_txt).setOnClickListener(this)
        findViewById<TextView>(R.id.version_statement_policy_txt).setOnClickListener(this)
        findViewById<TextView>(R.id.version_statement_copyright_txt).setOnClickListener(this)

        findViewById<ImageView>(R.id.setting_version_img).setOnClickListener {
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so SharedManager's base host matches UrlConstant.BASE_URL
        // whenever this screen is in front.
        SharedManager.setBaseHost(UrlConstant.BASE_URL)
    }

    override fun initContentView(): Int = R.layout.activity_version

    override fun onClick(v: View?) {
        // when compares v with each view looked up again by id. A null v or any other view matches
        // no branch, and the click is ignored. The three texts differ only in the key_theme_type
        // value, 1, 2 or 3, handed to /app/policy.
        when (v){
            findViewById<TextView>(R.id.version_statement_private_txt) -> {
                //隐私
                ARouter.getInstance().build("/app/policy").withInt("key_theme_type",1).navigation(this)
            }
            findViewById<TextView>(R.id.version_statement_policy_txt) -> {
                //政策
                ARouter.getInstance().build("/app/policy").withInt("key_theme_type",2).navigation(this)
            }
            findViewById<TextView>(R.id.version_statement_copyright_txt) -> {
                //版权
                ARouter.getInstance().build("/app/policy").withInt("key_theme_type",3).navigation(this)
            }
        }
    }
}
