/*
 * Starts the app from its launcher entry against StandInServer and checks what the start handshake
 * stores and which screen or dialog follows each answer. A test changes one answer by writing
 * app_run.json into the server's override folder, and the server lays that JSON over its own data
 * key by key. cleanUp runs after every test, empties the overrides and starts the server again, so
 * a test that stopped it leaves the next one with default answers and a live server. Dialogs are
 * read through Robolectric's latest-dialog shadow, and started screens through the application's
 * started-activity queue.
 */
package com.obribex.tvsche

import android.app.AlertDialog
import com.obribex.tvsche.component.activity.MainActivity
import com.obribex.tvsche.component.activity.SplashActivity
import com.obribex.tvsche.component.activity.UpdateActivity
import com.obribex.tvsche.dao.DaoGroup
import com.obribex.tvsche.dao.DaoLink
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.arr.LinkGroupArray
import com.obribex.tvsche.preference.AppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** J1 (start handshake) and J2 (channel list) from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    @After
    fun cleanUp() {
        // Runs even when a test has stopped the server; start() then brings it back, and start()
        // returns at once if it is still alive.
        StandInServer.overrideDir.listFiles()?.forEach { it.deleteRecursively() }
        StandInServer.start()
    }

    /**
     * Only the keys given here change; every other key of the server's app_run answer stays as it
     * is.
     */
    private fun overrideAppRun(json: String) = File(StandInServer.overrideDir, "app_run.json").writeText(json)

    /** The splash as the launcher starts it, driven until it shows a dialog or finishes. */
    private fun splashUntilDialogOrFinish(): SplashActivity {
        StandInServer.start()
        // The test expects the launcher to open SplashActivity first; the cast fails otherwise.
        val splash = AppHost.launch().get() as SplashActivity
        AppHost.drive { ShadowAlertDialog.getLatestAlertDialog() != null || splash.isFinishing }
        return splash
    }

    private fun latestDialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun handshakeStoresSettingsAndListThenOpensMain() {
        val main = AppHost.startApp { it is MainActivity }
        assertTrue(main is MainActivity)

        assertTrue(AppPreference.readUserKey(main)!!.isNotEmpty())
        assertTrue(AppPreference.readTubeUrl(main).endsWith("/files/tube/player.html"))
        assertEquals(7, AppPreference.readScheduleRange(main))

        val groups = LinkGroupArray().also { DaoGroup.getGroupAll(main, it) }
        val links = LinkArray().also { DaoLink.getLinkAll(main, it) }
        assertTrue(groups.any { it.strGkey == "jisang" } && groups.any { it.strGkey == "kids" })
        assertTrue(links.isNotEmpty())
        // the list's group and link that need a newer version than this app's are left out
        assertFalse(groups.any { it.nId == 12 })
        assertTrue(links.all { it.nMin <= 1 })
    }

    @Test
    fun serverErrorCodeShowsItsMessageAndNoServerShowsNetworkError() {
        // An error code with a message: the splash shows that message and stays open, unlike the
        // network error below, which closes it on OK.
        overrideAppRun("""{"res_code": 3, "res_msg": "서버 점검 중입니다"}""")
        val splash = splashUntilDialogOrFinish()
        assertEquals("서버 점검 중입니다", latestDialogMessage())
        assertFalse(splash.isFinishing)

        // With no server the request fails, and the app shows its own network-error string instead
        // of a server message.
        StandInServer.stop()
        val offline = AppHost.launch().get()
        // The maintenance dialog from the first half is still the latest one, so the wait needs a
        // dialog with a different message.
        AppHost.drive { ShadowAlertDialog.getLatestAlertDialog().let { it != null && shadowOf(it).message != "서버 점검 중입니다" } }
        assertEquals(offline.getString(R.string.dlg_msg_network_error), latestDialogMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.drive { offline.isFinishing })
    }

    @Test
    fun olderThanMinimumOpensUpdateScreenAndOlderThanCurrentAsksToUpdate() {
        // A minimum above the installed version goes straight to UpdateActivity with no dialog.
        overrideAppRun("""{"min_ver_code": 2, "app_ver_code": 2}""")
        splashUntilDialogOrFinish()
        assertEquals(UpdateActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        // The minimum is met but a newer version exists, so the splash only asks.
        overrideAppRun("""{"min_ver_code": 1, "app_ver_code": 2}""")
        val splash = splashUntilDialogOrFinish()
        assertEquals(splash.getString(R.string.dlg_msg_new_update), latestDialogMessage())
        // cancel goes on with the normal start
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHost.drive { splash.isFinishing }
        // nextStartedActivity pops the queue, so the UpdateActivity start read earlier does not
        // hide this one.
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
