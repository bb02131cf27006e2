/*
 * Reads key_theme_type (default 1) twice. initView uses it to pick the title and subscribes to
 * htmlViewData, and initData asks PolicyViewModel.getUrl for that type.
 */
package com.dorritro.tc001

import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.text.HtmlCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.tc001.viewmodel.PolicyViewModel

/**
 * A statement page: key_theme_type 1 (privacy), 2 (policy) or 3 (copyright) picks the statement that
 * PolicyViewModel fetches; its HTML is shown, or the empty state when there is none.
 */
@Route(path = "/app/policy")
class PolicyActivity : BaseActivity() {

    private val viewModel: PolicyViewModel by viewModels()

    override fun initContentView(): Int = R.layout.activity_policy

    override fun initView() {
        val type = intent.getIntExtra("key_theme_type", 1)
        // Any type other than 2 or 3, including 1 and the default, gets the privacy title.
        setTitleText(
            when (type) {
                2 -> R.string.version_statement_policy
                3 -> R.string.version_statement_copyright
                else -> R.string.version_statement_private
            }
        )
        viewModel.htmlViewData.observe(this) {
            // Content shows only when action is 1 and the body has non-blank text; otherwise the
            // text is cleared and the empty view shown, so no earlier text is left behind.
            val hasBody = it.action == 1 && !it.body.isNullOrBlank()
            findViewById<TextView>(R.id.policy_text).text =
                if (hasBody) HtmlCompat.fromHtml(it.body, HtmlCompat.FROM_HTML_MODE_LEGACY) else ""
            findViewById<View>(R.id.policy_empty).visibility = if (hasBody) View.GONE else View.VISIBLE
        }
    }

    override fun initData() {
        viewModel.getUrl(intent.getIntExtra("key_theme_type", 1))
    }
}
