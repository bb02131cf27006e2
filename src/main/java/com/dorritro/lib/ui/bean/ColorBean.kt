/*
 * Holds one color entry whose isSelect and n_res can change after construction, and data-class
 * equality compares them too.
 */
package com.dorritro.lib.ui.bean

data class ColorBean(val res: Int,val name:String,val code:Int,var isSelect:Boolean =false,var n_res:Int =0)
