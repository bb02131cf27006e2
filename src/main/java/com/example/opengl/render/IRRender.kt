/*
 * Renders a thermal-style 3D surface with a GLSurfaceView renderer that uses fixed-function GL ES
 * 1.x client arrays and an index buffer rebuilt every frame. The surface also carries a pulsing
 * selection marker (line segments plus a small sphere), an optional extra Mesh and six textured
 * planes. initData must run before the first onDrawFrame, because the lateinit vertex, color and
 * index arrays it fills are read on every frame. updatePseudoModel later swaps in a new surface,
 * and updatePointData refreshes or hides the marker. The camera state set by visualAngle
 * (optionally animated), setScale and changeMode is read fresh by each onDrawFrame.
 */
package com.example.opengl.render

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import com.example.opengl.R
import com.example.opengl.render.mesh.Mesh
import com.example.opengl.render.mesh.SimplePlane
import com.example.opengl.util.IrBufferUtil.floatBufferUtil
import com.example.opengl.util.IrBufferUtil.intBufferUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.util.Vector
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

open class IRRender(private val context: Context) : GLSurfaceView.Renderer {
    companion object {
        /**
         * Period of the sine that drives the pulse; since the code takes abs(sin), alpha actually
         * peaks twice per cycle, every 1000 ms.
         */
        private const val BREATH_CYCLE = 2000L  // 呼吸周期（ms）
        private const val MIN_ALPHA = 0.2f    // 最小透明度
        private const val MAX_ALPHA = 1.0f    // 最大透明度

        /**
         * Viewpoint selectors passed to visualAngle.
         */
        const val TYPE_3D : Int = 0 // 3d
        const val TYPE_TOP : Int = 1
        const val TYPE_FRONT : Int = 2
        const val TYPE_LEFT : Int = 3
        const val TYPE_RIGHT : Int = 4

        /**
         * Selectors for changeMode, each mapped to the GL primitive used for the main indexed
         * draw.
         */
        const val TYPE_MODEL_LINE : Int = 0 // 线
        const val TYPE_MODEL_EML : Int = 1
        const val TYPE_MODEL_POINT : Int = 2
    }


    var angle: Float = 0f
    lateinit var cubeVerticesBuffer: FloatBuffer // 立方体顶点buffer
    lateinit var cubeColorsBuffer: FloatBuffer // 立方体颜色buffer
    /**
     * Uniform scale applied after the rotations in onDrawFrame; setScale replaces it and the next
     * frame uses it.
     */
    private var scale = 1.2f
    private lateinit var cubeVertices : FloatArray
    private lateinit var cubeColors: FloatArray
    /**
     * Rotation in degrees about each axis, applied X, then Y, then Z in onDrawFrame; written by
     * visualAngle and by its animator.
     */
    var myRotateX: Float = 0f // 旋转
    var myRotateY: Float = 0f // 旋转
    var myRotateZ: Float = 0f // 旋转
    /**
     * Index buffer handle that onDrawFrame generates, fills and deletes again within the same
     * frame.
     */
    var iboId = IntArray(1)
    /**
     * Index list for the surface; its size is the count passed to glDrawElements, so it must stay
     * in step with mIndices, which is built from it.
     */
    private lateinit var cubeFacetsInt : IntArray
    private lateinit var mIndices: IntBuffer
    var bgBitmap : Bitmap? = null
    private lateinit var open3DTools : IROpen3DTools
    /**
     * The marker buffers below stay null until updatePointData runs and are nulled again on hide;
     * the marker draws check them before drawing.
     */
    private var pointBuffer: FloatBuffer ?= null
    private var lineBuffer: FloatBuffer ?= null
    private var pointColor: FloatArray? = null
    private var pointColorBuffer: FloatBuffer ?= null
    private var lineColorBuffer: FloatBuffer ?= null
    private var pointFloat: FloatArray? = null
    private var linePointBuffer : IntBuffer? = null

