/*
 * Turns headset plug broadcasts into connected or disconnected callbacks for a single listener. A
 * caller registers the receiver with a context and sets the listener, either by the setter or by
 * the property, since both write the same field. On unregister the listener is cleared before the
 * receiver is removed, so no callback follows.
 */
package com.obribex.tvsche.component.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

/**
 * 이어폰 연결 수신 클래스
 */
class EarphoneConnectReceiver : BroadcastReceiver() {

    private var listener: EarPhoneConnectListener? = null

    internal val TAG = EarphoneConnectReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent) {
        if (AudioManager.ACTION_HEADSET_PLUG != intent.action) return

        // -1 is the fallback when the extra is absent. Like any value other than 0 (unplugged) or
        // 1 (plugged), it matches no branch and the listener is not called.
        val state = intent.getIntExtra("state", -1)

        when(state) {
            0 -> listener?.onEarPhoneConnectListener(false)
            1 -> listener?.onEarPhoneConnectListener(true)
        }
    }
    fun registerReceiver(context: Context) {
        val filter = IntentFilter(AudioManager.ACTION_HEADSET_PLUG)
        context.registerReceiver(this, filter)
    }

    internal fun unregisterReceiver(context: Context) {
        listener = null
        context.unregisterReceiver(this)
    }


    fun setOnEarPhoneConnectListener(listener: EarPhoneConnectListener) {
        this.listener = listener
    }

    var earPhoneConnectListener: EarPhoneConnectListener?
        get() = listener
        set(l) { listener = l }

    interface EarPhoneConnectListener {
        fun onEarPhoneConnectListener(bConnected: Boolean)
    }
}
