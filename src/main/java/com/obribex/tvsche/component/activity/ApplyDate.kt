/*
 * Waits for renderSchedule in the given scope, then on Main shows the chosen date, calls
 * showSchedule with whether that date is today, and closes the wait dialogs through allDismiss.
 */
package com.obribex.tvsche.component.activity

import com.obribex.tvsche.common.ComTime
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.applyDate(scope: CoroutineScope) {
    // renderSchedule must finish before the dates are read on Main, or isToday compares stale values.
    val dateDeferred = scope.async { renderSchedule(schedules) }
    dateDeferred.await()
    withContext(Dispatchers.Main) {
        dateView.post {
            dateView.text = ComTime.getCurrentDate(currentDateCalendar.time)
        }
        // The year is not compared, so the same day and month in another year also counts as
        // today.
        val isToday = currentDateCalendar[Calendar.DAY_OF_MONTH] == todayCalendar[Calendar.DAY_OF_MONTH] &&
                currentDateCalendar[Calendar.MONTH] == todayCalendar[Calendar.MONTH]
        showSchedule(isToday)
        waitDialog.allDismiss()
    }
}
