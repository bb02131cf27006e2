package com.dorritro.module.user.activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.dorritro.module.user.R

/** Fills a settings list page (activity_setting_list) with one tappable row per text; gives the rows. */
internal fun Activity.settingRows(texts: List<String>, onClick: (Int) -> Unit): List<TextView> {
    val list = findViewById<LinearLayout>(R.id.setting_list)
    return texts.mapIndexed { index, text ->
        TextView(this, null, 0, R.style.SettingItem).apply {
            this.text = text
            // The index is the text's position in texts.
            setOnClickListener { onClick(index) }
            // Rows are only appended, so each call adds a full new set to the list.
            list.addView(this)
        }
    }
}
