/*
 * Shows a dialog that the user cannot cancel, with a disabled SeekBar acting as a read-only
 * progress bar. Callers drive it through max and progress, which read and write that SeekBar
 * directly. In onCreate the dialog's window is sized to 84% of the screen width, and its height
 * wraps the content.
 */
package com.dorritro.module.user.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.module.user.R

/**
 * 正在迁移数据弹窗.
 */
class TransferDialog(context: Context) : Dialog(context, R.style.InfoDialog) {
    /**
     * The layout is inflated when the dialog is built, not in onCreate, so max and progress can be
     * set before the dialog is first shown.
     */
    private val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_transfer, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // Disabling the SeekBar stops the user from dragging the thumb, so only code changes the
        // value.
        contentView.findViewById<SeekBar>(R.id.seek_bar).isEnabled = false
        setContentView(contentView)

        window?.run {
            attributes = attributes.apply {
                // For a 1080 px wide screen this gives (1080 * 0.84).toInt() = 907 px.
                width = (ScreenUtils.getScreenWidth() * 0.84f).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    var max: Int
        get() { return contentView.findViewById<SeekBar>(R.id.seek_bar).max }
        set(value) { contentView.findViewById<SeekBar>(R.id.seek_bar).max = value }

    var progress: Int
        get() { return contentView.findViewById<SeekBar>(R.id.seek_bar).progress }
        set(value) { contentView.findViewById<SeekBar>(R.id.seek_bar).progress = value }
}
