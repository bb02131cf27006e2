/*
 * A compound view that inflates ui_main_view into itself and shows an icon, a text, a text colour
 * and a background taken from its XML attributes. The two-argument constructor copies those
 * attributes into the fields, and initView then applies them to the inflated children.
 * updateMainViewIcon can change the icon later.
 */
package com.dorritro.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import androidx.constraintlayout.widget.ConstraintLayout

class MainView : LinearLayout {

    private var iconRes: Int = 0
    private var contentStr= ""
    private var fontColorRes: Int = 0
    private var bgRes: Int = 0

    constructor(context: Context) : this(context , null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        //获取属性的值
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MainView)
        // Only the attributes actually set in XML are visited, so any attribute that is left out
        // keeps its field at 0 or an empty string.
        for (i in 0 until ta.indexCount) {
            val attr = ta.getIndex(i)
            if (attr == R.styleable.MainView_main_v_icon){
                iconRes = ta.getResourceId(R.styleable.MainView_main_v_icon , R.mipmap.ic_logo)
            }else if (attr == R.styleable.MainView_main_v_font_color){
                fontColorRes = ta.getResourceId(R.styleable.MainView_main_v_font_color, R.color.font_color)
            }else if (attr == R.styleable.MainView_main_v_text){
                contentStr = ta.getString(R.styleable.MainView_main_v_text).toString()
            }else if(attr == R.styleable.MainView_main_v_bg){
                bgRes = ta.getResourceId(R.styleable.MainView_main_v_bg, R.mipmap.ic_logo)
            }
        }
        // The values are already copied into the fields, so the array can be released before
        // initView reads them.
        ta.recycle()
        initView()
    }

    /**
     * This constructor reads no attributes: initView inflates the children with the defaults, so
     * updateMainViewIcon still finds item_main_img.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        inflate(context , R.layout.ui_main_view , this)
        findViewById<ImageView>(R.id.item_main_img).setImageResource(iconRes)
        findViewById<TextView>(R.id.item_main_text).text = contentStr
        // A colour of 0 means none was given, so the layout's own text colour stays; a 0 icon or
        // background instead clears that drawable.
        if (fontColorRes != 0) findViewById<TextView>(R.id.item_main_text).setTextColor(ContextCompat.getColor(context, fontColorRes))
        findViewById<ConstraintLayout>(R.id.item_main_lay).setBackgroundResource(bgRes)
    }

    /**
     * The new id is also stored in iconRes, keeping the field in step with the image shown.
     */
    fun updateMainViewIcon(iconRes: Int) {
        this.iconRes = iconRes
        findViewById<ImageView>(R.id.item_main_img).setImageResource(iconRes)
    }
}
