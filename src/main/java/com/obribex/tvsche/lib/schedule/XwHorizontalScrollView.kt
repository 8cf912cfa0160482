/*
 * A HorizontalScrollView that hands each scroll change, after the base class has handled it, to
 * the one listener set with setScrollChangeListener. With no listener set, it scrolls as usual.
 */
package com.obribex.tvsche.lib.schedule

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class XwHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private var listener: XwScrollChangeListener? = null

    fun setScrollChangeListener(listener: XwScrollChangeListener) {
        this.listener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        listener?.scrollChange(this, x, y, oldX, oldY)
    }

    /**
     * Made public so that code outside subclasses can call it; it only defers to the base class.
     */
    public override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }
}
