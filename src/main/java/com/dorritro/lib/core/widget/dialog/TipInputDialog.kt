/*
 * Builder collects the texts, the starting number, the bounds and the confirm callback, and create
 * wires them into an inflated layout. The number is shown rounded to two decimals. On confirm, the
 * edit text is parsed and checked against the bounds. Only a value inside them dismisses the
 * dialog and reaches the callback. Cancel only dismisses and never calls anything.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.R
import com.dorritro.lib.core.tools.NumberTools

/**
 * Number input dialog: a message, the number with its unit, confirm and cancel. Confirm hands on
 * the typed number; text that is no number, or a number outside [numberMin, numberMax], is refused
 * and keeps the dialog open.
 */
class TipInputDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val context: Context) {
        private var message: String? = null
        private var unitStr = ""
        private var number = 0f
        /**
         * Defaults of -Float.MAX_VALUE and Float.MAX_VALUE accept any finite number until
         * setNumberMin or setNumberMax narrows the range.
         */
        private var numberMin = -Float.MAX_VALUE
        private var numberMax = Float.MAX_VALUE
        private var positiveStr: String? = null
        private var positiveEvent: ((Float) -> Unit)? = null
        private var cancelStr: String? = null

        fun setMessage(message: Int): Builder {
            this.message = context.getString(message)
            return this
        }

        fun setUnitStr(unit: String): Builder {
            unitStr = unit
            return this
        }

        fun setNumber(number: Float): Builder {
            this.number = number
            return this
        }

        fun setNumberMin(min: Float): Builder {
            numberMin = min
            return this
        }

        fun setNumberMax(max: Float): Builder {
            numberMax = max
            return this
        }

        fun setPositiveListener(strRes: Int, event: ((Float) -> Unit)? = null): Builder {
            positiveStr = context.getString(strRes)
            positiveEvent = event
            return this
        }

        fun setCancelListener(strRes: Int): Builder {
            cancelStr = context.getString(strRes)
            return this
        }

        fun create(): TipInputDialog {
            val dialog = TipInputDialog(context, R.style.InfoDialog)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_tip_input, null)
            layout.findViewById<TextView>(R.id.dialog_tip_input_msg).text = message
            layout.findViewById<TextView>(R.id.dialog_tip_input_unit).text = unitStr
            val edit = layout.findViewById<EditText>(R.id.dialog_tip_input_edit)
            // Signed decimal input lets the user type negative and fractional values.
            edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            // The starting number is rounded half up to two decimals, so 23.456 is shown as
            // "23.46".
            edit.setText(NumberTools.to02(number))
            val successBtn = layout.findViewById<Button>(R.id.dialog_tip_input_success_btn)
            // Without setPositiveListener the button keeps the layout's own text. Confirm still
            // validates and closes, but there is no callback to call.
            positiveStr?.let { successBtn.text = it }
            successBtn.setOnClickListener {
                // Empty or unparsable text does nothing at all: no error is shown and the dialog
                // stays open.
                val value = edit.text.toString().trim().toFloatOrNull() ?: return@setOnClickListener
                // The bounds are inclusive. With min -20 and max 150, typing 150 passes, while
                // 150.01 shows the error "-20.00~150.00" on the field.
                if (value < numberMin || value > numberMax) {
                    edit.error = "${NumberTools.to02(numberMin)}~${NumberTools.to02(numberMax)}"
                    return@setOnClickListener
                }
                // Dismiss comes before the callback, so the callback runs while the dialog is
                // already closing.
                dialog.dismiss()
                positiveEvent?.invoke(value)
            }
            val cancelBtn = layout.findViewById<Button>(R.id.dialog_tip_input_cancel_btn)
            cancelStr?.let { cancelBtn.text = it }
            cancelBtn.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(layout)
            dialog.window?.let {
                val lp = it.attributes
                lp.width = (ScreenUtils.getScreenWidth() * 0.85).toInt()
                it.attributes = lp
            }
            return dialog
        }
    }
}
