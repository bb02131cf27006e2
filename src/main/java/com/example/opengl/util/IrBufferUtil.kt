package com.example.opengl.util

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Arrays into the direct, native-order buffers GL reads vertex, colour and index data from,
 * positioned at 0. A null array gives an empty buffer.
 */
object IrBufferUtil {
    fun floatBufferUtil(arr: FloatArray?): FloatBuffer {
        val values = arr ?: FloatArray(0)
        // Four bytes per value, allocated direct and in native byte order for GL; for example, 9
        // floats take 36 bytes.
        val buffer = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        // put leaves the position at the end, so it is rewound to let GL read from the first
        // value.
        buffer.put(values).position(0)
        return buffer
    }

    fun intBufferUtil(arr: IntArray?): IntBuffer {
        val values = arr ?: IntArray(0)
        val buffer = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asIntBuffer()
        buffer.put(values).position(0)
        return buffer
    }
}
