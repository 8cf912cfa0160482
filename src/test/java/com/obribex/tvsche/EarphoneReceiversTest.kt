/*
 * Registers the three earphone receivers on the application context through their own
 * registerReceiver methods, then sends the broadcasts Android would and checks what reaches the
 * listeners. sendBroadcast only queues delivery on the main looper, so nothing reaches a listener
 * until the looper is idled.
 */
package com.obribex.tvsche

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import com.obribex.tvsche.component.broadcast.EarphoneConnectReceiver
import com.obribex.tvsche.component.broadcast.MyEarPhoneTouchReceiver
import com.obribex.tvsche.component.broadcast.SysEphoneBtnReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J17: the earphone helpers, registered through their own registerReceiver, as the system broadcasts. */
@RunWith(RobolectricTestRunner::class)
class EarphoneReceiversTest {

    /** Plug and unplug reach the connect listener; a media-button press (down, up) is one touch. */
    @Test
    fun plugAndButtonEventsReachTheListeners() {
        val app = RuntimeEnvironment.getApplication()
        // Each list records its listener's calls in order, so the asserts check both the values
        // and their count.
        val plugs = ArrayList<Boolean>()
        val touches = ArrayList<Boolean>()
        EarphoneConnectReceiver().apply {
            setOnEarPhoneConnectListener(object : EarphoneConnectReceiver.EarPhoneConnectListener {
                override fun onEarPhoneConnectListener(bConnected: Boolean) { plugs.add(bConnected) }
            })
            registerReceiver(app)
        }
        MyEarPhoneTouchReceiver().apply {
            setOnEarPhoneTouchListener(object : MyEarPhoneTouchReceiver.OnEarphoneTouchListener {
                override fun onEarphoneTouchListener(bTouched: Boolean) { touches.add(bTouched) }
            })
            registerReceiver(app)
        }
        // Registered beside the others so the button broadcasts reach it as well; nothing of it is
        // asserted.
        SysEphoneBtnReceiver().registerReceiver(app)

        // The "state" extra 1 then 0 is a plug then an unplug, expected as true then false.
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1))
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0))
        // A down and an up of KEYCODE_HEADSETHOOK are one press, and the touch listener must
        // report it just once, as true.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)))
        // Delivers every queued broadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(true, false), plugs)
        assertEquals(listOf(true), touches)
    }
}
