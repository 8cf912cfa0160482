/*
 * Spaces grid items with a full-margin bottom gap, a top gap only for leading rows, and
 * half-margin sides chosen by span column so neighbouring columns add up to one full margin. The
 * dp margin is converted to pixels once, at construction.
 */
package com.obribex.tvsche.adapter

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ItemDecoration(
    private val totalSpan: Int,
    margin: Int,
    var adPosition: ArrayList<Int>,
    var noAd: Boolean
) : RecyclerView.ItemDecoration() {
    /**
     * Pixels come from the system display density, truncated; e.g. 16 dp at density 2.0 gives 32
     * px and a halfMargin of 16.
     */
    var fullMargin = dpToPx(margin)
    var halfMargin = fullMargin / 2

    private fun dpToPx(dp: Int): Int {
        val r = Resources.getSystem()
        val px = dp * r.displayMetrics.density
        return px.toInt()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val itemPosition = parent.getChildAdapterPosition(view)

        val size = adPosition.size //광고받아오는 리스트 사이즈
        var addFinished = false

        // Only adPosition[0] is compared, because addFinished is set after the first pass; an
        // empty list leaves top and bottom at zero.
        for (i in 0 until size) {
            if (!addFinished) {
                if (itemPosition == adPosition[i]) {
                    if (adPosition[i] == 0) {
                        outRect.top = fullMargin
                    }
                    outRect.bottom =
                        fullMargin // item bottom
                } else {
                    if (noAd && itemPosition <= 1) {
                        outRect.top = fullMargin
                    }
                    outRect.bottom = fullMargin // item bottom
                }
                addFinished = true
            } else {
                break
            }
        }

        // The cast requires a GridLayoutManager; any other layout manager throws
        // ClassCastException here.
        val params: GridLayoutManager.LayoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val column = params.spanIndex

        // With totalSpan 1, column 0 takes this first branch and gets only a right half margin.
        if (column == 0) {
            // left item
            outRect.right = halfMargin
        } else if (1 <= column && totalSpan - 1 > column) {
            // center item
            outRect.right = halfMargin
            outRect.left = halfMargin
        } else if (column == totalSpan - 1) {
            // right item
            outRect.left = halfMargin
        }
    }
}
