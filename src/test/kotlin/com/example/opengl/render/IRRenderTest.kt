/*
 * Checks IRRender's mesh and markers against values worked out by hand from synthetic 256 x 192
 * frames. frame() builds a YUY2 frame whose luma bytes set heights and palette colours, and
 * temps() builds matching raw temperatures. Each test passes these through IROpen3DTools.init,
 * then calls initData, updatePseudoModel, updatePointData or onDrawFrame and reads the vertex and
 * colour buffers. Vertex x follows the row, as (row - 96) / 96, and y follows the column, as (col
 * - 128) / 128. The Textures shadow tracks texture names in a shared counter, which the last test
 * zeroes before drawing.
 */
package com.example.opengl.render

import android.opengl.GLES20
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.imgcodecs.Imgcodecs
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

/** The 3D view's data path: a 256 x 192 frame through IROpen3DTools into IRRender's mesh buffers and markers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IRRenderTest {
    private val rows = 192
    private val cols = 256

    /** A YUY2 frame whose luma is [background] but at the given (row, col) pixels. */
    private fun frame(background: Int, vararg pixels: Triple<Int, Int, Int>): ByteArray {
        // Two bytes per pixel: even bytes carry the luma and odd bytes the chroma, held at 128.
        val bytes = ByteArray(rows * cols * 2) { if (it % 2 == 0) background.toByte() else 128.toByte() }
        // The luma of pixel (row, col) sits at byte (row * cols + col) * 2; (100, 40) lands at
        // 51280.
        for ((row, col, luma) in pixels) bytes[(row * cols + col) * 2] = luma.toByte()
        return bytes
    }

    /** Raw temperatures, 1/64 K little-endian: 25 C but 45 C at (50, 60) and 10 C at (150, 200). */
    private fun temps() = ByteArray(rows * cols * 2).also { temps ->
        for (i in 0 until rows * cols) {
            val c = when (i) { 50 * cols + 60 -> 45f; 150 * cols + 200 -> 10f; else -> 25f }
            // Kelvin times 64, rounded: 25 C gives round(298.15 * 64) = 19082.
            val raw = Math.round((c + 273.15f) * 64)
            // Little-endian: 19082 is stored as low byte 0x8A, then 0x4A.
            temps[i * 2] = raw.toByte()
            temps[i * 2 + 1] = (raw shr 8).toByte()
        }
    }

    /** GLES20 counting the texture names handed out and not yet deleted. */
    @Implements(GLES20::class)
    class Textures {
        companion object {
            /**
             * Shared by every instance and test: generating adds n and deleting subtracts n, so 0
             * means every name handed out was deleted.
             */
            var held = 0
            @JvmStatic @Implementation fun glGenTextures(n: Int, textures: IntArray, offset: Int) { held += n }
            @JvmStatic @Implementation fun glDeleteTextures(n: Int, textures: IntArray, offset: Int) { held -= n }
        }
    }

    private fun rgb(render: IRRender, row: Int, col: Int): FloatArray {
        // Colours take four floats per vertex; only the first three are returned.
        val i = (row * cols + col) * 4
        return floatArrayOf(render.cubeColorsBuffer[i], render.cubeColorsBuffer[i + 1], render.cubeColorsBuffer[i + 2])
    }

    @Test
    fun meshTakesHeightsFromTheFrameAndColoursFromThePalette() {
        // With minimum 20 and maximum 200, 140 stretches to (140 - 20) * 255 / 180 = 170.
        val image = frame(20, Triple(100, 40, 200), Triple(10, 250, 140)) // stretched to 0, 255 and 170
        val tools = IROpen3DTools()
        tools.init(image, 3)
        val render = IRRender(RuntimeEnvironment.getApplication())
        render.initData(40f, 25f, tools) // a 15 degree span flattens the relief to 0.75

        val v = render.cubeVerticesBuffer
        // One vertex per pixel with three floats each: 192 * 256 * 3 = 147456.
        assertEquals(rows * cols * 3, v.capacity())
        assertEquals(rows * cols * 4, render.cubeColorsBuffer.capacity())
        val hot = (100 * cols + 40) * 3
        // Pixel (100, 40) gives x = (100 - 96) / 96 and y = (40 - 128) / 128; its stretched luma
        // 255 gives z = (255 - 128) / 128, flattened by 0.75.
        assertArrayEquals(floatArrayOf(4 / 96f, -88 / 128f, 0.75f * 127 / 128), floatArrayOf(v[hot], v[hot + 1], v[hot + 2]), 1e-6f)
        // Pixel (0, 0) stretches to 0, so z = (0 - 128) / 128 * 0.75 = -0.75.
        assertEquals(-0.75f, v[2], 1e-6f)
        // rainbow: cold blue, 170 yellow, hot red
        assertArrayEquals(floatArrayOf(0f, 0f, 1f), rgb(render, 0, 0), 1e-6f)
        assertArrayEquals(floatArrayOf(1f, 1f, 0f), rgb(render, 10, 250), 1e-6f)
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), rgb(render, 100, 40), 1e-6f)

        // another palette keeps the span set by initData
        tools.init(image, 5)
        // Only the colours change here; the z check below shows the heights keep initData's 0.75
        // scale.
        render.updatePseudoModel(tools)
        assertArrayEquals(floatArrayOf(0f, 0f, 1f), rgb(render, 0, 0), 1e-6f)
        assertArrayEquals(floatArrayOf(170 / 255f, 170 / 255f, 85 / 255f), rgb(render, 10, 250), 1e-6f)
        assertArrayEquals(floatArrayOf(1f, 1f, 0f), rgb(render, 100, 40), 1e-6f)
        assertEquals(0.75f * 127 / 128, render.cubeVerticesBuffer[hot + 2], 1e-6f)
    }

    @Test
    fun markersSitOnTheHottestAndColdestTemperatures() {
        val tools = IROpen3DTools()
        // The brightest pixel (50, 60) and the darkest (150, 200) lie where temps() puts its 45 C
        // and 10 C.
        tools.init(frame(100, Triple(50, 60, 200), Triple(150, 200, 20)), 1)
        val temps = temps()
        val render = IRRender(RuntimeEnvironment.getApplication())
        render.initData(45f, 10f, tools)
        // The selected pixel (20, 30) reads 25 C from temps, within one raw step of 1/64 K.
        render.updatePointData(20, 30, 45f, 10f, IROpen3DTools.TYPE_HIGHT_TEMP, temps)
        assertEquals(25f, tools.selTemp, 1 / 64f)

        val hi = tools.getRandomPoint(20, 30, 45f, 10f, IROpen3DTools.TYPE_HIGHT_TEMP, temps)
        // The hottest marker at (50, 60): x = -46 / 96, y = -68 / 128, and z stays at 127 / 128,
        // unflattened for this 35 degree span.
        assertArrayEquals(floatArrayOf(-46 / 96f, -68 / 128f, 127 / 128f), hi[0], 1e-6f)
        // Red at half alpha, compared exactly.
        assertArrayEquals(floatArrayOf(1f, 0f, 0f, 0.5f), hi[1], 0f)
        // three axis lines through the point, wall to wall
        assertArrayEquals(floatArrayOf(-1.3f, -68 / 128f, 127 / 128f, 1.3f, -68 / 128f, 127 / 128f), hi[2].copyOf(6), 1e-6f)
        // Three lines, each two endpoints of three floats: 18 floats.
        assertEquals(18, hi[2].size)

        val lo = tools.getRandomPoint(20, 30, 45f, 10f, IROpen3DTools.TYPE_LOW_TEMP, temps)
        // The coldest marker at (150, 200): x = 54 / 96, y = 72 / 128, and z = -1 for stretched
        // luma 0.
        assertArrayEquals(floatArrayOf(54 / 96f, 72 / 128f, -1f), lo[0], 1e-6f)
        assertArrayEquals(floatArrayOf(0f, 1f, 0f, 0.5f), lo[1], 0f)
    }

    @Test
    fun markersWithoutASelectedPointOrTemperatures() {
        val tools = IROpen3DTools()
        tools.init(frame(100, Triple(50, 60, 200), Triple(150, 200, 20)), 1)
        // from the frame alone the brightest pixel is the hottest
        tools.getRandomPoint(50, 60, 45f, 10f, IROpen3DTools.TYPE_SEL_TEMP, null)
        assertEquals(45f, tools.selTemp, 1e-4f)
        // no point selected (-1, -1): the markers stand, from the frame and from the temperatures,
        // and the selected temperature is not read from outside the image
        val hi = tools.getRandomPoint(-1, -1, 45f, 10f, IROpen3DTools.TYPE_HIGHT_TEMP, null)
        assertArrayEquals(floatArrayOf(-46 / 96f, -68 / 128f, 127 / 128f), hi[1], 1e-6f)
        // selTemp keeps the 45 from the earlier call, so (-1, -1) set no new value.
        assertEquals(45f, tools.selTemp, 1e-4f)
        val lo = tools.getRandomPoint(-1, -1, 45f, 10f, IROpen3DTools.TYPE_LOW_TEMP, temps())
        assertArrayEquals(floatArrayOf(54 / 96f, 72 / 128f, -1f), lo[1], 1e-6f)
        assertEquals(45f, tools.selTemp, 1e-4f)
    }

    @Test
    fun imageFileAfterAFrameGivesTheMeshItsOwnHeights() {
        val tools = IROpen3DTools()
        // The PNG is removed when the JVM exits.
        val file = File.createTempFile("ir3d", ".png").apply { deleteOnExit() }
        // OpenCV orders channels BGR, so Scalar(0, 0, 255) is red.
        Imgcodecs.imwrite(file.path, Mat(2, 3, CvType.CV_8UC3, Scalar(0.0, 0.0, 255.0))) // red, gray 76
        tools.init(frame(20, Triple(0, 0, 200)), 1)
        // The file is loaded after a frame; the assertions show that its pixels replace the
        // frame's heights and colours.
        tools.init(file.path)
        val render = IRRender(RuntimeEnvironment.getApplication())
        render.initData(45f, 10f, tools)
        // Gray 76 gives z = (76 - 128) / 128, with no flattening at this span.
        assertEquals((76 - 128) / 128f, render.cubeVerticesBuffer[2], 1e-6f)
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), rgb(render, 0, 0), 0f)
    }

    @Test
    @Config(shadows = [Textures::class])
    fun framesDeleteTheTextureNamesTheyTake() {
        val tools = IROpen3DTools()
        tools.init(frame(100, Triple(50, 60, 200)), 1)
        val render = IRRender(RuntimeEnvironment.getApplication())
        render.initData(45f, 10f, tools)
        render.updatePointData(20, 30, 45f, 10f, IROpen3DTools.TYPE_HIGHT_TEMP, temps()) // the marker lines show
        // A GL10 whose every method call is answered with null by the handler.
        val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        // Zeroed after setup, so only the names taken during the three frames count.
        Textures.held = 0
        repeat(3) { render.onDrawFrame(gl) }
        // Zero means each frame deleted as many names as it generated.
        assertEquals(0, Textures.held)
    }
}
