/*
 * Listens for media button broadcasts and re-sends each key press as the app's own earphone touch
 * broadcast, which MyEarPhoneTouchReceiver listeners then handle.
 */
package com.obribex.tvsche.component.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.KeyEvent

class SysEphoneBtnReceiver : BroadcastReceiver() {
    internal val TAG = SysEphoneBtnReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON != intent.action) return
        val keyEvent = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as KeyEvent
        val action = keyEvent.action

        // Only the press half of a key is relayed, so one press and release gives one touch, not
        // two.
        if (action == KeyEvent.ACTION_DOWN) {
            // 터치 수신되었다고 강제 방송
            MyEarPhoneTouchReceiver.sendTouchReceiver(context)
        }
    }

    fun registerReceiver(context: Context?) {
        val myFilter = IntentFilter(Intent.ACTION_MEDIA_BUTTON)
        // 1000 is the top of the allowed priority range, ahead of lower-priority receivers of this
        // ordered broadcast; a null context registers nothing.
        myFilter.priority = 1000
        context?.registerReceiver(this, myFilter)
    }

    internal fun unregisterReceiver(context: Context) {
        context.unregisterReceiver(this)
    }
}
