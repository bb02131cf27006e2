/*
 * Holds a mutable time, count and selection flag, defaulting to 1f, 3 and false.
 */
package com.dorritro.lib.core.bean

data class ContinuousBean(
    var time: Float = 1f,
    var number: Int = 3,
    var isSel: Boolean = false,
)
