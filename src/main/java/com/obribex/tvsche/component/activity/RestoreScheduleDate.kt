package com.obribex.tvsche.component.activity

import com.obribex.tvsche.preference.AppPreference

internal fun MainActivity.restoreScheduleDate(): Boolean {
    // Reset always runs; the result says whether a channel choice was saved. The date stays as
    // set, and applyDate builds the grid data for it.
    resetSchedule()
    return AppPreference.readScheduleChannelcheck(this@restoreScheduleDate)
}
