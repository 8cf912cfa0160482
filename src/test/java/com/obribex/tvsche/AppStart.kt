package com.obribex.tvsche

import android.view.View
import com.obribex.tvsche.component.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the stand-in server, then the app from the manifest's launcher intent
 * through SplashActivity to MainActivity (a first run: the channel choice, then the grid), with a
 * PNG of each screen and of the open drawer under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val screens = File("target/screens")
        val main = AppHost.startApp(screens) { it is MainActivity }
        assertTrue("reached ${main.javaClass.simpleName}", main is MainActivity)
        // a first run: Main asks for the channels; the offered ones are confirmed and it draws them
        AppHost.drive { shadowOf(main.application).peekNextStartedActivity() != null }
        val select = AppHost.follow()!!.get()
        AppHost.screenshot(select, screens, "2-${select.javaClass.simpleName}")
        select.findViewById<View>(R.id.tv_select_confirm).performClick()
        shadowOf(main).receiveResult(select.intent, shadowOf(select).resultCode, null)
        AppHost.drive(15000)
        // frames drawn over a second, as on a screen, let the scroll to now and the drawer's slide run
        repeat(10) { AppHost.drive(100); AppHost.screenshot(main, screens, "main") }
        main.findViewById<View>(R.id.cl_navigation).performClick()
        repeat(10) { AppHost.drive(100); AppHost.screenshot(main, screens, "drawer") }
    }
}
