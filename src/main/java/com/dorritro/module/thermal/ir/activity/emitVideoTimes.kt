/*
 * Emits a seconds count, pausing 1 s after each value including the last. A time of 0 emits
 * nothing.
 */
package com.dorritro.module.thermal.ir.activity

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * 每隔1秒依次发送 0 到 time-1
 */
suspend fun FlowCollector<Int>.emitVideoTimes(time: Int){
    repeat(time){
        emit(it)
        delay(1000L)
    }
}
