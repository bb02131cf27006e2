/*
 * Emits 0 through time − 1, one value per second; time 3 gives 0, 1, 2, and time ≤ 0 gives none.
 */
package com.dorritro.module.thermal.ir.activity

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Int>.emitElapsedSeconds(time: Int) {
    for (i in 0 until time) {
        emit(i)
        delay(1000)
    }
}
