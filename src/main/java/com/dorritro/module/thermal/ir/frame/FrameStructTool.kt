package com.dorritro.module.thermal.ir.frame

/**
 * Reads the FrameStruct header at the start of a .ir file.
 */
class FrameStructTool {

    /** The header in capital decoded; its values are in the result's struct. */
    fun decode(capital: ByteArray): FrameStruct {
        val frameStruct = FrameStruct()
        // A new FrameStruct per call, so decoded results never share fields.
        frameStruct.structDecode(capital)
        return frameStruct
    }
}
