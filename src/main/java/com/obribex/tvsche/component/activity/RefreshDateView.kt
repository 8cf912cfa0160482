package com.obribex.tvsche.component.activity

import com.obribex.tvsche.common.ComTime
import java.util.Calendar

/**
 * Does not await dateSet and switches no thread; call from Main, as applyDate does.
 */
internal fun MainActivity.refreshDateView() {
    tvDate.post {
        tvDate.text = ComTime.getCurrentDate(currentDate.time)
    }
    val isToday = currentDate[Calendar.DAY_OF_MONTH] == selectedDate[Calendar.DAY_OF_MONTH] &&
            currentDate[Calendar.MONTH] == selectedDate[Calendar.MONTH]
    getScheduleView(isToday)
    loadingDialog().dismiss()
}
