/*
 * Holds six required, read-only strings; @Parcelize generates its Parcelable implementation for
 * passing through Bundles.
 */
package com.dorritro.lib.core.bean.adapter

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HeadData(
    val carType: String,
    val engine: String,
    val make: String,
    val model: String,
    val region: String,
    val year: String
): Parcelable
