package com.example.opengl.render

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IROpen3DToolsTest {

    /** A YUY2 frame (192 x 256, 2 bytes a pixel) whose luma is cold everywhere but one hot pixel. */
    private fun frame(hotRow: Int, hotCol: Int): ByteArray {
        val bytes = ByteArray(192 * 256 * 2)
        for (i in 0 until 192 * 256) {
            bytes[i * 2] = 20
            bytes[i * 2 + 1] = 128.toByte()
        }
        bytes[(hotRow * 256 + hotCol) * 2] = 200.toByte()
        return bytes
    }

    @Test
    fun meshFromFrameRaisesTheHotPixelHighest() {
        val tools = IROpen3DTools()
        tools.init(frame(100, 40), 1)

        val vertices = tools.tem2Triangles()
        assertEquals(192 * 256 * 3, vertices.size)
        var top = 0
        for (v in 0 until 192 * 256) if (vertices[v * 3 + 2] > vertices[top * 3 + 2]) top = v
        assertEquals(100 * 256 + 40, top)
        assertEquals((100 - 96) / 96f, vertices[top * 3], 1e-6f)
        assertEquals((40 - 128) / 128f, vertices[top * 3 + 1], 1e-6f)

        val indices = tools.getArr()
        assertEquals(6 * 191 * 255, indices.size)
        assertTrue(indices.all { it in 0 until 192 * 256 })
        assertEquals(4, tools.getColor().size / (192 * 256))
    }
}
