/*
 * Callback receiving a clicked schedule program's id and its channel.
 */
package com.obribex.tvsche.lib.schedule

interface XwProgramClickListener {
    fun onProgramClick(pid: Int, channel: String)
}
