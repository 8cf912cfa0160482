package com.obribex.tvsche.lib.schedule

/**
 * Reports the view's new and previous scroll offsets on each scroll.
 */
interface XwScrollChangeListener {
    // 스크롤 시작과 끝 위치 확인 리스너
    fun scrollChange(xwHorizontalScrollView: XwHorizontalScrollView, x: Int, y: Int, oldX: Int , oldY: Int)
}
