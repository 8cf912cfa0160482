/*
 * Re-renders the schedules the activity already holds, through its own renderSchedule.
 */
package com.obribex.tvsche.component.activity

internal class MainActivityDateSetSchedule(private val state: MainActivityState) {

    fun run() {
        state.activity.renderSchedule(state.activity.schedules)
    }
}
