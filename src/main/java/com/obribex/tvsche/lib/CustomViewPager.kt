/*
 * Lets a nested ViewPager keep a drag only while it has a page in the drag's direction.
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        if(v != this && v is ViewPager) {
            val item = v.currentItem
            val adapter = v.adapter!!
            // On the last page with dx < 0, or the first page with dx > 0, this returns false and
            // hands the swipe to this pager.
            return (item != adapter.count - 1 || dx >= 0) && (item != 0 || dx <= 0)
        }

        return super.canScroll(v, checkV, dx, x, y)
    }
}
