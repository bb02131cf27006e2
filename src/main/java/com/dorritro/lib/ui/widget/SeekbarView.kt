/*
 * A percentage slider that draws a band under a text strip, a wedge rising to the right, a
 * vertical bar at the drag position and the percent value above them. Touches and setProgress both
 * write the bar's centre x, moveToX, and then trigger a redraw. In onDraw, renderIndicator clamps
 * that position and renderText converts it to a whole value from 0 to 100. renderText also gives
 * haptic feedback when the value changes and passes the value to the listener set through
 * onListener.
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

class SeekbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Pixel sizes read from XML attributes; 16, 4 and 32 are used when an attribute is absent.
     */
    private var mLineWidth = 0f
    private var mStrokeWidth = 0f
    private var mFontSize = 0f

    /**
     * Height of the top text strip, twice the bounds height of "%"; it is 0 until onSizeChanged
     * runs.
     */
    private var textHeight = 0f
    var canMove = false
    /**
     * Last value that gave haptic feedback, so feedback fires only on a change.
     */
    private var currentProgress = 0
    private val whiteColor by lazy {
        ContextCompat.getColor(context, R.color.white)
    }
    private val bgColor by lazy {
        ContextCompat.getColor(context, R.color.seekbar_bg)
    }
    private val themeColor by lazy {
        ContextCompat.getColor(context, R.color.seekbar_theme)
    }
    private val lineColor by lazy {
        ContextCompat.getColor(context, R.color.seekbar_line)
    }
    private val textColor by lazy {
        ContextCompat.getColor(context, R.color.seekbar_theme)
    }
    /**
     * Reach on each side of the bar's centre within which a press starts a drag, 48dp in pixels.
     */
    private val lineTouchWidth by lazy {
        SizeUtils.dp2px(48f).toFloat()
    }

    private val paintTriangle: Paint
    private val paintBg: Paint
    private val paintLine: Paint
    private val paintLineStroke: Paint
    private val paintText: Paint
    private val textBounds: Rect = Rect()

    private var progress = 0
    /**
     * Bar centre in view pixels; it starts at 0 and the first draw clamps it.
     */
    private var moveToX = 0f


    init {
        // Must run before the paints are built, because they copy the stroke, line and font sizes
        // when created.
        obtainStyledAttributes(attrs, defStyle)
        paintTriangle = Paint().apply {
            color = themeColor
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = mStrokeWidth
            alpha = 255
        }

        paintBg = Paint().apply {
            color = bgColor
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = mStrokeWidth
            alpha = 255
        }

        paintLine = Paint().apply {
            color = lineColor
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeWidth = mLineWidth
            // Partly transparent, so the band and wedge show through the bar.
            alpha = 100
        }


        paintLineStroke = Paint().apply {
            color = whiteColor
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = mStrokeWidth
            alpha = 255
        }

        paintText = Paint().apply {
            color = textColor
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = mFontSize
        }
    }

    private fun obtainStyledAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val ta =
            context.theme.obtainStyledAttributes(attrs, R.styleable.SeekbarView, defStyleAttr, 0)
        try {
            mLineWidth = ta.getDimension(
                R.styleable.SeekbarView_seekbar_line_w, 16f
            )
            mStrokeWidth = ta.getDimension(
                R.styleable.SeekbarView_seekbar_stroke, 4f
            )
            mFontSize = ta.getDimension(
                R.styleable.SeekbarView_seekbar_font_size, 32f
            )
        } catch (e: Exception) {

        } finally {
            // Recycled even when reading an attribute throws.
            ta.recycle()
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        paintText.getTextBounds("%", 0, 1, textBounds)
        textHeight = textBounds.height() * 2.0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // renderIndicator must run before renderText, because its clamp keeps the shown value
        // within 0 to 100; the bar is drawn after the band and wedge so it sits on top.
        renderBackground(canvas)
        renderTriangle(canvas)
        renderIndicator(canvas)
        renderText(canvas)
    }

    private fun renderText(canvas: Canvas) {
        val halfWidth = mLineWidth / 2
        progress = when {
            moveToX <= halfWidth -> 0
            else -> {
                // Example: width 416 and line width 16 give 400 pixels of travel between centres 8
                // and 408, so moveToX 208 yields 50, and HALF_UP turns 50.5 into 51.
                val percent =
                    ((moveToX - halfWidth) * 100 / (this@SeekbarView.width - mLineWidth)).toDouble()
                BigDecimal(percent).setScale(0, RoundingMode.HALF_UP).toInt()
            }
        }

        val text = "$progress%"
        paintText.getTextBounds(text, 0, text.length, textBounds)
        // The x centres the text; the y puts the baseline about one and a half glyph heights down,
        // roughly centring it in the strip.
        canvas.drawText(
            text,
            width / 2 - textBounds.exactCenterX(),
            textBounds.height() - textBounds.exactCenterY(),
            paintText
        )
        if (currentProgress != progress) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            currentProgress = progress
        }
        // Called on every draw, so the listener also receives unchanged values.
        listener?.invoke(progress)
    }

    private fun renderTriangle(canvas: Canvas) {
        val path = Path()
        // Triangle from the bottom-left corner to the bottom-right corner and up the right edge to
        // the strip, so the themed area widens towards higher values.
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
        val halfStrokeWidth = mStrokeWidth / 2
        val halfLineWidth = mLineWidth / 2

        // Keeps the whole bar inside the view.
        if (moveToX < halfLineWidth) {
            moveToX = halfLineWidth
        } else if (moveToX > (width - halfLineWidth)) {
            moveToX = width - halfLineWidth
        }

        // The fill is inset by a full stroke width so it stays inside the white outline.
        val path = Path()
        path.moveTo(
            moveToX - mLineWidth / 2 + mStrokeWidth,
            textHeight + mStrokeWidth
        )
        path.lineTo(
            moveToX - mLineWidth / 2 + mStrokeWidth,
            height - mStrokeWidth
        )
        path.lineTo(
            moveToX + mLineWidth / 2 - mStrokeWidth,
            height - mStrokeWidth
        )
        path.lineTo(
            moveToX + mLineWidth / 2 - mStrokeWidth,
            textHeight + mStrokeWidth
        )
        path.close()

        val path2 = Path()
        path2.moveTo(moveToX - mLineWidth / 2 + halfStrokeWidth, textHeight)
        path2.lineTo(moveToX - mLineWidth / 2 + halfStrokeWidth, height.toFloat())
        path2.lineTo(moveToX + mLineWidth / 2 - halfStrokeWidth, height.toFloat())
        path2.lineTo(moveToX + mLineWidth / 2 - halfStrokeWidth, textHeight)
        path2.close()

        canvas.drawPath(path2, paintLineStroke)
        canvas.drawPath(path, paintLine)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {  //按下操作
            val x = event.x
            // A drag starts only when the press lands near the bar, not anywhere on the track.
            if (x < (moveToX + lineTouchWidth) && x > (moveToX - lineTouchWidth)) {
                canMove = true
            }
        } else if (event.action == MotionEvent.ACTION_MOVE) {    //移动操作
            if (canMove) {
                moveToX = event.x
                invalidate()
            }
        } else if (event.action == MotionEvent.ACTION_UP) {  //抬起操作
            canMove = false
        }
        // Every event is consumed, so this view keeps receiving the move and up events of the
        // gesture.
        return true
    }

    private var listener: ((progress: Int) -> Unit)? = null

    /**
     * Passing null removes the listener.
     */
    fun onListener(event: ((progress: Int) -> Unit)? = null) {
        listener = event
    }

    fun setProgress(progress: Int) {
        // Posted so that width is set after layout; this reverses the renderText formula, so 50 on
        // a 416-pixel view with a 16-pixel line gives 208.
        post {
            moveToX =
                progress / 100f * (this@SeekbarView.width - mLineWidth) + mLineWidth / 2
            invalidate()
        }
    }
}
