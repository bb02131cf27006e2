/*
 * Holds three immutable ints r, g and b, zero by default, plus a mutable isSel flag.
 */
package com.dorritro.lib.ui.bean

data class ColorEGB(val r: Int = 0, val g: Int = 0, val b: Int = 0, var isSel: Boolean = false)
