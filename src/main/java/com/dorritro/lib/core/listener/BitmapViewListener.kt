/*
 * Lets a caller read a view's position, scale, alpha and size as floats.
 */
package com.dorritro.lib.core.listener

interface BitmapViewListener {
    fun getViewX(): Float
    fun getViewY(): Float
    fun getViewScale(): Float
    fun getViewAlpha(): Float
    fun getViewWidth(): Float
    fun getViewHeight(): Float
}