    /**
     * Zero means the pulse has not started; the first pulsing draw sets it, and drawSelPoint,
     * drawSelLine and drawBall all measure from it, so their pulses stay in phase.
     */
    private var startTime : Long = 0
    private var valueAnimator: ValueAnimator? = null
    private var selTemp: Float = 0f
    protected var vertexShaderCode: String? = null // 顶点着色器代码
    protected var fragmentShaderCode: String? = null // 片元着色器代码

    private var mesh: Mesh? = null

    private var type = 0
    var gLMode = GL10.GL_LINES
    /**
     * Thresholds kept from initData so updatePseudoModel can rebuild the surface with the same
     * values.
     */
    private var high_t = 0f
    private var low_t = 0f

    fun changeMode(modelType: Int) {
        when (modelType) {
            TYPE_MODEL_LINE -> {
                gLMode = GL10.GL_LINES
            }
            TYPE_MODEL_EML -> {
                gLMode = GL10.GL_TRIANGLES
            }
            TYPE_MODEL_POINT -> {
                gLMode = GL10.GL_POINTS
            }
            else -> {
                // Any unknown modelType cycles the primitive TRIANGLES → LINES → POINTS →
                // TRIANGLES; for example, calling with 7 while in GL_LINES switches to GL_POINTS.
                when(gLMode) {
                    GL10.GL_TRIANGLES -> {
                        gLMode = GL10.GL_LINES
                    }
                    GL10.GL_LINES -> {
                        gLMode = GL10.GL_POINTS
                    }
                    else -> {
                        gLMode = GL10.GL_TRIANGLES
                    }
                }
            }
        }

    }

    /**
     * Always shifts relative to the untouched cubeVertices, so repeated calls do not accumulate.
     * Float elements number*100 through number*100+99 get +1. These are raw float slots, not whole
     * vertices, so x, y and z values are mixed; for example, number=2 shifts elements 200..299. An
     * array shorter than that range throws.
     */
    fun updateData(number : Int) {
        val shiftedVertices = cubeVertices.clone()
        for (i in number * 100 until number * 100 + 100) {
            shiftedVertices[i] = cubeVertices[i] + 1
        }
        cubeVerticesBuffer = floatBufferUtil(shiftedVertices)
    }

    /**
     * The high_t, low_t and type parameters shadow the fields of the same names and leave them
     * unchanged. open3DTools must already be set by initData.
     */
    fun updatePointData(x: Int, y: Int, high_t : Float, low_t : Float, type : Int, tempByteArray : ByteArray) {
        // Hiding nulls both the point and line buffers, so drawSelLine and the sphere draw in
        // onDrawFrame skip the marker.
        if (type == IROpen3DTools.TYPE_HIDE_TEMP) {
            pointBuffer = null
            lineBuffer = null
            return
        }
        // Slot 0 of the result holds the marker point, slot 2 the line vertices and slot 3 the
        // line RGBA colors; slot 1 is not read here, and a slot of another type throws on the
        // cast.
        val randomPoint = open3DTools.getRandomPoint(x, y, high_t, low_t, type, tempByteArray)
        pointFloat = randomPoint[0] as FloatArray
        pointBuffer = floatBufferUtil(pointFloat)
        // Read after getRandomPoint, so the marker color is whatever open3DTools holds after that
        // call.
        pointColor = open3DTools.pointColor
        pointColorBuffer = floatBufferUtil(pointColor)
        lineBuffer = floatBufferUtil(randomPoint[2] as FloatArray)
        lineColorBuffer = floatBufferUtil(randomPoint[3] as FloatArray)
        // Index list for the marker lines; drawSelLine uses its first 6 entries as 3 segments.
        linePointBuffer = intBufferUtil(open3DTools.linePointInt)
    }

    /**
     * A null argument removes the extra mesh; a non-null mesh is drawn each frame after the
     * marker.
     */
    fun setMesh(mesh : Mesh?) {
        this.mesh = mesh
    }


    /**
     * This must stay declared above init: Kotlin runs property initializers and init blocks in
     * source order, and init adds to it.
     */
    private val mChildren = Vector<Mesh>()

