/*
 * Immutable value holder pairing colorRes and code with a color string.
 */
package com.dorritro.lib.ui.bean

data class ColorSelectBean(val colorRes:Int, val color:String,val code:Int)
