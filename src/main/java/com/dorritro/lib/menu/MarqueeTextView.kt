/*
 * Shows a single-line TextView whose text scrolls left in a loop when it is wider than the view,
 * and draws it normally otherwise. Whenever the text changes or a layout changes the bounds,
 * initScroller measures the text and either starts a linear Scroller or clears it. onDraw draws
 * the text at the scroller's current offset, restarts the scroll when it ends and requests another
 * animation frame, so redrawing goes on for as long as a scroller exists.
 */
package com.dorritro.lib.menu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * 跑马灯 TextView
 *
 * 若文字超出一行，则自动跟随 Scroller 移动
 * 否则正常文字绘制
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        /** 移动基数时间 */
        private const val BASE_TIME = 2000
    }

    /** 控制文字移动 */
    private var scroller: Scroller? = null

    /**
     * Holds the text bounds from the last initScroller; onDraw reuses its width when it restarts
     * the scroll.
     */
    private val rect = Rect()

    init {
        // 确保在一行显示
        maxLines = 1
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // 根据文字是否一行大于视图，决定是否创建 Scroller（也就决定了是否跟随移动）
        initScroller()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // 根据文字是否一行大于视图，决定是否创建 Scroller（也就决定了是否跟随移动）
            initScroller()
        }
    }

    /** 根据文字是否一行大于视图，决定是否创建 Scroller（也就决定了是否跟随移动） */
    private fun initScroller() {
        // A zero width means the view has not been laid out yet, as when TextView's constructor
        // calls setText; onLayout runs this again once the size is known.
        if (width == 0) {
            // 视图还没绘制，先不创建
            return
        }
        paint.getTextBounds(text.toString(), 0, text.length, rect)
        if (rect.width() > width) {
            // 文字向左移动文字总宽度的距离，时长为 文字宽度 / 视图宽度 * 基数时间，
            // 即文字越长移动路程越长，而移动速度保持不变。
            scroller = Scroller(context, LinearInterpolator()).also {
                // For text 600px wide in a 300px view the scroll covers 600px over 4000ms, so the
                // speed is one view width per 2000ms.
                it.startScroll(0, 0, rect.width(), 0, ((BASE_TIME * rect.width()).toFloat() / width).toInt())
            }
        } else {
            // 不需要写走马灯
            scroller = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Without a scroller the text fits, so the normal TextView drawing is used and no further
        // frames are requested.
        if (scroller == null) {
            super.onDraw(canvas)
            return
        }

        scroller?.let {
            if (it.computeScrollOffset()) {
                // 文字纵坐标，让文字居中显示
                val textY = height / 2 + (paint.fontMetrics.bottom - paint.fontMetrics.top) / 2 - paint.fontMetrics.bottom
                // 需恢复颜色，否则绘制效果不对
                paint.color = currentTextColor
                // TextView 绘制宽度超出部分会自动隐藏，所以无需做特定处理
                canvas.drawText(text.toString(), -it.currX.toFloat(), textY, paint)
            } else {
                // Restarts from offset 0 using the bounds measured by the last initScroller.
                scroller?.startScroll(0, 0, rect.width(), 0, ((BASE_TIME * rect.width()).toFloat() / width).toInt())
            }
        }

        // Requests the next frame, so the scroll keeps animating while a scroller exists.
        postInvalidateOnAnimation()
    }

}
