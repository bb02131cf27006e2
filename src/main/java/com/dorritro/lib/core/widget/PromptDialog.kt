/*
 * Builds an Android dialog from the prompt layout and sets it up through chained calls on one
 * instance. builder() must run first: it inflates the view, keeps its title, content and two
 * button views in fields, hides the content and cancel views, and creates the dialog. The setters
 * fill in texts and listeners. show() then reveals the views and shows the dialog. Every setter
 * and show() dereference those fields with !!, so each needs builder() to have run.
 */
package com.dorritro.lib.core.widget

import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.dorritro.lib.core.R

class PromptDialog(private val context: Context) {

    private var dialog: Dialog? = null
    private var title: TextView? = null
    private var content: TextView? = null
    private var button: Button? = null
    private var cancel: Button? = null
    private var showTitle = true
    private var showContent = true

    /**
     * Taken from the window service's default display when the object is created; builder() reads
     * its width.
     */
    private val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

    /**
     * Returns this so the setters can be chained. The width is 80% of the display: a 1080 px
     * display gives 864.
     */
    fun builder(): PromptDialog {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null)

        title = view.findViewById(R.id.prompt_dialog_title)
        content = view.findViewById(R.id.prompt_dialog_content)
        button = view.findViewById(R.id.prompt_dialog_button)
        cancel = view.findViewById(R.id.prompt_dialog_cancel_button)

        // Content and cancel start hidden; show() reveals the content and setCancelButton reveals
        // cancel.
        content!!.visibility=View.GONE
        cancel!!.visibility=View.GONE

        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)

        val window: Window = dialog!!.window!!
        val lp = window.attributes

        lp.width = (display.width * 0.8).toInt()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return this
    }

    /**
     * An empty string leaves whatever text the layout already has.
     */
    fun setTitle(title: String): PromptDialog {
        showTitle = true
        if ("" != title) {
            this.title!!.text = title
        }
        return this
    }

    /**
     * As with setTitle, an empty string keeps the layout's text.
     */
    fun setContent(content: String): PromptDialog {
        showContent = true
        if ("" != content) {
            this.content!!.text = content
        }
        return this
    }

    /**
     * Uses the single main button. The given listener runs first and the dialog is then dismissed;
     * a null listener only dismisses.
     */
    fun setNegativeButton(text: String, listener: View.OnClickListener?): PromptDialog {
        if ("" != text) {
            button!!.text = text
        }
        button!!.setOnClickListener {
            listener?.onClick(it)
            dialog!!.dismiss()
        }
        return this
    }

    /**
     * Makes the cancel button visible. Null text keeps the layout's label, and a click only
     * dismisses the dialog.
     */
    fun setCancelButton(text: String?): PromptDialog {
        cancel!!.visibility=View.VISIBLE
        if (text != null) {
            cancel!!.text = text
        }

        cancel!!.setOnClickListener {
            dialog!!.dismiss()
        }
        return this
    }

    fun show() {
        setLayout()
        dialog!!.show()
    }

    /**
     * Runs from show() just before the dialog appears.
     */
    private fun setLayout() {
        if (showContent) {
            title!!.visibility=View.VISIBLE
        }
        if (showContent) {
            content!!.visibility=View.VISIBLE
        }

    }

}
