/*
 * Fixes nine setting items with the codes in the companion object and keeps a separate set of
 * switched-on codes. The enX methods edit that set and redraw the whole list. isOn reads the set,
 * so MenuItemAdapter lights icons from it rather than from the selection.
 */
package com.dorritro.lib.ui.adapter

import android.content.Context
import com.dorritro.lib.ui.R

/**
 * The camera menu's setting list. Codes: contrast 1, rotate 2, dde 3, colour bar 4, limit 5,
 * text colour 6, alarm 7, rotation 8, mirror 9. A setting switched on (enX) has its icon lit;
 * the selection shows in the background alone.
 */
class MenuFourAdapter(context: Context) : MenuItemAdapter(
    listOf(
        Item(R.string.ui_set_contrast, CONTRAST),
        Item(R.string.ui_set_rotate, ROTATE),
        Item(R.string.ui_set_dde, DDE),
        Item(R.string.ui_set_color_bar, COLOR),
        Item(R.string.ui_set_limit, LIMIT),
        Item(R.string.ui_set_text_color, TEXT_COLOR),
        Item(R.string.ui_set_alarm, ALARM),
        Item(R.string.ui_set_rotation, ROTATION),
        Item(R.string.ui_set_mirror, MIRROR),
    )
) {
    /**
     * Holds codes, not positions. It is independent of selectedCode, so an item can be selected
     * and on, only one of these, or neither.
     */
    private val on = mutableSetOf<Int>()

    /**
     * Replaces the default rule that the selected item is on, so a selection alone never lights an
     * icon here.
     */
    override fun isOn(code: Int) = code in on

    /**
     * The listener gets the tapped position and code after MenuItemAdapter has already selected
     * that item.
     */
    fun setListener(listener: (position: Int, code: Int) -> Unit) {
        onItemClick = listener
    }

    /** -1 clears the selection. */
    fun selected(code: Int) = select(code)

    private fun enable(code: Int, enabled: Boolean) {
        if (enabled) on.add(code) else on.remove(code)
        // Every row is rebound even when one code changes. Adding a code that is already present,
        // or removing an absent one, changes nothing but still redraws the list.
        notifyDataSetChanged()
    }

    fun enContrast(enabled: Boolean) = enable(CONTRAST, enabled)
    fun enRotate(enabled: Boolean) = enable(ROTATE, enabled)
    fun enDde(enabled: Boolean) = enable(DDE, enabled)
    fun enColor(enabled: Boolean) = enable(COLOR, enabled)
    fun enLimit(enabled: Boolean) = enable(LIMIT, enabled)
    fun enTextColor(enabled: Boolean) = enable(TEXT_COLOR, enabled)
    fun enAlarm(enabled: Boolean) = enable(ALARM, enabled)
    fun enRotation(enabled: Boolean) = enable(ROTATION, enabled)
    fun enMirror(enabled: Boolean) = enable(MIRROR, enabled)

    /**
     * These codes are what the click listener reports and what the enX methods store in the on
     * set.
     */
    companion object {
        const val CONTRAST = 1
        const val ROTATE = 2
        const val DDE = 3
        const val COLOR = 4
        const val LIMIT = 5
        const val TEXT_COLOR = 6
        const val ALARM = 7
        const val ROTATION = 8
        const val MIRROR = 9
    }
}
