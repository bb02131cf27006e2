/*
 * A horizontal RecyclerView whose snap helper brings each drag or fling to rest with one item at
 * the centre. The scroll listener in init turns drag start, movement and idle into listener calls.
 * currentPosition is the item taken as centred, and reportedPosition is the last one handed to
 * OnItemChangedListener. reportCurrent fires only when the two differ, so each newly centred item
 * is announced once. onLayout keeps the side padding at half the free width, scrolling again when
 * the padding changes. The item transformer is applied after layouts and scrolls.
 */
package com.dorritro.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dorritro.lib.ui.transform.ItemTransformer
import kotlin.math.abs

/**
 * Horizontal list whose current item is the one snapped to the centre (the camera menu's
 * photo/video selector). Its padding is half the free width, so the first and last items can
 * reach the centre too.
 */
class HorizontalItemView<T : RecyclerView.ViewHolder> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface ScrollStateChangeListener<T : ViewHolder> {
        fun onScrollStart(currentItemHolder: T, adapterPosition: Int)
        fun onScrollEnd(currentItemHolder: T, adapterPosition: Int)
        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    interface OnItemChangedListener<T : ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    private val itemChangedListeners = mutableListOf<OnItemChangedListener<T>>()
    private val scrollStateListeners = mutableListOf<ScrollStateChangeListener<T>>()
    private var snapHelper: SnapHelper? = null
    private var transformer: ItemTransformer? = null
    private var transitionTime = 150
    /** The adapter position of the centred item, and the one last reported to the listeners. */
    private var currentPosition = 0
    private var reportedPosition = NO_POSITION

    init {
        // Fixed to a horizontal LinearLayoutManager. scrollToPosition casts to that class, so
        // setting another layout manager would make that cast fail.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // Children may draw into the padding. Without this, the first and last items would be
        // clipped while they sit in the padded area.
        clipToPadding = false
        setSlideOnFling(false)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Drag start reports the holder that was centred before the drag. Nothing is
                // reported if that holder is not laid out.
                if (newState == SCROLL_STATE_DRAGGING) {
                    holderAt(currentPosition)?.let { h -> scrollStateListeners.forEach { it.onScrollStart(h, currentPosition) } }
                } else if (newState == SCROLL_STATE_IDLE) {
                    // On idle, the child nearest the centre becomes current. With no children, the
                    // state is left unchanged.
                    val position = centrePosition()
                    if (position == NO_POSITION) return
                    currentPosition = position
                    holderAt(position)?.let { h -> scrollStateListeners.forEach { it.onScrollEnd(h, position) } }
                    reportCurrent()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                applyTransformer()
                // With no horizontal movement, the offset report is skipped, but the transformer
                // has already run.
                if (dx == 0) return
                val newPosition = centrePosition()
                val view = layoutManager?.findViewByPosition(newPosition) ?: return
                // The offset is measured in item widths. A 200 px item whose centre is 50 px right
                // of the view centre gives 0.25, and a negative value means left.
                val offset = (centreOf(view) - width / 2f) / view.width.coerceAtLeast(1)
                scrollStateListeners.forEach {
                    it.onScroll(offset, currentPosition, newPosition, holderAt(currentPosition), holderAt(newPosition))
                }
            }
        })
    }

    /** true: a fling may cross several items; false: it moves at most one. */
    fun setSlideOnFling(slideOnFling: Boolean) {
        // The old helper is detached first. A RecyclerView accepts only one OnFlingListener, so
        // attaching a second helper without this would throw.
        snapHelper?.attachToRecyclerView(null)
        snapHelper = (if (slideOnFling) object : LinearSnapHelper() {
            override fun createScroller(layoutManager: LayoutManager): SmoothScroller = timedScroller(this)
        } else object : PagerSnapHelper() {
            override fun createScroller(layoutManager: LayoutManager): SmoothScroller = timedScroller(this)
        }).also { it.attachToRecyclerView(this) }
    }

    private fun timedScroller(helper: SnapHelper) = object : LinearSmoothScroller(context) {
        override fun onTargetFound(targetView: View, state: State, action: Action) {
            // Uses the helper's own snap distance but forces transitionTime ms with deceleration.
            // Every snap therefore takes the same time, and setItemTransitionTimeMillis affects
            // later snaps.
            val distance = helper.calculateDistanceToFinalSnap(layoutManager!!, targetView) ?: return
            action.update(distance[0], distance[1], transitionTime, mDecelerateInterpolator)
        }
    }

    fun setItemTransitionTimeMillis(millis: Int) {
        transitionTime = millis
    }

    fun setItemTransformer(transformer: ItemTransformer) {
        this.transformer = transformer
        applyTransformer()
    }

    fun addOnItemChangedListener(listener: OnItemChangedListener<T>) {
        itemChangedListeners.add(listener)
    }

    fun addScrollStateChangeListener(listener: ScrollStateChangeListener<T>) {
        scrollStateListeners.add(listener)
    }

    /** Centres the item at position; the listeners hear of it once it is laid out. */
    override fun scrollToPosition(position: Int) {
        // Stored first so onLayout can scroll back here after a padding change. Offset 0 puts the
        // item at the padded left edge, which is the centre once the padding is half the free
        // width.
        currentPosition = position
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The padding comes from the first child's width, so the items are treated as equal in
        // width. For example, a 1080 px view with a 200 px child gets 440 px on each side.
        val child = getChildAt(0) ?: return
        val padding = (width - child.width) / 2
        if (padding != paddingLeft) {
            // Posted because changing padding inside layout would request another layout mid-pass.
            // The return skips the transformer and the report until the layout that uses the new
            // padding.
            post {
                setPadding(padding, paddingTop, padding, paddingBottom)
                scrollToPosition(currentPosition)
            }
            return
        }
        applyTransformer()
        // Posted so listeners run after layout. This covers the first display and scrollToPosition
        // calls, which jump without passing through the idle scroll state.
        if (reportedPosition != currentPosition) post { reportCurrent() }
    }

    private fun reportCurrent() {
        if (reportedPosition == currentPosition) return
        reportedPosition = currentPosition
        // The holder may be null when that position is not laid out; listeners still receive the
        // position.
        val holder = holderAt(currentPosition)
        itemChangedListeners.forEach { it.onCurrentItemChanged(holder, currentPosition) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun holderAt(position: Int): T? = findViewHolderForAdapterPosition(position) as T?

    private fun centreOf(view: View) = (view.left + view.right) / 2f

    /** The adapter position of the child nearest the centre. */
    private fun centrePosition(): Int {
        var best: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Keeps the child with the smallest distance from its centre to the view centre. On a
            // tie, the earlier child stays the choice.
            if (best == null || abs(centreOf(child) - width / 2f) < abs(centreOf(best) - width / 2f)) best = child
        }
        return best?.let { getChildAdapterPosition(it) } ?: NO_POSITION
    }

    private fun applyTransformer() {
        val transformer = transformer ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Uses the same item-width offset as onScroll: 0 is the centred item, and about ±1 are
            // its neighbours.
            transformer.transformItem(child, (centreOf(child) - width / 2f) / child.width.coerceAtLeast(1))
        }
    }
}
