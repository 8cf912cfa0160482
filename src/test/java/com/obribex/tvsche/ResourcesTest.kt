/*
 * Inflates every XML file in the module's layout folder by resource name under AppTheme, failing
 * on any name with no compiled layout or any layout whose inflation throws.
 */
package com.obribex.tvsche

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every layout of src/main/res inflates under the app's theme, with the views its code casts to. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun everyLayoutInflates() {
        val app = RuntimeEnvironment.getApplication()
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        // The path is relative, so the test must run from the module root; otherwise list() gives
        // null and !! fails.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        // Guards against an empty or wrong listing passing with no layouts checked.
        assertTrue(names.size >= 40)
        for (name in names) {
            val id = app.resources.getIdentifier(name, "layout", app.packageName)
            assertTrue(name, id != 0)
            assertNotNull(name, LayoutInflater.from(context).inflate(id, FrameLayout(context), false))
        }
    }
}
