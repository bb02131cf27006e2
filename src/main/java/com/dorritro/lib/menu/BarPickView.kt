/*
 * Draws a bar that picks an integer between min and max. It lies horizontally for barOrientation 0
 * or 180 and vertically otherwise. A touch maps a position on the bar to a clamped progress value,
 * whose setter redraws the view and reports the value to onPickListener. Each onDraw first
 * recomputes barRect from the measured size and text metrics, then thumbRect from barRect and
 * progress. It then clips to the rounded bar to paint the grey and white segments on either side
 * of the thumb, and restores the canvas before drawing the thumb outline and the labels. One
 * TextPaint is shared by every drawing step, so its color and style carry from one step into the
 * next.
 */
package com.dorritro.lib.menu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

/**
 * 可拖动选择数值的进度条
 */
class BarPickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : View(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * The bar colors are fixed here rather than read from attributes; THUMB_STROKE_WIDTH and
     * THUMB_CORNERS are in dp and are converted to pixels with SizeUtils where they are used.
     */
    companion object {
        private const val DEFAULT_BG_COLOR = 0xFF787878.toInt()
        private const val DEFAULT_PROGRESS_COLOR = 0xFFFFFFFF.toInt()

        private const val THUMB_STROKE_WIDTH = 1.5F

        private const val THUMB_CORNERS = 11f
    }

    /**
     * Changing max pushes progress back into range through the progress setter, so shrinking max
     * from 100 to 50 with progress 80 stores 50 and calls onPickListener with (50, 50).
     */
    var max: Int = 100
        set(value) {
            if (field != value) {
                field = value
                invalidate()
                progress = progress.coerceAtLeast(min).coerceAtMost(max)
            }
        }
    /**
     * Same re-clamp as max: raising min above the current progress lifts progress to min and
     * notifies the listener.
     */
    var min: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
                progress = progress.coerceAtLeast(min).coerceAtMost(max)
            }
        }
    /**
     * The incoming value is compared with the stored one before clamping, then the clamped value
     * is stored and passed to the listener together with max; with min 0 and max 100, assigning
     * 150 stores 100 and reports (100, 100).
     */
    var progress: Int = min
        set(value) {
            if (field != value) {
                field = value.coerceAtLeast(min).coerceAtMost(max)
                invalidate()
                onPickListener?.invoke(value.coerceAtLeast(min).coerceAtMost(max), max)
            }
        }
    /**
     * Called from the progress setter, so it fires for drags and for range changes made through
     * max or min; it receives max but not min.
     */
    var onPickListener: ((progress: Int, max: Int) -> Unit)? = null

    /**
     * Reused across frames; clipToBarRect rewinds and rebuilds it on every draw.
     */
    private val path = Path()
    /**
     * Used for both measuring and drawing; its text size is set once in init, and every width
     * computed from max.toString() depends on it.
     */
    private val paint = TextPaint()

    /** 拖动的指示 */
    private val thumbRect = RectF()
    /** 进度条的矩形区域 */
    private val barRect = RectF()

    /** 进度条的粗细 */
    private val barSize: Int
    /** 进度条旋转方向 */
    private val rotate: Int
    /**
     * Empty when the attribute is absent, yet computeBarRect still reserves its 6dp gap beside a
     * horizontal bar.
     */
    private val labelText: String

    /**
     * The max, min and progress setters run here, each re-clamping progress; onPickListener is
     * declared earlier and is still null, so nothing is notified. barSize comes through getInt, so
     * it is a raw pixel count rather than a dimension.
     */
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BarPickView, 0, 0)
        max = array.getInt(R.styleable.BarPickView_android_max, 100)
        min = array.getInt(R.styleable.BarPickView_barMin, 0)
        progress = array.getInt(R.styleable.BarPickView_android_progress, min).coerceAtMost(max).coerceAtLeast(min)
        barSize = array.getInt(R.styleable.BarPickView_barSize, SizeUtils.dp2px(4F))
        rotate = array.getInt(R.styleable.BarPickView_barOrientation, 0)
        labelText = array.getString(R.styleable.BarPickView_barLabel) ?: ""
        val textSize = array.getDimensionPixelSize(R.styleable.BarPickView_android_textSize, SizeUtils.sp2px(13F))
        array.recycle()
        paint.isAntiAlias = true
        paint.textSize = textSize.toFloat()
        paint.strokeWidth = SizeUtils.dp2px(THUMB_STROKE_WIDTH).toFloat()
    }

    /** 该 View 可拖动点击 */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event is not consumed.
        if (event == null) {
            return false
        }
        // Coordinates are taken relative to the bar. Touches on the labels or padding give a
        // percent outside 0..1, which the clamp below turns into min or max.
        val x = event.x - barRect.left
        val y = event.y - barRect.top
        // Each orientation turns the touch into a fraction along its own direction: 0 grows left
        // to right, 180 right to left, 90 top to bottom, and any other value bottom to top. With
        // rotate 0, a bar 200px wide, min 0 and max 100, a touch 50px past barRect.left gives 0.25
        // and progress 25; toInt truncates the fraction.
        val newProgress = when (rotate) {
            90 -> {
                val percent = y / barRect.height()
                (percent * (max - min)) + min
            }
            180 -> {
                val percent = (barRect.width() - x) / barRect.width()
                (percent * (max - min)) + min
            }
            0 -> {
                val percent = x / barRect.width()
                (percent * (max - min)) + min
            }
            else -> {
                val percent = (barRect.height() - y) / barRect.height()
                (percent * (max - min)) + min
            }
        }.toInt()
        // Assigning through the setter redraws and notifies only when the clamped value differs
        // from the stored one.
        progress = newProgress.coerceAtLeast(min).coerceAtMost(max)
        // Returning true for every action, ACTION_DOWN included, keeps the following move and up
        // events coming to this view, so a drag updates progress continuously.
        return true
    }

    /**
     * 计算自身宽高：
     * 宽度：水平方向时未指定则为全屏，否则为 max 文字宽度 + 12dp + padding。
     * 高度：水平方向时为文字高度 + 4dp + padding，否则未指定时为全屏。
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val hegihtMode = MeasureSpec.getMode(heightMeasureSpec)
        var hegihtSize = MeasureSpec.getSize(heightMeasureSpec)
        // The thumb is sized from the text of max plus 12dp; the same formula is repeated in
        // computeBarRect, computeThumbRect, drawBgBar and drawProgress and must stay identical
        // there for the bars to meet the thumb.
        val thumbWidth = paint.measureText(max.toString()).toInt() + SizeUtils.dp2px(12F)
        val labelHeight = paint.fontMetricsInt.bottom - paint.fontMetricsInt.top + SizeUtils.dp2px(4F)

        // Horizontally the view takes the width the parent gives, or the full screen width when
        // unconstrained.
        if (rotate == 0 || rotate == 180) {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthSize = ScreenUtils.getScreenWidth()
            }
        } else {
            // Vertically the width wraps the thumb column plus horizontal padding, capped by an
            // AT_MOST limit.
            widthSize = when (widthMode) {
                MeasureSpec.EXACTLY -> widthSize
                MeasureSpec.AT_MOST -> (thumbWidth + paddingStart + paddingEnd).coerceAtMost(widthSize)
                else                -> thumbWidth + paddingStart + paddingEnd
            }
        }
        // Horizontally the height wraps one text line plus 4dp and the padding, which is the band
        // the thumb fills.
        if (rotate == 0 || rotate == 180) {
            hegihtSize = when (hegihtMode) {
                MeasureSpec.EXACTLY -> hegihtSize
                MeasureSpec.AT_MOST -> (labelHeight + paddingTop + paddingBottom).coerceAtMost(hegihtSize)
                else                -> labelHeight + paddingTop + paddingBottom
            }
        } else {
            // Vertically the height follows the parent, or the full screen height when
            // unconstrained.
            if (hegihtMode == MeasureSpec.UNSPECIFIED) {
                hegihtSize = ScreenUtils.getScreenHeight()
            }
        }

        setMeasuredDimension(widthSize, hegihtSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // barRect must be ready before computeThumbRect, which positions and clamps the thumb
        // inside it; both are rebuilt from the measured size on every frame.
        computeBarRect()
        computeThumbRect()
        clipToBarRect(canvas)  // 绘制范围设置为背景进度条，后续绘制超出部分不显示
        drawBgBar(canvas)
        drawProgress(canvas)
        canvas.restore()  // 为后续绘制文字而回退范围设置
        // The thumb and labels are drawn after the restore so they can extend beyond the bar; they
        // use whatever color drawProgress left on the paint.
        drawThumb(canvas)
        drawText(canvas)
    }

    /**
     * 计算进度条的矩形区域，两端留出数值文字及 label 的位置。
     */
    private fun computeBarRect() {

        // labelHeight here is the bare text line height; labelAndBarHeight adds the same 4dp that
        // onMeasure adds, so the bar is centred in the band the measured height wraps.
        val labelHeight = paint.fontMetricsInt.bottom - paint.fontMetricsInt.top
        val labelMargin = SizeUtils.dp2px(4F)
        val thumbWidth = paint.measureText(max.toString()).toInt() + SizeUtils.dp2px(12F)
        val labelAndBarHeight = labelHeight + SizeUtils.dp2px(4F)

        // Horizontally the bar is inset by the end number's width and a 4dp margin at each end,
        // and by the label width plus 6dp on the left for 0 or on the right for 180. At a density
        // where 4dp is 8px and 6dp is 12px, with paddingStart 0, a 10px min text and a 60px label,
        // rotate 0 starts the bar at 0 + 10 + 8 + 72 = 90px.
        if (rotate == 0 || rotate == 180) {  // 水平方向
            val numWidth = paint.measureText(labelText).toInt() + SizeUtils.dp2px(6F)
            val minWidth = paint.measureText((if (rotate == 0) min else max).toString()).toInt()
            val maxWidth = paint.measureText((if (rotate == 0) max else min).toString()).toInt()

            val left = paddingStart.toFloat() + minWidth + labelMargin + (if (rotate == 0) numWidth else 0)
            val top = (paddingTop + labelAndBarHeight / 2 - barSize / 2).toFloat()
            val right = measuredWidth - paddingEnd - maxWidth - labelMargin - (if (rotate == 0) 0 else numWidth)
            val bottom = top + barSize
            barRect.set(left, top, right.toFloat(), bottom)
        } else {  // 垂直方向
            // Vertically the bar is centred in the thumb column and inset by one text line plus
            // 4dp at each end for the end numbers, plus another line and 6dp for the label, at the
            // top for 90 or at the bottom otherwise.
            val numHeight = labelHeight + SizeUtils.dp2px(6F)

            val left = (paddingStart + thumbWidth / 2 - barSize / 2).toFloat()
            val top = paddingTop.toFloat() + labelHeight + labelMargin + (if (rotate == 90) numHeight else 0)
            val right = left + barSize
            val bottom = measuredHeight - paddingBottom - labelHeight - labelMargin - (if (rotate == 90) 0 else numHeight)
            barRect.set(left, top, right, bottom.toFloat())
        }
    }

    /** 计算拖动指示所在矩形区域 */
    private fun computeThumbRect() {

        val thumbWidth = paint.measureText(max.toString()).toInt() + SizeUtils.dp2px(12F)
        val labelHeight = paint.fontMetricsInt.bottom - paint.fontMetricsInt.top + SizeUtils.dp2px(4F)

        if (rotate == 0 || rotate == 180) {
            // The thumb is centred on the progress point, fills the content height, and is clamped
            // inside barRect. With barRect.left 100, width 200, min 0, max 100, progress 50 and
            // thumbWidth 40, progressWidth is 100 and the thumb spans 180 to 220; at progress 0
            // its left would be 80, and the clamp moves it to 100.
            val progressWidth = (barRect.width() * (progress - min) / (max - min)).toInt()
            val left = ((if (rotate == 0) barRect.left + progressWidth else barRect.right - progressWidth) - thumbWidth / 2).toInt()
                .coerceAtLeast(barRect.left.toInt()).coerceAtMost(barRect.right.toInt() - thumbWidth)
            val top = paddingTop
            val right = left + thumbWidth
            val bottom = measuredHeight - paddingBottom
            thumbRect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        } else {
            // Vertically the thumb fills the content width and is one text line plus 4dp tall,
            // centred on the progress point and clamped inside barRect the same way.
            val progressHeight = (barRect.height() * (progress - min) / (max - min)).toInt()
            val left = paddingStart
            val top = ((if (rotate == 90) barRect.top + progressHeight else barRect.bottom - progressHeight) - labelHeight / 2).toInt()
                .coerceAtLeast(barRect.top.toInt()).coerceAtMost(barRect.bottom.toInt() - labelHeight)
            val right = measuredWidth - paddingEnd
            val bottom = top + labelHeight
            thumbRect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        }
    }

    /**
     * Saves the canvas before clipping, and onDraw's canvas.restore() pairs with this save. The
     * path is a capsule whose ends are curves of radius barSize / 2, so the square rects drawn by
     * drawBgBar and drawProgress show rounded ends.
     */
    private fun clipToBarRect(canvas: Canvas) {
        canvas.save()
        val arcOff = (barSize / 2).toFloat()
        if (rotate == 0 || rotate == 180) {
            path.rewind()
            path.moveTo(barRect.left + arcOff, barRect.top)
            path.lineTo(barRect.right - arcOff, barRect.top)
            path.quadTo(barRect.right, barRect.top, barRect.right, barRect.top + barSize / 2)
            path.quadTo(barRect.right, barRect.bottom, barRect.right - arcOff, barRect.bottom)
            path.lineTo(barRect.left + arcOff, barRect.bottom)
            path.quadTo(barRect.left, barRect.bottom, barRect.left, barRect.bottom - barSize / 2)
            path.quadTo(barRect.left, barRect.top, barRect.left + arcOff, barRect.top)
            canvas.clipPath(path)
        } else {
            path.rewind()
            path.moveTo(barRect.left, barRect.bottom - arcOff)
            path.lineTo(barRect.left, barRect.top + arcOff)
            path.quadTo(barRect.left, barRect.top, barRect.left + barSize / 2, barRect.top)
            path.quadTo(barRect.right, barRect.top, barRect.right, barRect.top + arcOff)
            path.lineTo(barRect.right, barRect.bottom - arcOff)
            path.quadTo(barRect.right, barRect.bottom, barRect.right - barSize / 2, barRect.bottom)
            path.quadTo(barRect.left, barRect.bottom, barRect.left, barRect.bottom - arcOff)
            canvas.clipPath(path)
        }
    }

    /** 绘制背景进度条 */
    private fun drawBgBar(canvas: Canvas) {
        // Grey segment for the part not yet picked, lying on the far side of the thumb from the
        // white segment and drawn under the clip from clipToBarRect.
        paint.color = DEFAULT_BG_COLOR
        val left = barRect.left
        val top = barRect.top
        val right = barRect.right
        val bottom = barRect.bottom
        if (rotate == 0 || rotate == 180) {
            val thumbWidth = paint.measureText(max.toString()).toInt() + SizeUtils.dp2px(12F)
            // bgBarWidth is 0 when progress equals max, and nothing is drawn then.
            val bgBarWidth = (barRect.width() * (max - progress) / (max - min)).toInt()
            if (bgBarWidth == 0) {
                return
            }
            if (rotate == 0) {
                // When not clamped, the start equals the thumb's right edge, barRect.left +
                // progressWidth + thumbWidth / 2. The clamp matches the thumb's own clamp, so the
                // bar and the thumb never overlap.
                canvas.drawRect((right - bgBarWidth + thumbWidth / 2).coerceAtLeast(left + thumbWidth), top, right, bottom, paint)
            } else {
                // Mirrored for 180: the grey part lies on the left and ends at the thumb's left
                // edge, clamped to right - thumbWidth just as the thumb is.
                canvas.drawRect(left, top, (bgBarWidth + left - thumbWidth / 2).coerceAtMost(right - thumbWidth), bottom, paint)
            }
        } else {
            val labelHeight = paint.fontMetricsInt.bottom - paint.fontMetricsInt.top
            // Vertically the thumb's height, labelAndBarHeight, takes the place of thumbWidth in
            // the same gap and clamp arithmetic.
            val bgBarHeight = (barRect.height() * (max - progress) / (max - min)).toInt()
            if (bgBarHeight == 0) {
                return
            }
            val labelAndBarHeight = labelHeight + SizeUtils.dp2px(4F)
            if (rotate == 90) {
                // For 90 the grey part runs from the thumb's bottom edge to the bar's bottom.
                canvas.drawRect(left, (bottom - bgBarHeight + labelAndBarHeight / 2).coerceAtLeast(top + labelAndBarHeight), right, bottom, paint)
            } else {
                canvas.drawRect(left, top, right, (bgBarHeight + top - labelAndBarHeight / 2).coerceAtMost(bottom - labelAndBarHeight), paint)
            }
        }
    }

    /** 绘制实际进度条 */
    private fun drawProgress(canvas: Canvas) {
        // This color stays on the paint after the method returns, so drawThumb and drawText draw
        // in it too.
        paint.color = DEFAULT_PROGRESS_COLOR
        val left = barRect.left
        val top = barRect.top
        val right = barRect.right
        val bottom = barRect.bottom
        if (rotate == 0 || rotate == 180) {
            val thumbWidth = paint.measureText(max.toString()).toInt() + SizeUtils.dp2px(12F)
            // Zero when progress equals min; the early return then leaves only the grey segment.
            val progressWidth = (barRect.width() * (progress - min) / (max - min)).toInt()
            if (progressWidth == 0) {
                return
            }
            if (rotate == 0) {
                // Ends at the thumb's left edge, barRect.left + progressWidth - thumbWidth / 2, so
                // the thumb sits in the gap between the two bars.
                canvas.drawRect(left, top, (progressWidth + left - thumbWidth / 2).coerceAtMost(right - thumbWidth), bottom, paint)
            } else {
                // For 180 the white part grows from the right edge and stops at the thumb's right
                // edge.
                canvas.drawRect((right - progressWidth + thumbWidth / 2).coerceAtLeast(left + thumbWidth), top, right, bottom, paint)
            }
        } else {
            val labelHeight = paint.fontMetricsInt.bottom - paint.fontMetricsInt.top
            val progressHeight = (barRect.height() * (progress - min) / (max - min)).toInt()
            if (progressHeight == 0) {
                return
            }
            val labelAndBarHeight = labelHeight + SizeUtils.dp2px(4F)
            if (rotate == 90) {
                // For 90 the white part starts at the top; otherwise it starts at the bottom,
                // matching the touch mapping.
                canvas.drawRect(left, top, right, (progressHeight + top - labelAndBarHeight / 2).coerceAtMost(bottom - labelAndBarHeight), paint)
            } else {
                canvas.drawRect(left, (bottom - progressHeight + labelAndBarHeight / 2).coerceAtLeast(top + labelAndBarHeight), right, bottom, paint)
            }
        }
    }

    /** 绘制可拖动的指示 */
    private fun drawThumb(canvas: Canvas) {
        // Only the outline is stroked, at the width set in init; the style goes back to FILL so
        // the text here and the next frame's bars are filled.
        paint.style = Paint.Style.STROKE
        val radius = SizeUtils.dp2px(THUMB_CORNERS).toFloat()
        canvas.drawRoundRect(thumbRect, radius, radius, paint)
        paint.style = Paint.Style.FILL
        val textWidth = paint.measureText(progress.toString())
        val left = thumbRect.left + (thumbRect.width() - textWidth) / 2
        // fontMetricsInt.top is negative, so subtracting it puts the top of the text 2dp below the
        // thumb's top, inside the text-height-plus-4dp band.
        val top = thumbRect.top + SizeUtils.dp2px(2F) - paint.fontMetricsInt.top
        canvas.drawText(progress.toString(), left, top, paint)
    }

    /** 绘制顶部、底部、左侧、右侧的文字 */
    private fun drawText(canvas: Canvas) {
        if (rotate == 0 || rotate == 180) {
            // The label sits at the start for 0 and at the end for 180, on the thumb text's
            // baseline; the end numbers go 4dp outside each end of the bar, in the space
            // computeBarRect reserved.
            val left = if (rotate == 0) paddingStart.toFloat() else width - paddingEnd - paint.measureText(labelText)
            val top = thumbRect.top + SizeUtils.dp2px(2F) - paint.fontMetricsInt.top
            canvas.drawText(labelText, left, top, paint)
            val leftNumText = if (rotate == 0) min else max
            val rightNumText = if (rotate == 0) max else min
            val leftX = barRect.left - SizeUtils.dp2px(4F) - paint.measureText(leftNumText.toString())
            canvas.drawText(leftNumText.toString(), leftX, top, paint)
            val rightX = barRect.right + SizeUtils.dp2px(4F)
            canvas.drawText(rightNumText.toString(), rightX, top, paint)
        } else {
            val leftNumText = if (rotate == 90) min else max
            val rightNumText = if (rotate == 90) max else min
            // Vertically each end number is centred in the thumb column, with its bottom 4dp above
            // the bar or its top 4dp below it.
            val leftX = thumbRect.left + (thumbRect.width() - paint.measureText(leftNumText.toString())) / 2
            val leftY = barRect.top - SizeUtils.dp2px(4F) - paint.fontMetricsInt.bottom
            canvas.drawText(leftNumText.toString(), leftX, leftY, paint)
            val rightX = thumbRect.left + (thumbRect.width() - paint.measureText(rightNumText.toString())) / 2
            val rightY = barRect.bottom + SizeUtils.dp2px(4F) - paint.fontMetricsInt.top
            canvas.drawText(rightNumText.toString(), rightX, rightY, paint)
            val labelX = thumbRect.left + (thumbRect.width() - paint.measureText(labelText)) / 2
            // The label starts 6dp below paddingTop for 90, or ends 6dp above the view's bottom
            // edge otherwise.
            val labelY = if (rotate == 90) SizeUtils.dp2px(6F) + paddingTop - paint.fontMetricsInt.top else height - SizeUtils.dp2px(6F) - paint.fontMetricsInt.bottom
            canvas.drawText(labelText, labelX, labelY.toFloat(), paint)
        }
    }

}
