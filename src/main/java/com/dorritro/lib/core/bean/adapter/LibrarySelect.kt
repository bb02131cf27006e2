/*
 * Holds five mutable, Parcelable search strings, each defaulting to empty, so a no-argument
 * instance starts blank.
 */
package com.dorritro.lib.core.bean.adapter

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LibrarySelect(
    var searchCarType:String = "",//车型
    var searchCarMake:String = "",//品牌
    var searchCarModel:String = "",//型号
    var searchCarYear:String = "",//年款
    var searchCarCC:String = ""
):Parcelable
