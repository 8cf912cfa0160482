package com.obribex.tvsche

import com.obribex.tvsche.component.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the stand-in server, then the app from the manifest's launcher intent
 * through SplashActivity to MainActivity, with a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val screens = File("target/screens")
        val main = AppHost.startApp(screens) { it is MainActivity }
        assertTrue("reached ${main.javaClass.simpleName}", main is MainActivity)
        AppHost.drive(15000)
        AppHost.screenshot(main, screens, "main")
    }
}
