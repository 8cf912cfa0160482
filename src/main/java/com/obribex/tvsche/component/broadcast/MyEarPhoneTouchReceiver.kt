/*
 * Carries an in-app earphone touch signal as a broadcast with an app-defined action.
 * sendTouchReceiver emits it from any context, for example from SysEphoneBtnReceiver when a media
 * key is pressed, and a registered instance forwards each delivery to its listener. Registration
 * and unregistration must use the same context, and nothing is forwarded while no listener is set.
 */
package com.obribex.tvsche.component.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class MyEarPhoneTouchReceiver : BroadcastReceiver() {
    private var touchListener: OnEarphoneTouchListener? = null

    /**
     * register receiver
     * @param context context
     */
    fun registerReceiver(context: Context) {
        val intentFilter = IntentFilter(ACTION_EARPHONE_TOUCH)
        context.registerReceiver(this, intentFilter)
    }

    /**
     * unregister receiver
     * @param context context
     */
    fun unregisterReceiver(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // The filter matches only this action, so received intents carry it and the listener gets
        // true; false could only come from an intent with some other action.
        touchListener?.onEarphoneTouchListener(action == ACTION_EARPHONE_TOUCH)
    }

    fun setOnEarPhoneTouchListener(listener: OnEarphoneTouchListener) {
        touchListener = listener
    }

    interface OnEarphoneTouchListener {
        fun onEarphoneTouchListener(bTouched: Boolean)
    }

    companion object {

        val ACTION_EARPHONE_TOUCH = "com.obribex.tvsche.EARPHONE_TOUCH"

        internal val TAG = MyEarPhoneTouchReceiver::class.java.simpleName

        /**
         * send touch receiver
         * 터치 수신되었다고 강제 방송
         * @param context context
         */
        fun sendTouchReceiver(context: Context) {
            val intent = Intent(ACTION_EARPHONE_TOUCH)
            context.sendBroadcast(intent)
        }
    }


}
