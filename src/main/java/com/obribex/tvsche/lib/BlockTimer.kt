/*
 * Process-wide throttle: after five rapid consecutive sendTry calls it starts a java.util.Timer
 * countdown, and while that runs sendTry shows the remaining count in a toast and returns false.
 * The block is reported only while a timer exists, and stopBlockTimer resets every counter.
 */
package com.obribex.tvsche.lib

import android.content.Context

import com.obribex.tvsche.common.ComTime

import java.util.Timer
import java.util.TimerTask

object BlockTimer {

    private var timer: Timer? = null

    private var blockState = false

    private var tryCount: Int = 0

    private var lastTryTime: Long = 0L

    private var timeCount: Int = 10

    fun getBlockState(): Boolean {
        if(timer != null) {
            return blockState
        }
        return false
    }

    fun getTimeCount(): Int {
        if(timer != null) {
            if(blockState == false) {
                return 10
            }

            return timeCount
        }

        return 10
    }

    fun sendTry(context: Context, strMessage: String): Boolean {
        if(getBlockState() == true) {
            MyToast(context).show(strMessage +" 남은시간 : ${getTimeCount()}초")
            return false
        }

        val currentTime = ComTime.getCurrentTime()

        if(lastTryTime == 0L) {
            lastTryTime = currentTime
        }

        // Only the gap since the previous call counts. With calls under 1000 apart, the first sets
        // tryCount to 1 and the fifth reaches 5 and blocks, while any slower call resets it to 0.
        if((currentTime - lastTryTime) < 1000) {
            tryCount++
            lastTryTime = currentTime
        } else {
            lastTryTime = currentTime
            tryCount = 0
        }

        if(tryCount >= 5) {
            startBlockTimer()
            return false
        }

        return true
    }

    fun startBlockTimer() {
        if(timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    timeCount--
                    if(timeCount == 0) {
                        stopBlockTimer()
                        this.cancel()
                    }
                }
            }, 0, 1000)
            blockState = true
        }
    }

    fun stopBlockTimer() {
        timeCount = 10
        tryCount = 0
        lastTryTime = 0
        timer?.cancel()
        timer = null
        blockState = false
    }
}
