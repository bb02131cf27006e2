/*
 * Immutable record of res, name, info and code, and equality compares all four.
 */
package com.dorritro.lib.ui.bean

data class TemperatureBean(val res:Int,val name:String,val info:String,val code:Int)
