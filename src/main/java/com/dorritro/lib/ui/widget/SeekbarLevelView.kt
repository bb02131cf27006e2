/*
 * Draws a horizontal slider as a background strip with a rising filled triangle, and a vertical
 * bar indicator positioned by moveToX, which is the state that drawing, touch handling and the
 * setters all share. Touch-down near the bar enables dragging, each move stores the raw x and
 * redraws, and release snaps the bar to the nearest multiple of width / level. Every onDraw
 * paints, clamps moveToX and then reports a percentage and a level to the registered callbacks.
 * setProgress and setCurrentLevel defer through post so that width is already known.
 */
package com.dorritro.lib.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.dorritro.lib.ui.R
import java.math.BigDecimal
import java.math.RoundingMode

class SeekbarLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Number of steps the slider is divided into; setLevel keeps it at least 1.
     */
    private var level = 4

    /** 线的宽 */
    private var mLineWidth = 0f

    /** 三角框 线宽 */
    private var mStrokeWidth = 0f

    /** 字体大小 */
    private var mFontSize = 0f

    /**
     * Horizontal centre of the indicator in pixels, clamped by renderIndicator to [mLineWidth / 2,
     * width - mLineWidth / 2].
     */
    private var moveToX = 0f
    private var progress = 0
    private var currentProgress = 0
    /**
     * Top edge of the drawn area, kept free above the background; set in onSizeChanged.
     */
    private var textHeight = 0f
    /**
     * Set by ACTION_DOWN only when the touch lands near the indicator, cleared on ACTION_UP.
     */
    var canMove = false

    // 画笔创建前先读取自定义属性
    init {
        obtainStyledAttributes(attrs, defStyle)
    }

    private val whiteColor: Int by lazy { ContextCompat.getColor(context, R.color.white) }
    private val bgColor: Int by lazy { ContextCompat.getColor(context, R.color.seekbar_bg) }
    private val themeColor: Int by lazy { ContextCompat.getColor(context, R.color.seekbar_theme) }
    private val lineColor: Int by lazy { ContextCompat.getColor(context, R.color.seekbar_line) }
    private val textColor: Int by lazy { ContextCompat.getColor(context, R.color.seekbar_theme) }
    /**
     * Tolerance on each side of the indicator centre within which a touch-down starts a drag.
     */
    private val lineTouchWidth: Float by lazy {
        SizeUtils.dp2px(48f).toFloat()
    }

    private fun obtainStyledAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // The defaults 16, 4 and 32 are pixel values used when the attribute is absent.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SeekbarLevelView, defStyleAttr, 0)
        try {
            /** 线的宽 */
            mLineWidth = typedArray.getDimension(R.styleable.SeekbarLevelView_seekbar_level_line_w, 16f)
            /** 三角框 线宽 */
            mStrokeWidth = typedArray.getDimension(R.styleable.SeekbarLevelView_seekbar_level_stroke, 4f)
            /** 字体大小 */
            mFontSize = typedArray.getDimension(R.styleable.SeekbarLevelView_seekbar_level_font_size, 32f)
        } catch (e: Exception) {

        } finally {
            typedArray.recycle()
        }

    }

    /** 三角 画笔 */
    private val paintTriangle = Paint().apply {
        color = themeColor
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = mStrokeWidth
        alpha = 255
    }

    /** 背景 画笔 */
    private val paintBg = Paint().apply {
        color = bgColor
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = mStrokeWidth
        alpha = 255
    }

    /** 线 画笔 */
    private val paintLine = Paint().apply {
        color = lineColor
        isAntiAlias = true
        style = Paint.Style.FILL
        strokeWidth = mLineWidth
        // Out of 255, so the bar fill is semi-transparent over its white stroke.
        alpha = 100
    }

    /** 线条 边框 画笔 */
    private val paintLineStroke = Paint().apply {
        color = whiteColor
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = mStrokeWidth
        alpha = 255
    }

    /** 字体 画笔 */
    private val paintText = Paint().apply {
        color = textColor
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = mFontSize
    }

    private val textBounds = Rect()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Uses the height of the "%" glyph at mFontSize, doubled, as the space reserved at the
        // top.
        paintText.getTextBounds("%", 0, 1, textBounds)
        textHeight = textBounds.height().toFloat() * 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Order matters: background first, triangle over it, indicator on top, then updateProgress
        // reads the moveToX just clamped by renderIndicator, so callbacks fire on every redraw.
        renderBackground(canvas)
        renderTriangle(canvas)
        renderIndicator(canvas)
        updateProgress()
    }

    private fun renderText(canvas: Canvas) {
        var halfWidth = mLineWidth / 2
        progress = if (moveToX <= halfWidth) {
            0
        } else {
            val progressF = ((moveToX - halfWidth) * 100) / (width - mLineWidth)
            BigDecimal(progressF.toDouble()).setScale(0, RoundingMode.HALF_UP).toInt()
        }

        val text = "$progress%"
        paintText.getTextBounds(text, 0, text.length, textBounds)
        val x = width / 2
        val y = textBounds.height()
        // Centres the text on width / 2 and shifts it down by its own bounds.
        canvas.drawText(text, x - textBounds.exactCenterX(), y - textBounds.exactCenterY(), paintText)
    }

    private fun renderTriangle(canvas: Canvas) {
        val path = Path()
        // Vertices are bottom-left, bottom-right and top-right, so the filled height grows from
        // left to right.
        path.moveTo(0f, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), textHeight)
        path.close()
        canvas.drawPath(path, paintTriangle)
    }

    private fun renderBackground(canvas: Canvas) {
        val path = Path()
        path.moveTo(0f, textHeight)
        path.lineTo(0f, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(width.toFloat(), textHeight)
        path.close()
        canvas.drawPath(path, paintBg)
    }

    private fun renderIndicator(canvas: Canvas) {
        val strokeWidth = mStrokeWidth
        val lineWidth = mLineWidth
        // Writes the clamp back into moveToX, so a drag past either end is pulled back before
        // progress is computed.
        moveToX = if (moveToX < lineWidth / 2) {
            lineWidth / 2
        } else if (moveToX > width - lineWidth / 2) {
            width - lineWidth / 2
        } else {
            moveToX
        }

        val path = Path()
        // Fill is inset by the full stroke width, while the stroke path below is inset by half, so
        // the stroke's outer edge meets the bar's edges.
        path.moveTo(moveToX - mLineWidth / 2 + strokeWidth, textHeight + strokeWidth)
        path.lineTo(moveToX - mLineWidth / 2 + strokeWidth, height - strokeWidth)
        path.lineTo(moveToX + mLineWidth / 2 - strokeWidth, height - strokeWidth)
        path.lineTo(moveToX + mLineWidth / 2 - strokeWidth, textHeight + strokeWidth)
        path.close()

        val pathStroke = Path()
        pathStroke.moveTo(moveToX - mLineWidth / 2 + strokeWidth / 2, textHeight)
        pathStroke.lineTo(moveToX - mLineWidth / 2 + strokeWidth / 2, height.toFloat())
        pathStroke.lineTo(moveToX + mLineWidth / 2 - strokeWidth / 2, height.toFloat())
        pathStroke.lineTo(moveToX + mLineWidth / 2 - strokeWidth / 2, textHeight)
        pathStroke.close()
        // Stroke is drawn first and the translucent fill over it.
        canvas.drawPath(pathStroke, paintLineStroke)
        canvas.drawPath(path, paintLine)

    }

    /**
     * 更新进度回调
     */
    private fun updateProgress() {
        progress = if (moveToX <= mLineWidth / 2) {
            0
        } else {
            (((moveToX - mLineWidth / 2) * 100) / (width - mLineWidth)).toInt()
        }
        if (currentProgress != progress) {
            // Vibrates only when the integer percentage changes, not on every redraw.
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            currentProgress = progress
        }
        listener?.invoke(progress)

        val tempLevel = if (moveToX <= mLineWidth / 2) {
            0
        } else if (moveToX + mLineWidth / 2 >= width) {
            level
        } else {
            ((moveToX * level) / (width - mLineWidth)).toInt()
        }

        levelListener?.invoke(tempLevel)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val touchX = event.x
            // Drag only starts within lineTouchWidth on either side of the current centre.
            if (touchX < moveToX + lineTouchWidth && touchX > moveToX - lineTouchWidth) {
                canMove = true
            }
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if (canMove) {
                moveToX = event.x
                invalidate()
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            canMove = false
            // Integer division gives the step size; with width 400 and level 4, moveToX 160
            // becomes (160+50)/100 = 2, times 100, so 200. A result of 0 is then clamped to
            // mLineWidth / 2 by the next draw.
            moveToX =
                ((((moveToX + width / level / 2) / (width / level)).toInt()) * (width / level)).toFloat()
            invalidate()
        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true
    }

    /**
     * Values outside 0..100 are not checked here; the next draw clamps the resulting position.
     */
    fun setProgress(progress: Int) {
        post {
            // progress is a percentage (0..100) placed along the range the indicator centre can
            // travel.
            moveToX = (width.toFloat() - mLineWidth) * (progress / 100f) + mLineWidth / 2
            invalidate()
        }
    }

    /**
     * The divisions by level in onTouchEvent and setCurrentLevel rely on this minimum of 1; no
     * redraw is requested.
     */
    fun setLevel(level: Int) {
        if (level < 1) {
            this.level = 1
        } else {
            this.level = level
        }
    }

    fun setCurrentLevel(currentLevel: Int) {
        post {
            val ratio = currentLevel.toFloat() / this.level
            moveToX = (width.toFloat() - mLineWidth) * ratio + mLineWidth / 2
            invalidate()
        }
    }

    /**
     * Receives the percentage on every draw.
     */
    private var listener: ((value: Int) -> Unit)? = null
    fun onListener(event: ((value: Int) -> Unit)? = null) {
        this.listener = event
    }

    /**
     * Receives the computed level on every draw.
     */
    private var levelListener: ((value: Int) -> Unit)? = null
    fun onLevelListener(event: ((value: Int) -> Unit)? = null) {
        this.levelListener = event
    }
}
