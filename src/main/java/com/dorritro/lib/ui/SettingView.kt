/*
 * Builds a single settings row: an optional leading icon, a text label, an optional trailing image
 * and an optional divider line, all configured once from XML attributes. The constructor stores
 * the attribute values in fields, then initView inflates the layout and applies them, with no way
 * to change them afterwards.
 */
package com.dorritro.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class SettingView : LinearLayout {
    private var contentStr=""
    private var iconRes=0
    private var moreShow:Boolean=true
    private var lineShow:Boolean=false
    private var iconShow:Boolean=false
    private lateinit var headImg:ImageView
    private lateinit var endImg:ImageView
    private lateinit var contentText: TextView
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        val typedArray = context.obtainStyledAttributes(attrs,R.styleable.SettingView)
        // Walks only the attributes actually set in XML, so absent ones leave the field
        // initializers in place: the trailing image shows by default, while the line and the icon
        // stay hidden.
        for (i in 0 until typedArray.indexCount) {
            when (val attr = typedArray.getIndex(i)) {
                // The fallback drawable applies only when the attribute is present but does not
                // resolve to a resource; with no attribute at all, iconRes stays 0.
                R.styleable.SettingView_setting_icon -> iconRes = typedArray.getResourceId(attr, R.drawable.ic_setting_default_svg)
                R.styleable.SettingView_setting_text -> contentStr= typedArray.getString(attr).toString()
                R.styleable.SettingView_setting_more -> moreShow= typedArray.getBoolean(attr,true)
                R.styleable.SettingView_setting_line -> lineShow= typedArray.getBoolean(attr,false)
                R.styleable.SettingView_setting_icon_show -> iconShow= typedArray.getBoolean(attr,false)
                else -> {}
            }
        }
        typedArray.recycle()
        initView()
    }

    /**
     * Skips attribute parsing, so the row shows empty text, a hidden icon, a visible trailing
     * image and no line.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView()
    }


    constructor(context: Context) : this(context, null)

    private fun initView(){
        inflate(context, R.layout.ui_setting_view, this)
        contentText=findViewById(R.id.item_setting_text)
        headImg=findViewById(R.id.item_setting_image)
        endImg=findViewById(R.id.item_setting_end_image)
        headImg.setImageResource(iconRes)
        if (iconShow)
        headImg.visibility=View.VISIBLE
        else
            headImg.visibility=View.GONE
        contentText.text=contentStr
        if (moreShow)
        endImg.visibility=View.VISIBLE
        else
            endImg.visibility=View.GONE
        findViewById<View>(R.id.item_setting_line).visibility = if (lineShow) VISIBLE else GONE
    }
}
