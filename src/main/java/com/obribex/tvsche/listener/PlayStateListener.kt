/*
 * Callback contract that reports a play state change as a single integer code.
 */
package com.obribex.tvsche.listener

interface PlayStateListener {
    fun stateChange(nGbn : Int)
}
