package com.obribex.tvsche

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * The host's part, as Android would do it: starts activities from intents (the launcher's first),
 * drives the main looper in step with the real clock while the app's background work and the
 * stand-in server answer, and draws screens to PNG files.
 */
object AppHost {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The manifest's launcher intent, started. */
    fun launch(): ActivityController<out Activity> =
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<out Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    /** The activity that the app asked to start last, started; null when none was asked. */
    fun follow(): ActivityController<out Activity>? = shadowOf(app).nextStartedActivity?.let { start(it) }

    /**
     * Runs the main looper's due tasks (a bounded number per step, as the app re-posts some with
     * no delay) and moves its clock with the real one, until [until] holds or [timeoutMs] passes.
     */
    fun drive(timeoutMs: Long = 20000, until: () -> Boolean = { false }): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            var n = 0
            while (n++ < 500 && looper.nextScheduledTaskTime.let { it > Duration.ZERO && it.toMillis() <= SystemClock.uptimeMillis() })
                looper.runOneTask()
            if (until()) return true
            Thread.sleep(20)
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        }
        return until()
    }

    /**
     * The stand-in server, then the launcher intent driven through each screen the app opens
     * until [until] holds for the one on top (each screen drawn into [screens] when given).
     */
    fun startApp(screens: File? = null, until: (Activity) -> Boolean): Activity {
        StandInServer.start()
        var current = launch().get()
        var step = 0
        while (!until(current)) {
            drive(30000) { current.isFinishing || until(current) }
            if (until(current)) break
            screens?.let { screenshot(current, it, "${step++}-${current.javaClass.simpleName}") }
            current = follow()?.get() ?: break
        }
        return current
    }

    /** Draws the activity's window into dir/name.png. */
    fun screenshot(activity: Activity, dir: File, name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dir.mkdirs()
        return File(dir, "$name.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
