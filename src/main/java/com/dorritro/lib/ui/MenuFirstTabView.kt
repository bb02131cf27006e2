/*
 * Draws a six-entry tab bar from an inflated layout and keeps at most one entry highlighted by
 * swapping each icon between an active and a normal drawable. The two-argument constructor reads
 * the starting position from XML attributes, then initView inflates the layout, paints the icons
 * and wires all six containers to this view's onClick. A click maps the tapped container to a
 * position from 1 to 6, repaints the icons through selectPosition and reports that position to the
 * registered OnItemListener.
 */
package com.dorritro.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorritro.lib.core.tools.VibrationTools

class MenuFirstTabView : LinearLayout, View.OnClickListener {

    /**
     * Currently highlighted tab, 1 to 6; the default 0 matches no tab, so every icon starts in its
     * normal drawable.
     */
    private var selectPosition = 0

    private var imgRes = 0
    private var color = 0
    private var activeColor = 0

    /**
     * Set only through setOnItemListener; while it is null, clicks still repaint the icons but
     * report nothing.
     */
    private var listener: OnItemListener? = null

    interface OnItemListener {
        fun selectItem(position: Int)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        // Only this constructor reads attributes, and they must be assigned before initView runs
        // at its end, because initView paints the icons once from selectPosition.
        context.obtainStyledAttributes(attrs, R.styleable.MenuFirstTabView)
            .also { typedArray ->
                try {
                    selectPosition = typedArray.getInteger(
                        R.styleable.MenuFirstTabView_main_tab_v_position,
                        0
                    )
                    imgRes = typedArray.getResourceId(
                        R.styleable.MenuFirstTabView_main_tab_v_img,
                        0
                    )
                    color = typedArray.getResourceId(
                        R.styleable.MenuFirstTabView_main_tab_v_color,
                        0
                    )
                    activeColor = typedArray.getResourceId(
                        R.styleable.MenuFirstTabView_main_tab_v_active_color,
                        0
                    )
                } catch (e: Exception) {
                } finally {
                    // Recycled in finally so the TypedArray is released even when a read throws;
                    // any exception is swallowed and the fields keep whatever was assigned before
                    // it.
                    typedArray.recycle()
                }
            }
        initView()
    }

    /**
     * Reads no attributes, so the view starts at position 0 with no tab highlighted.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.ui_menu_first_tab_view, this)
        // Must follow inflate, since selectPosition looks up the six ImageViews that the layout
        // adds to this view; the argument is the property, passed to the function of the same
        // name.
        selectPosition(selectPosition)
        findViewById<View>(R.id.item_menu_first_lay1).setOnClickListener(this)
        findViewById<View>(R.id.item_menu_first_lay2).setOnClickListener(this)
        findViewById<View>(R.id.item_menu_first_lay3).setOnClickListener(this)
        findViewById<View>(R.id.item_menu_first_lay4).setOnClickListener(this)
        findViewById<View>(R.id.item_menu_first_lay5).setOnClickListener(this)
        findViewById<View>(R.id.item_menu_first_lay6).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        VibrationTools.running(this)
        // The clicked view is matched against each container by equality, giving positions 1 to 6
        // in container order; a view that is none of the six falls through and changes nothing.
        when (v) {
            findViewById<View>(R.id.item_menu_first_lay1) -> {
                updateUI(1, TYPE_CAMERA)
            }
            findViewById<View>(R.id.item_menu_first_lay2) -> {
                updateUI(2, TYPE_COODINATE)
            }
            findViewById<View>(R.id.item_menu_first_lay3) -> {
                updateUI(3, TYPE_THRESHOLD)
            }
            findViewById<View>(R.id.item_menu_first_lay4) -> {
                updateUI(4, TYPE_SETTING)
            }
            findViewById<View>(R.id.item_menu_first_lay5) -> {
                updateUI(5, TYPE_TEMPERATURE)
            }
            findViewById<View>(R.id.item_menu_first_lay6) -> {
                updateUI(6, TYPE_IR)
            }
        }
    }

    private fun updateUI(position: Int, type: Int) {
        selectPosition = position
        selectPosition(selectPosition)
        // The listener receives the 1-based position, not the TYPE constant; tapping the tab that
        // is already selected notifies it again.
        listener?.selectItem(selectPosition)
    }

    fun setOnItemListener(listener: OnItemListener) {
        this.listener = listener
    }

    /**
     * Compares position with each tab's number and picks the matching active drawable; for example
     * position 3 gives the threshold icon its active drawable and the other five their normal
     * ones, while 0 or a value above 6 leaves all six normal.
     */
    private fun selectPosition(position: Int) {
        selectPosition = position
        findViewById<ImageView>(R.id.item_menu_first_img1).setImageResource(
            if (position == 1) {
                R.drawable.ic_menu_camera_active_svg
            } else {
                R.drawable.ic_menu_camera_svg
            }
        )
        findViewById<ImageView>(R.id.item_menu_first_img2).setImageResource(
            if (position == 2) {
                R.drawable.ic_menu_coordinate_active_svg
            } else {
                R.drawable.ic_menu_coordinate_svg
            }
        )
        findViewById<ImageView>(R.id.item_menu_first_img3).setImageResource(
            if (position == 3) {
                R.drawable.ic_menu_threshold_active_svg
            } else {
                R.drawable.ic_menu_threshold_svg
            }
        )
        findViewById<ImageView>(R.id.item_menu_first_img4).setImageResource(
            if (position == 4) {
                R.drawable.ic_menu_setting_active_svg
            } else {
                R.drawable.ic_menu_setting_svg
            }
        )
        findViewById<ImageView>(R.id.item_menu_first_img5).setImageResource(
            if (position == 5) {
                R.drawable.ic_menu_temperature_active_svg
            } else {
                R.drawable.ic_menu_temperature_svg
            }
        )
        findViewById<ImageView>(R.id.item_menu_first_img6).setImageResource(
            if (position == 6) {
                R.drawable.ic_menu_ir_active_svg
            } else {
                R.drawable.ic_menu_ir_svg
            }
        )
    }

    /**
     * Numbered 0 to 5, one lower than the position that the matching container produces in
     * onClick.
     */
    companion object {
        val TYPE_CAMERA = 0
        val TYPE_COODINATE = 1
        val TYPE_THRESHOLD = 2
        val TYPE_SETTING = 3
        val TYPE_TEMPERATURE = 4
        val TYPE_IR = 5
    }
}
