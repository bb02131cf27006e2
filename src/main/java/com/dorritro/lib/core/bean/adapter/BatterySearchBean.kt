/*
 * Carries battery search fields as mutable Parcelable strings defaulting to empty, plus a nullable
 * HeadData defaulting to null.
 */
package com.dorritro.lib.core.bean.adapter

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BatterySearchBean(
    var ampHour: String="",
    var bciGroupNo: String="",
    var cca: String="",
    var notes: String="",
    var type: String="",
    var headData: HeadData? = null
):Parcelable
