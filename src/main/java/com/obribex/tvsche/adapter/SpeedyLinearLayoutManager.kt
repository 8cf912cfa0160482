/*
 * A LinearLayoutManager whose smooth scrolls run at a pace the caller sets. setScrollSpeed stores
 * a value, and smoothScrollToPosition builds a LinearSmoothScroller that turns that value into
 * milliseconds per pixel for the screen density.
 */
package com.obribex.tvsche.adapter

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SpeedyLinearLayoutManager: LinearLayoutManager {
    /**
     * Stays 0 until setScrollSpeed is called. While it is 0, smooth scrolls take no time per
     * pixel.
     */
    private var scrollSpeed = 0f

    fun setScrollSpeed(speed: Int){
        scrollSpeed = speed.toFloat()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller: RecyclerView.SmoothScroller = object: LinearSmoothScroller(recyclerView.context){

            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return super.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // The time per pixel shrinks on denser screens. For example, speed 50 at
                // densityDpi 320 gives 0.15625 ms per pixel, and a larger speed value makes the
                // scroll slower.
                return scrollSpeed / displayMetrics.densityDpi
            }
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
    constructor(context: Context): super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean): super(context, orientation, reverseLayout)
    constructor(
            context: Context,
            attrs: AttributeSet,
            defStyleAttr: Int,
            defStyleRes: Int
    ): super(context, attrs, defStyleAttr, defStyleRes)
}
