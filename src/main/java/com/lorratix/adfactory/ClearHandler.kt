/*
 * Handler on the constructing thread's looper that fires one delayed timeout. startTime queues the
 * message and cancelTimeout removes it. handleMessage tells the listener only while the weakly
 * held activity still exists.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.lorratix.adfactory.listener.InterstitialTimerListener
import java.lang.ref.WeakReference

/** 시간을 지정하면 지정한 시간 후 메세지를 전송하는 핸들러
 *
 * startTime()을 호출하여 시간 카운트 다운 시작
 */
class ClearHandler (act: Activity, private val  timeSeconds: Int, private val listener: InterstitialTimerListener) : Handler() {

    /**
     * A weak reference keeps a pending message from holding the activity; once it is collected,
     * the timeout is dropped silently.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(act)
    /**
     * The same what value is used to send and to remove, so cancelling removes only this timer's
     * messages.
     */
    private val messageWhat : Int =0

    fun startTime() {
        println("XwAds_ClearHandler : Start")
        // Converts seconds to a Long of milliseconds, so 5 becomes 5000L; a value of 0 fires on
        // the next loop.
        this.sendEmptyMessageDelayed(messageWhat, timeSeconds * 1000L)
    }

    internal fun cancelTimeout() {
        this.removeMessages(messageWhat)
    }

    // 타임아웃
    override fun handleMessage(msg: Message) {
        val activity: Activity? = activityRef.get()
        if (activity != null) {
            println("XwAds_ClearHandler : TimeOut")
            listener.onInterstitialTimeOut()
            // Removes any extra queued timeouts, for example from a second startTime call, so the
            // listener hears the timeout once.
            cancelTimeout()
        }
    }

}
