package com.obribex.tvsche.component.activity

import com.obribex.tvsche.preference.AppPreference

internal fun MainActivity.restoreScheduleDate(): Boolean {
    // Reset always runs; the result says whether lastScheduleDate was reapplied.
    resetSchedule()
    val check = AppPreference.readScheduleChannelcheck(this@restoreScheduleDate)
    if (check) renderSchedule(schedules)
    return check
}
