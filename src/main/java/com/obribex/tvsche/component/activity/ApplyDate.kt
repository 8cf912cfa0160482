package com.obribex.tvsche.component.activity

import com.obribex.tvsche.common.ComTime
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.applyDate(scope: CoroutineScope) {
    // dateSet must finish before the dates are read on Main, or isToday compares stale values.
    val dateDeferred = scope.async { dateSet() }
    dateDeferred.await()
    withContext(Dispatchers.Main) {
        tvDate.post {
            tvDate.text = ComTime.getCurrentDate(currentDate.time)
        }
        // Only day of month and month are compared; the year is ignored.
        val isToday = currentDate[Calendar.DAY_OF_MONTH] == selectedDate[Calendar.DAY_OF_MONTH] &&
                currentDate[Calendar.MONTH] == selectedDate[Calendar.MONTH]
        getScheduleView(isToday)
        loadingDialog().allDismiss()
    }
}
