/*
 * Shows each received seconds value in the pop time label on the main thread, and calls the
 * activity's video method directly on the value time − 1, such as 9 when time is 10.
 */
package com.dorritro.module.thermal.ir.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class VideoTimeShowCollector(
    private val scope: CoroutineScope,
    private val time: Int,
    private val activity: IR3DThermalActivity
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        scope.launch(Dispatchers.Main) {
            activity.showPopTime(value)
        }
        if (value == time - 1) {
            activity.video()
        }
    }
}