    /**
     * Builds the six box faces, all placed at z=0. Each face decodes ir_bg separately, so each one
     * holds its own Bitmap.
     */
    init {
        mChildren.add(SimplePlane(SimplePlane.TYPE_FORWARD))
        mChildren.add(SimplePlane(SimplePlane.TYPE_BACK))
        mChildren.add(SimplePlane(SimplePlane.TYPE_UP))
        mChildren.add(SimplePlane(SimplePlane.TYPE_DOWN))
        mChildren.add(SimplePlane(SimplePlane.TYPE_LEFT))
        mChildren.add(SimplePlane(SimplePlane.TYPE_RIGHT))

        for (mesh in mChildren) {
            val bitmap = BitmapFactory.decodeResource(this.context.resources, R.drawable.ir_bg)
            mesh.setZ(0F)
            mesh.loadBitmap(bitmap)
        }
    }

    fun addData() {

    }



    /**
     * LEQUAL lets fragments at the same depth as earlier ones pass, so geometry drawn later at
     * equal depth still shows. The clear color is fully transparent black.
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        gl.glDisable(GL10.GL_DITHER)
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST)
        gl.glClearColor(0f, 0f, 0f, 0f)
        gl.glShadeModel(GL10.GL_SMOOTH)
        gl.glEnable(GL10.GL_DEPTH_TEST)
        gl.glDepthFunc(GL10.GL_LEQUAL)
    }

    /**
     * For a 1080×1920 surface, ratio is 0.5625, so the frustum spans x ±0.5625 at the near plane 1
     * and reaches to the far plane 10; the -5 translation in onDrawFrame places the model inside
     * that range.
     */
    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        gl.glViewport(0, 0, width, height)
        gl.glMatrixMode(GL10.GL_PROJECTION)
        gl.glLoadIdentity()
        val ratio = width / height.toFloat()
        gl.glFrustumf(-ratio, ratio, -1f, 1f, 1f, 10f)
        gl.glMatrixMode(GL10.GL_MODELVIEW)
        gl.glLoadIdentity()
    }


    /**
     * Rebuilds the model-view matrix each frame: translate by -5, then rotate X, Y, Z, then scale.
     * Because GL post-multiplies, a vertex is scaled first, then rotated Z, Y, X, then pushed
     * back. The surface, marker lines, sphere, mesh and planes are all drawn under this one
     * matrix.
     */
    override fun onDrawFrame(gl: GL10) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT)
        gl.glLoadIdentity()
        gl.glTranslatef(0f, 0f, -5f)
        gl.glRotatef(myRotateX, 1f, 0f, 0f) //以X轴为旋转轴，旋转myRotateX设置的角度
        gl.glRotatef(myRotateY, 0f, 1f, 0f)
        gl.glRotatef(myRotateZ, 0f, 0f, 1f)

        // 设置缩放因子
        gl.glScalef(scale, scale, scale)
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY) // 启用顶点数组
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY) // 启用颜色数组
        // Three floats per vertex and four RGBA floats per color, so cubeColors needs one RGBA
        // entry for each xyz triple in cubeVertices.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cubeVerticesBuffer) // 写入三维图形的顶点数据
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, cubeColorsBuffer) // 写入三维图形的顶点对于的颜色数据
        val textureIds = IntArray(1)
        GLES30.glGenTextures(1, textureIds, 0)
        val textureId = textureIds[0]

        // The indices are uploaded every frame, so index changes from initData or
        // updatePseudoModel show up on the next frame. The byte size is capacity*4 because each
        // index is a 32-bit int.
        GLES30.glGenBuffers(1, iboId, 0) // 生成索引缓冲对象（IBO）的句柄
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, iboId[0]) // 绑定索引缓冲对象到索引类型的缓冲区目标

        gl.glEnable(GL10.GL_POINTS)
        gl.glPointSize(3f) // 设置点的大小   GLES20.glLineWidth()设置线的宽度
        // 设置顶点索引数据
        GLES20.glBufferData(
            GLES30.GL_ELEMENT_ARRAY_BUFFER,
            mIndices.capacity() * 4,
            mIndices,
            GLES30.GL_STATIC_DRAW
        )
        // The same index list is read as pairs under GL_LINES, as triples under GL_TRIANGLES, or
        // one by one under GL_POINTS. Offset 0 makes glDrawElements read from the bound buffer,
        // not from client memory.
        GLES20.glLineWidth(2F)
        // 根据顶点索引绘制
        GLES20.glDrawElements(gLMode, cubeFacetsInt.size, GLES30.GL_UNSIGNED_INT, 0)
        gl.glDisable(GL10.GL_POINTS)
        GLES20.glFinish()
        GLES20.glDeleteBuffers(1, iboId, 0) // 删除索引缓冲区对象
        GLES20.glDeleteTextures(1, textureIds, 0)
        // With no element buffer bound, any later glDrawElements call takes its indices from
        // client memory again.
        GLES20.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0) // 解除绑定顶点缓冲区对象
        GLES20.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0) // 解除绑定索引缓冲区对象

        gl.glFinish()
        // Client arrays are turned off so each later draw enables only the arrays it fills.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY) // 禁用颜色数组
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY)
        drawSelLine(gl)
        // The sphere is centered on the first xyz triple of pointFloat, so at least 3 floats are
        // required.
        val length = pointFloat?.size?: 0
        if (pointBuffer != null && pointFloat != null && length >= 3) {
            drawBall(gl, 0.04F, pointFloat!![0], pointFloat!![1], pointFloat!![2], pointColor)
        }
        if (mesh != null) {
            mesh!!.draw(gl)
        }

        for (mesh in mChildren) {
            mesh.draw(gl)
        }


    }

    /**
     * Must run before the first frame. It is the same as updatePseudoModel, except that it also
     * stores the thresholds for later rebuilds.
     */
    fun initData(high_t : Float, low_t : Float, open3DTools : IROpen3DTools) {
        this.high_t = high_t
        this.low_t = low_t
        this.open3DTools = open3DTools
        // colorFloat and arrWithColorSegmentation are read after this call, so whatever the call
        // sets in them is picked up.
        cubeVertices = open3DTools.tem2TrianglesWithColorSegmentation(high_t, low_t)
        cubeColors = open3DTools.colorFloat
        cubeFacetsInt = open3DTools.arrWithColorSegmentation
        mIndices = intBufferUtil(cubeFacetsInt)
        cubeVerticesBuffer = floatBufferUtil(cubeVertices)
        cubeColorsBuffer = floatBufferUtil(cubeColors)
    }

    /**
     * Reuses high_t and low_t from the last initData; before any initData both are 0f.
     */
    fun updatePseudoModel(open3DTools : IROpen3DTools) {
        this.open3DTools = open3DTools
        cubeVertices = open3DTools.tem2TrianglesWithColorSegmentation(high_t, low_t)
        cubeColors = open3DTools.colorFloat
        cubeFacetsInt = open3DTools.arrWithColorSegmentation
        mIndices = intBufferUtil(cubeFacetsInt)
        cubeVerticesBuffer = floatBufferUtil(cubeVertices)
        cubeColorsBuffer = floatBufferUtil(cubeColors)
    }

    /**
     * Writes the pulse alpha into ballColors[3], changing the caller's array, and throws if
     * ballColors is null while pointBuffer is set. It draws only vertex 0, at 10 px.
     */
    private fun drawSelPoint(gl: GL10, ballColors: FloatArray?) {
        if (pointBuffer != null) {
            if (startTime == 0L) {
                startTime = System.currentTimeMillis();
            }
            // Example: 500 ms after startTime, sin(π/2)=1 gives alpha 1.0; at 1000 ms, sin(π)=0
            // gives alpha 0.2. The range is therefore MIN_ALPHA to MAX_ALPHA.
            val alpha = (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * abs(
                sin(
                    (System.currentTimeMillis() - startTime) * 2 * Math.PI / BREATH_CYCLE
                )
            )).toFloat()

            gl.glEnable(GL10.GL_BLEND)
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY)
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, pointBuffer)
            ballColors!![3] = alpha
            pointColorBuffer = floatBufferUtil(ballColors)
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, pointColorBuffer)
            val indices: IntBuffer = intBufferUtil(intArrayOf(0))

            val textureIds = IntArray(1)
            val iboId = IntArray(1)
            GLES30.glGenTextures(1, textureIds, 0)
            GLES30.glGenBuffers(1, iboId, 0) // 生成索引缓冲对象（IBO）的句柄
            GLES30.glBindBuffer(
                GLES30.GL_ELEMENT_ARRAY_BUFFER,
                iboId[0]
            ) // 绑定索引缓冲对象到索引类型的缓冲区目标
            gl.glEnable(GL10.GL_POINTS)
            gl.glPointSize(10f) // 设置点的大小   GLES20.glLineWidth()设置线的宽度
            // 设置顶点索引数据
            GLES20.glBufferData(
                GLES30.GL_ELEMENT_ARRAY_BUFFER,
                indices.capacity() * 4,
                indices,
                GLES30.GL_STATIC_DRAW
            )

            // 根据顶点索引绘制点
            GLES20.glDrawElements(GL10.GL_POINTS, 1, GLES20.GL_UNSIGNED_INT, 0)
            gl.glDisable(GL10.GL_POINTS)
            GLES20.glFinish()
            GLES20.glDeleteBuffers(1, iboId, 0) // 删除索引缓冲区对象
            GLES20.glDeleteTextures(1, textureIds, 0)
            GLES20.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0) // 解除绑定索引缓冲区对象
            gl.glDisable(GL10.GL_BLEND)
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY) // 禁用颜色数组
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY)
        }
    }

    /**
     * Draws exactly 6 indices, which GL_LINES reads as 3 segments, so linePointBuffer must hold at
     * least 6 valid indices whenever lineBuffer is set; updatePointData sets both together.
     */
    private fun drawSelLine(gl: GL10) {
        if (lineBuffer != null) {
            if (startTime == 0L) {
                startTime = System.currentTimeMillis();
            }
            val alpha = (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * abs(
                sin(
                    (System.currentTimeMillis() - startTime) * 2 * Math.PI / BREATH_CYCLE
                )
            )).toFloat()

            gl.glEnable(GL10.GL_BLEND)
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY)
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineBuffer)
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, lineColorBuffer)
            val textureIds = IntArray(1)
            val iboId = IntArray(1)
            GLES30.glGenTextures(1, textureIds, 0)
            GLES30.glGenBuffers(1, iboId, 0) // 生成索引缓冲对象（IBO）的句柄
            GLES30.glBindBuffer(
                GLES30.GL_ELEMENT_ARRAY_BUFFER,
                iboId[0]
            ) // 绑定索引缓冲对象到索引类型的缓冲区目标
            gl.glEnable(GL10.GL_LINES)
            // 设置线的宽度
            GLES20.glLineWidth(3F)
            // 设置顶点索引数据
            GLES20.glBufferData(
                GLES30.GL_ELEMENT_ARRAY_BUFFER,
                linePointBuffer!!.capacity() * 4,
                linePointBuffer,
                GLES30.GL_STATIC_DRAW
            )

            // 根据顶点索引绘制线段
            GLES20.glDrawElements(GL10.GL_LINES, 6, GLES20.GL_UNSIGNED_INT, 0)
            gl.glDisable(GL10.GL_LINES)
            GLES20.glFinish()
            GLES20.glDeleteBuffers(1, iboId, 0) // 删除索引缓冲区对象
            GLES20.glDeleteTextures(1, textureIds, 0)
            GLES20.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0) // 解除绑定索引缓冲区对象
            gl.glDisable(GL10.GL_BLEND)
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY) // 禁用颜色数组
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY)
        }
    }


    /**
     * Returns early without drawing when ballColors is null. Otherwise it draws a sphere as
     * latitude bands of triangle strips, in chunks of at most 32 vertices. Both the radius and the
     * alpha pulse: at alpha 0.2 the radius is 0.04×0.2=0.008, and at alpha 1 it is the full 0.04.
     * Alpha is also written into ballColors[3], which changes the caller's array.
     */
    fun drawBall(
        gl: GL10, radius: Float, centerX: Float,
        centerY: Float, centerZ: Float, ballColors : FloatArray?
    ) {
        if (ballColors == null) {
            return;
        }
        val vertexs: Array<FloatArray> = Array(32) { FloatArray(3) } //存储创建球时的顶点
        val vertexColors: Array<FloatArray> = Array(32) { FloatArray(4) } //用于计算颜色缓冲的大小
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        val alpha = (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * abs(
            sin(
                (System.currentTimeMillis() - startTime) * 2 * Math.PI / BREATH_CYCLE
            )
        )).toFloat()

        // Sized for 32 RGBA colors (512 bytes) and, below, 32 xyz vertices (384 bytes), matching
        // the 32-vertex chunk limit.
        val colorBuf: FloatBuffer = ByteBuffer.allocateDirect(vertexColors.size * vertexColors[0].size * 4).order(
            ByteOrder.nativeOrder()
        ).asFloatBuffer()
        val vertexBytes = ByteBuffer.allocateDirect(vertexs.size * vertexs[0].size * 4)
        // 设置透明度
        val tempRadius = radius * alpha
        ballColors[3] = alpha
        colorBuf.position(0);
        vertexBytes.order(ByteOrder.nativeOrder())
        val vertexBuf = vertexBytes.asFloatBuffer()
        gl.glEnable(GL10.GL_BLEND)
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)
        //修改混合状态

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY)
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // Bands run from -90° to 88° in 2° steps, giving 90 bands. x and nextX are the ring radii,
        // and y and y2 are the heights, of the lower and upper edges of each band.
        var yAngle = -90.0f
        while (yAngle < 90.0f) {
            val yAngle1 = (yAngle * Math.PI / 180)
            val x = cos(yAngle1).toFloat() * tempRadius
            //用这种递进的方式计算可以比较方便地解决法线问题
            yAngle += 2.0f
            val yAngle2 = (yAngle * Math.PI / 180)
            val nextX = cos(yAngle2).toFloat() * tempRadius
            val y = sin(yAngle1).toFloat() * tempRadius
            val y2 = sin(yAngle2).toFloat() * tempRadius
            var i = 0
            var xAngle = 0.0f
            while (xAngle <= 360.0f) {
                var xAngle1 = (xAngle * Math.PI / 180)

                // Even slots take the upper-ring vertex and odd slots the lower-ring one; that
                // alternation is what makes a valid triangle strip.
                val x1 = cos(xAngle1).toFloat() * nextX

                val z = -sin(xAngle1).toFloat() * nextX
                vertexs[i][0] = centerX + x1
                vertexs[i][1] = centerY + y2
                vertexs[i][2] = centerZ + z
                val x2 = cos(xAngle1).toFloat() * x
                val z2 = -sin(xAngle1).toFloat() * x
                vertexs[i + 1][0] = centerX + x2
                vertexs[i + 1][1] = centerY + y
                vertexs[i + 1][2] = centerZ + z2
                vertexBuf.put(vertexs[i])
                vertexBuf.put(vertexs[i + 1])

                colorBuf.put(ballColors);
                colorBuf.put(ballColors);
                i += 2
                // After 16 longitude steps, i reaches 32: the chunk is drawn, and xAngle steps
                // back 2° so the next chunk begins with the same vertex pair, keeping the strip
                // seamless. Each chunk spans 30°, and put() refills from position 0.
                if (i > 31) {
                    //缓冲已满，先画出这一段，并回退一步使下一段与之衔接
                    colorBuf.position(0)
                    vertexBuf.position(0)
                    //设置顶点数据and颜色
                    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuf)
                    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuf)
                    //设置法线数据
                    gl.glNormalPointer(GL10.GL_FLOAT, 0, vertexBuf)
                    //画
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, i)
                    xAngle -= 2.0f
                    i = 0
                }
                xAngle += 2.0f
            }
            // Draws whatever the last partial chunk of the band holds.
            colorBuf.position(0)
            vertexBuf.position(0)
            //设置顶点数据and颜色
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuf)
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuf)
            //设置法线数据
            gl.glNormalPointer(GL10.GL_FLOAT, 0, vertexBuf)
            //画
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, i)
        }
        gl.glFinish()
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY)
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY)
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY)
        gl.glDisable(GL10.GL_BLEND);
    }


    //眼睛看向的角度
    fun visualAngle(type: Int) {
        // TYPE_3D and any other value fall back to the default oblique view.
        when (type) {
            // Absolute angles replace the current rotation at once; the next onDrawFrame uses
            // them.
            TYPE_FRONT -> {
                myRotateX = -90f
                myRotateY = 0f
                myRotateZ = 180f
            }
            TYPE_LEFT -> {
                myRotateX = 0f
                myRotateY = 90f
                myRotateZ = 180f
            }
            TYPE_RIGHT -> {
                myRotateX = 0f
                myRotateY = -90f
                myRotateZ = 180f
            }
            TYPE_TOP -> {
                myRotateX = 0f
                myRotateY = 0f
                myRotateZ = 180f
            }
            else -> {
                myRotateX = -50f
                myRotateY = 0f
                myRotateZ = 135f
            }
        }
    }


    /**
     * With anima=true, the target table must be kept equal to the one in visualAngle(type). The
     * rotation moves linearly by animatedValue from the current angles, with no wrap-around. For
     * example, from the default (-50,0,135) to TYPE_TOP (0,0,180), the differences are 50, 0 and
     * 45, so animatedValue 0.5 gives (-25,0,157.5).
     */
    fun visualAngle(type: Int, anima: Boolean) {
        val targetRotationX: Float
        val targetRotationY: Float
        val targetRotationZ: Float
        val fromX = myRotateX;
        val fromY = myRotateY;
        val fromZ = myRotateZ;

        if (!anima) {
            visualAngle(type)
        } else {
            when (type) {
                TYPE_FRONT -> {
                    targetRotationX = -90f
                    targetRotationY = 0f
                    targetRotationZ = 180f
                }
                TYPE_LEFT -> {
                    targetRotationX = 0f
                    targetRotationY = 90f
                    targetRotationZ = 180f
                }
                TYPE_RIGHT -> {
                    targetRotationX = 0f
                    targetRotationY = -90f
                    targetRotationZ = 180f
                }
                TYPE_TOP -> {
                    targetRotationX = 0f
                    targetRotationY = 0f
                    targetRotationZ = 180f
                }
                else -> {
                    targetRotationX = -50f
                    targetRotationY = 0f
                    targetRotationZ = 135f
                }
            }

            val differenceX = targetRotationX - fromX
            val differenceY = targetRotationY - fromY
            val differenceZ = targetRotationZ - fromZ

            // Cancelling first lets a new call start from wherever an unfinished animation
            // stopped, since fromX/Y/Z are captured before this.
            valueAnimator?.cancel()
            valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator?.duration = 500
            valueAnimator?.removeAllUpdateListeners()

            valueAnimator?.addUpdateListener { animation ->
                myRotateX = fromX + animation.animatedValue as Float * differenceX
                myRotateY = fromY + animation.animatedValue as Float * differenceY
                myRotateZ = fromZ + animation.animatedValue as Float * differenceZ
            }
            // ValueAnimator needs a thread with a Looper, so the animated path must be called from
            // such a thread.
            valueAnimator?.start()
        }
    }

    /**
     * Leaves the rotation at whatever intermediate values the animator last wrote.
     */
    fun stopAnimator() {
        valueAnimator?.cancel()
    }

    fun drawOtherView(gl: GL10) {

    }

    /**
     * The value is not range-checked; 0 collapses the model to a point, and a negative value
     * mirrors it.
     */
    fun setScale(currentScale : Float) {
        this.scale = currentScale;
    }
}
