/*
 * Reads an IR file on a background thread, splits its bytes into a header and a frame using a
 * length stored at the start, and posts both as one FrameBean. getStruct decodes such header bytes
 * into a FrameStruct.Struct.
 */
package com.dorritro.module.thermal.ir.viewmodel

import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.utils.ByteUtils
import com.dorritro.lib.core.utils.SingleLiveEvent
import com.dorritro.module.thermal.ir.frame.FrameStruct
import com.dorritro.module.thermal.ir.frame.FrameStructTool
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IRGalleryEditViewModel : BaseViewModel() {

    val resultLiveData = SingleLiveEvent<FrameBean>()

    /**
     *获取文件里的IR数据
     */
    fun initData(path: String) {
        // Uses the IO dispatcher because reading the whole file blocks.
        viewModelScope.launch(Dispatchers.IO) {
            val file = File(path)
            if (!file.exists()) {
                XLog.w("IR文件不存在: ${file.absolutePath}")
                // With no file, nothing is posted, so observers get no value.
                return@launch
            }

            XLog.w("IR文件: ${file.absolutePath}")

            val irData = file.readBytes()

            // The first two bytes give the header length, counting themselves: with 1024, bytes 0
            // to 1023 are the header and the rest is the frame.
            val headerLength = irData.slice(0..1).toByteArray().let(ByteUtils::bytesToInt)
            val irHeader = irData.slice(0 until headerLength).toByteArray()
            val irFrame = irData.slice(headerLength until irData.size).toByteArray()
            XLog.w("首部信息: ${FrameStructTool().decode(irHeader).struct}")
            XLog.w("一帧数据: ${irFrame.size}")
            // Uses postValue because this runs off the main thread.
            resultLiveData.postValue(FrameBean(irHeader, irFrame))
        }
    }

    fun getStruct(bytes: ByteArray): FrameStruct.Struct = FrameStructTool().decode(bytes).struct

    fun getTailData(bytes: ByteArray) {

    }

    /**
     * capital holds the header bytes and frame holds everything after them.
     */
    data class FrameBean(val capital: ByteArray, val frame: ByteArray)

}
