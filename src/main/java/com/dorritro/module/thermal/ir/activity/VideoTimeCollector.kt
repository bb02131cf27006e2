/*
 * Counts recording seconds: each value is shown as the activity's popup time, and video() is
 * called at the final second.
 */
package com.dorritro.module.thermal.ir.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 录屏计时类
 */
class VideoTimeCollector(
    private val scope: CoroutineScope,
    private val time: Int,
    private val activity: BaseThermalActivity
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        //刷新显示时间
        scope.launch(Dispatchers.Main) {
            activity.showPopTime(value)
        }
        //到最后1s时调用video()
        if(value == time - 1){
            // This runs in emit's own context, not on Main. For time 10 it fires when value 9
            // arrives.
            activity.video()
        }
    }
}
