package com.privania.radioplayer.data

object RadioConst {
    /* 재생 중 끊기면 다시 연결 */
    const val AUTO_RECONNECT = true

    /* 끊긴 뒤 다시 연결을 시도하는 횟수(1500 ms 간격) */
    const val RECONNTED_MAX_COUNT = 5
}
