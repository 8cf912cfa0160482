package com.obribex.tvsche.component.activity

import com.obribex.tvsche.common.ComTime
import java.util.Calendar

/**
 * Does not await renderSchedule and switches no thread; call from Main, as applyDate does.
 */
internal fun MainActivity.refreshDateView() {
    dateView.post {
        dateView.text = ComTime.getCurrentDate(currentDateCalendar.time)
    }
    val isToday = currentDateCalendar[Calendar.DAY_OF_MONTH] == todayCalendar[Calendar.DAY_OF_MONTH] &&
            currentDateCalendar[Calendar.MONTH] == todayCalendar[Calendar.MONTH]
    showSchedule(isToday)
    waitDialog.dismiss()
}
