/*
 * Starts the heartbeat job service, the self-update download and Firebase set-up the way the
 * system and the splash would, against StandInServer. Heartbeat calls are counted in the server's
 * log file, which keeps lines from every test in this JVM, so tests compare counts before and
 * after. Update tests serve a copy of the build's resources APK and tell Robolectric's package
 * manager which signer and package a device would read from the downloaded file. They then check
 * that the app starts an install through its FileProvider or deletes the file and reports failure.
 * newProcess resets static FileProvider and Firebase state before each test, and cleanUp removes
 * only the overrides.
 */
package com.obribex.tvsche

import android.app.AlertDialog
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.Signature
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.provider.OpenableColumns
import android.view.View
import androidx.core.content.FileProvider
import com.google.firebase.FirebaseApp
import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.component.activity.MainActivity
import com.obribex.tvsche.component.activity.SplashActivity
import com.obribex.tvsche.component.activity.UpdateActivity
import com.obribex.tvsche.component.service.JobHbService
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.preference.AppPreference
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Properties

/** J14 (heartbeat job), J15 (self-update) and J19 (push) from where the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SystemJobsTest {

    /**
     * A getter, so each test reads the application Robolectric made for it, not one from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A new process: FileProvider's roots and Firebase's instances are static, and outlive an app in this JVM. */
    @Before
    fun newProcess() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Without this a FirebaseApp from an earlier test would still exist, and the splash's own
        // initialisation could not be checked.
        FirebaseApp.clearInstancesForTest()
    }

    @After
    fun cleanUp() {
        // The server is not restarted here; tests that need it call start(), which returns at once
        // if the process is alive.
        StandInServer.overrideDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    // ---------------------------------------------------------------- J14 heartbeat

    /** The app_check.php calls in the stand-in server's log (it logs each call with its answer's code). */
    private fun heartbeatsSeen(resCode: String = "") =
        File(StandInServer.overrideDir.parentFile, StandInServer.overrideDir.name + ".log").readLines()
            .count { it.startsWith("POST /tvsche/app_check.php -> res_code $resCode") }

    /** The heartbeat job's service, started by the system as JobScheduler would. */
    private fun startJob(): Pair<JobHbService, Boolean> {
        // create() runs onCreate; onStartJob is then called by hand, as JobScheduler would.
        val service = Robolectric.buildService(JobHbService::class.java).create().get()
        // Only the job id is set; the other arguments of this constructor are empty bundles,
        // nulls, zero or false.
        val params = JobParameters(null, null, AppConfig.JOB_ID, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null)
        return service to service.onStartJob(params)
    }

    @Test
    fun mainSchedulesHourlyHeartbeatJobWhoseRunReachesServer() {
        val main = AppHost.startApp { it is MainActivity }
        // single fails if the job is missing or was scheduled twice.
        val job = main.getSystemService(JobScheduler::class.java).allPendingJobs.single { it.id == AppConfig.JOB_ID }
        assertEquals(JobHbService::class.java.name, job.service.className)
        assertTrue(job.isPeriodic && job.isPersisted)
        // The period must equal AppConfig's interval exactly, so changing that constant changes
        // what the system is asked for.
        assertEquals(AppConfig.HEARTBEAT_JOBSCHEDULE_ITV.toLong(), job.intervalMillis)

        // Counted first because the log keeps accepted calls from earlier tests; the run must add
        // exactly one.
        val accepted = heartbeatsSeen("0")
        val (service, running) = startJob()
        assertTrue(running)
        // onStartJob returning true means the work goes on after it returns; the job counts as
        // done only once jobFinished is called.
        assertTrue(AppHost.drive { shadowOf(service).isJobFinished })
        assertEquals(accepted + 1, heartbeatsSeen("0"))
        assertTrue(AppPreference.readLastHeartbeatCheckResult(main))
        assertTrue(AppPreference.readLastHeartbeatSuccessTime(main) > 0)
    }

    @Test
    fun heartbeatWaitsTwelveHoursAfterSuccessThenAnHourAfterLastCheck() {
        StandInServer.start()
        val hour = AppConfig.HEARTBEAT_EITV.toLong()
        fun startAfter(sinceSuccess: Long, sinceCheck: Long): Boolean {
            val now = ComTime.getCurrentTime()
            // The job decides from stored times, so writing them just before each start sets up
            // each case.
            AppPreference.writeLastHeartbeatSuccessTime(app, now - sinceSuccess)
            AppPreference.writeLastHeartbeatCheckTime(app, now - sinceCheck)
            return startJob().second
        }
        val seen = heartbeatsSeen()
        // Both times a minute inside HEARTBEAT_ITV: onStartJob returns false and no call is made.
        assertFalse(startAfter(AppConfig.HEARTBEAT_ITV - 60000L, AppConfig.HEARTBEAT_ITV - 60000L))
        // The last success is a minute past HEARTBEAT_ITV, but the last check is a minute inside
        // HEARTBEAT_EITV, so the job still does not start.
        assertFalse(startAfter(AppConfig.HEARTBEAT_ITV + 60000L, hour - 60000))
        // Both gaps are a minute past their limits, so the job starts and exactly one
        // app_check.php call follows.
        assertTrue(startAfter(AppConfig.HEARTBEAT_ITV + 60000L, hour + 60000))
        AppHost.drive { heartbeatsSeen() > seen }
        assertEquals(seen + 1, heartbeatsSeen())

        // with no server the job still ends
        StandInServer.stop()
        // The test expects a success time of 0 to make the job run; with the server stopped it
        // must still report finished and not hang.
        AppPreference.writeLastHeartbeatSuccessTime(app, 0)
        val (service, running) = startJob()
        assertTrue(running)
        assertTrue(AppHost.drive { shadowOf(service).isJobFinished })
    }

    // ---------------------------------------------------------------- J15 self-update

    private val apkName = "tvsche-2.apk"
    /**
     * Signature compares by its bytes, so any fixed byte string serves as the installed app's
     * signer as long as downloadReadsAs gets the same one.
     */
    private val appSigner = Signature("tvsche-signer".toByteArray())

    /** The new version as the stand-in serves it: a copy of the build's resources APK, which holds this app's manifest. */
    private fun serveUpdate(appRun: String): File {
        // Robolectric's test_config.properties names the resources APK the build made for these
        // tests.
        val config = Properties().apply { SystemJobsTest::class.java.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties")!!.use { load(it) } }
        val apk = File(StandInServer.overrideDir, "www/$apkName").also { it.parentFile!!.mkdirs() }
        File(config.getProperty("android_resource_apk")).copyTo(apk, true)
        // appRun is spliced in as extra JSON members, so callers pass key and value text without
        // braces, e.g. "app_ver_code": 2.
        File(StandInServer.overrideDir, "app_run.json").writeText("""{"update_type": 2, "market_url": "{base}/files/$apkName", $appRun}""")
        return apk
    }

    /**
     * The path the app is expected to download to; archive info is registered for this path, not
     * for the served copy.
     */
    private val download get() = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName)

    /**
     * Robolectric's platform parser reads the APK's manifest but cannot collect its certificates (v1 needs
     * native zip access, v2/v3 a memory-mapped buffer), so the package manager is told what a device reads
     * from the downloaded file: the parsed package, signed by [signer]. The installed app is signed by appSigner.
     */
    private fun downloadReadsAs(apk: File, signer: Signature, packageName: String? = null) {
        // A real PackageInfo parsed from the served copy, so only the signer and, if given, the
        // package name differ from this app's.
        val info = app.packageManager.getPackageArchiveInfo(apk.path, 0)!!
        info.signatures = arrayOf(signer)
        packageName?.let { info.packageName = it }
        shadowOf(app.packageManager).setPackageArchiveInfo(download.path, info)
    }

    /** The splash's update popup answered with "update", driven until it installs or reports failure. */
    private fun updateFromPopup(): SplashActivity {
        // Set before launch so the downloaded file is compared against appSigner.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(appSigner)
        StandInServer.start()
        val splash = AppHost.launch().get() as SplashActivity
        val popup = splash.getString(R.string.dlg_msg_new_update)
        // Matching on the message and isShowing keeps a dialog left from an earlier loop case from
        // ending the wait.
        AppHost.drive { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message == popup } == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Ends when the splash finishes after starting the install, or when a new dialog replaces
        // the popup; callers check which.
        AppHost.drive { splash.isFinishing || shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message != popup }
        return splash
    }

    private fun assertInstallStarted(apk: File) {
        // nextStartedActivity pops the queue, so the null check at the end proves no other screen
        // was started after the install.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets the file through the app's FileProvider with a read grant, not by a
        // file path.
        assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // the installer reads the download through the provider
        app.contentResolver.query(install.data!!, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(apkName, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(apk.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        // The downloaded file must match the served APK byte for byte.
        assertArrayEquals(apk.readBytes(), download.readBytes())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun updatePopupDownloadsApkOfSameSignerAndInstallsIt() {
        // Only app_ver_code is raised, so the splash offers the update in a popup instead of
        // forcing it.
        val apk = serveUpdate(""""app_ver_code": 2""")
        downloadReadsAs(apk, appSigner)
        assertTrue(updateFromPopup().isFinishing)
        assertInstallStarted(apk)
    }

    @Test
    fun updatePopupDeletesApkOfOtherSignerOtherPackageOrNoSignature() {
        val apk = serveUpdate(""""app_ver_code": 2, "allup": 1""")
        val cases = listOf<() -> Unit>(
            {}, // the platform's own parser, which finds no signer in the unsigned copy
            { downloadReadsAs(apk, Signature("other-signer".toByteArray())) },
            { downloadReadsAs(apk, appSigner, "com.other.app") },
        )
        // The order matters: archive info a case registers stays for the later ones, so the case
        // with no registration must come first.
        for (case in cases) {
            case()
            val splash = updateFromPopup()
            assertEquals(splash.getString(R.string.dlg_msg_update_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            // A refused download must be deleted and must start no install.
            assertFalse(download.exists())
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun forcedUpdateScreenInstallsApkInsteadOfOpeningMain() {
        // min_ver_code 2 sends the splash to UpdateActivity instead of the popup.
        val apk = serveUpdate(""""min_ver_code": 2, "app_ver_code": 2""")
        StandInServer.start()
        val splash = AppHost.launch().get()
        AppHost.drive { splash.isFinishing }
        val update = AppHost.follow()!!.get() as UpdateActivity
        // A click on update_ll is expected to download and install just as the popup's button
        // does, and not to open MainActivity.
        update.findViewById<View>(R.id.update_ll).performClick()
        AppHost.drive { update.isFinishing }
        assertInstallStarted(apk)
    }

    // ---------------------------------------------------------------- J19 push

    @Test
    fun splashInitialisesFirebaseFromOwnSettingsAndQueuesTopicWithoutPushServer() {
        StandInServer.start()
        val splash = AppHost.launch().get()
        // getInstance() without a name fails unless the default app exists, and newProcess cleared
        // it, so the splash must have initialised it.
        val options = FirebaseApp.getInstance().options
        assertEquals(splash.getString(R.string.google_app_id), options.applicationId)
        assertEquals(splash.getString(R.string.gcm_defaultSenderId), options.gcmSenderId)
        assertEquals(splash.getString(R.string.project_id), options.projectId)
        // Firebase keeps topic operations it could not send yet in this preferences file; the test
        // expects an S! entry subscribing to the app's topic.
        val topics = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "")!!
        assertTrue(topics, topics.split(",").contains("S!" + AppConfig.FCM_TOPIC_NAME))
        // The splash still goes on and finishes although the topic stays queued.
        assertTrue(AppHost.drive { splash.isFinishing })
    }
}
