package com.obribex.tvsche

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fsn.cauly.CaulyAdView
import com.kakao.adfit.ads.ba.BannerAdView
import com.lorratix.adfactory.AdFactory
import com.lorratix.adfactory.AdfitInterstitial
import com.lorratix.adfactory.PopUpOption
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.component.activity.LiveListActivity
import com.obribex.tvsche.component.activity.LivePlayActivity
import com.obribex.tvsche.component.activity.MainActivity
import com.obribex.tvsche.component.activity.SelectChannelActivity
import com.obribex.tvsche.component.activity.SplashActivity
import com.obribex.tvsche.dialog.ExitDialog
import com.obribex.tvsche.preference.AdPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import com.appnext.banners.BannerView as AppnextBanner
import com.unity3d.services.banners.BannerView as UnityBanner

/**
 * Ads (issue 9): the network that the server's new_ad_type names in every slot as its screen uses
 * it (J12), and the house ads (J13). AdMob and Facebook are the served SDKs, which cannot reach
 * their services here, so they take the failure path (AdMob answers only after about a minute);
 * Unity, AppNext, Cauly and AdFit are the stand-ins of stubs/sdk, which load.
 */
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<out Activity>>()

    @After
    fun cleanUp() {
        done()
        StandInServer.overrideDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** Every screen of one run closed, so that the next run starts from the launcher alone. */
    private fun done() {
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        shadowOf(app).clearNextStartedActivities()
    }

    private fun overrideData(name: String, json: String) = File(StandInServer.overrideDir.apply { mkdirs() }, name).writeText(json)

    /** app_run.php names the network [code], its app id and the given slot ids (the server encrypts them). */
    private fun serve(code: String, vararg fields: Pair<String, Any>) = overrideData("app_run.json",
        (listOf("new_ad_type" to code, "ad_id" to APP_ID) + fields).joinToString(",", "{", "}") { (k, v) -> "\"$k\":" + if (v is String) "\"$v\"" else "$v" })

    private fun next(): Activity = AppHost.follow()!!.also { started += it }.get()

    private fun popupShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    private fun noDialogShowing() = ShadowDialog.getShownDialogs().none { it.isShowing }

    private fun nextScreen(peek: Boolean = false) = shadowOf(app).run { if (peek) peekNextStartedActivity() else nextStartedActivity }?.component?.className

    private fun adfitAsked() = nextScreen(peek = true) == AdfitInterstitial::class.java.name

    /** A stand-in's full-screen popup, closed through its dialog. */
    private fun closePopup(code: String) {
        assertTrue(code, popupShowing())
        ShadowDialog.getLatestDialog().dismiss()
        AppHost.drive(300)
    }

    /**
     * The activity of [intent], started as AppHost does but without the window pass, whose looper
     * idle would run the splash's waiting loop (re-posted with no delay) to no end once a popup shows.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).create().start().resume().also { started += it }.get()

    /** AdfitInterstitial as the app asked for it, closed by its close button. */
    private fun closeAdfit() {
        open(shadowOf(app).nextStartedActivity).findViewById<View>(R.id.adfit_interstitial_close_ll).performClick()
        AppHost.drive(300)
    }

    /** The launcher's splash, driven until it finishes or shows its start popup. */
    private fun launch(code: String, vararg fields: Pair<String, Any>): SplashActivity {
        serve(code, *fields)
        StandInServer.start()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as SplashActivity
        AppHost.drive(90000) { splash.isFinishing || popupShowing() || adfitAsked() }
        return splash
    }

    /** From the launcher to Main with its lists read and its wait dialog closed. */
    private fun startMain(code: String, vararg fields: Pair<String, Any>): MainActivity {
        val splash = launch(code, *fields)
        if (!splash.isFinishing) closePopup(code)
        assertTrue(code, AppHost.drive(5000) { splash.isFinishing })
        val main = next() as MainActivity
        // the first run's channel choice (asked for once the day's schedule came) stays unopened behind Main
        assertTrue(code, AppHost.drive(90000) { main.jisangLinks.isNotEmpty() && noDialogShowing() && nextScreen(peek = true) == SelectChannelActivity::class.java.name })
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    private fun openLiveList(main: MainActivity): Activity {
        main.findViewById<View>(R.id.fab_tv).performClick()
        return next().also { assertTrue(it is LiveListActivity) }
    }

    /** The channel grid of the live list's group at [index]: 0 terrestrial, 2 cable. */
    private fun Activity.grid(index: Int): RecyclerView = findViewById<ViewGroup>(R.id.ll_root).getChildAt(index).findViewById(R.id.rv_group)

    @Test
    fun startPopupOnTheSplash() {
        for ((code, type) in listOf("NO" to 1, "MX" to 99, "FA" to 9, "UT" to 5, "AN" to 6, "CA" to 8, "AF" to 7, "AM" to 2)) {
            val splash = launch(code, "start_popup" to SLOT)
            assertEquals(code, type, AdPreference.readNewAdsType(splash))
            if (code in DIALOG_POPUPS + "AF") {
                // the splash waits while its popup is up
                AppHost.drive(1000)
                assertFalse(code, splash.isFinishing)
                if (code == "AF") closeAdfit() else closePopup(code)
            }
            // the popup failed or closed: Main opens
            assertTrue(code, AppHost.drive(5000) { splash.isFinishing })
            assertEquals(code, MainActivity::class.java.name, nextScreen())
            assertEquals(code, code in DIALOG_POPUPS + "AF", AdPreference.readLastPopupTime(splash) > 0)
            done()
        }
    }

    @Test
    fun mainBannerAndItsWaitDialog() {
        val banners = mapOf("UT" to UnityBanner::class.java, "AN" to AppnextBanner::class.java, "CA" to CaulyAdView::class.java, "AF" to BannerAdView::class.java)
        for (code in CODES) {
            // the wait dialog has closed on load and on failure
            val main = startMain(code, "main_banner" to SLOT)
            val banner = main.findViewById<ViewGroup>(R.id.ll_banner_container).getChildAt(0)
            if (code in banners) assertTrue(code, banners.getValue(code).isInstance(banner) && (banner as TextView).text == "AD")
            else assertFalse(code, banner is TextView)
            done()
        }
    }

    @Test
    fun subPopupOnTheLiveTvButton() {
        for (code in CODES) {
            val main = startMain(code, "sub_popup" to SLOT)
            // the last popup long ago (Cauly's start popup, which needs no slot id, has just closed)
            AdPreference.writeLastPopupTime(main, 0)
            main.findViewById<View>(R.id.fab_tv).performClick()
            AppHost.drive(300)
            when (code) {
                in DIALOG_POPUPS -> closePopup(code)
                "AF" -> closeAdfit()
                else -> assertFalse(code, popupShowing())
            }
            // the live list opens once the popup closed, or at once when there is none
            assertEquals(code, LiveListActivity::class.java.name, nextScreen())
            assertEquals(code, code in DIALOG_POPUPS + "AF", AdPreference.readLastPopupTime(main) > 0)
            done()
        }
    }

    @Test
    fun subPopupWaitsItsIntervalFromTheLastClosedPopup() {
        // the start popup closed just now: within the interval (600 s) the button opens the list at once
        val main = startMain("AN", "start_popup" to SLOT, "sub_popup" to SLOT, "sp_pitv" to 600)
        val fab = main.findViewById<View>(R.id.fab_tv)
        fab.performClick()
        assertFalse(popupShowing())
        assertEquals(LiveListActivity::class.java.name, nextScreen())

        val before = System.currentTimeMillis()
        AdPreference.writeLastPopupTime(main, before - 600_001)
        fab.performClick()
        closePopup("AN")
        assertEquals(LiveListActivity::class.java.name, nextScreen())
        assertTrue(AdPreference.readLastPopupTime(main) >= before)

        // interval 0 turns the popup off
        AdPreference.writePopupAdInterval(main, 0)
        AdPreference.writeLastPopupTime(main, 0)
        fab.performClick()
        assertFalse(popupShowing())
        assertEquals(LiveListActivity::class.java.name, nextScreen())
    }

    @Test
    fun listNativeInTheLiveList() {
        for (code in CODES) {
            val list = openLiveList(startMain(code, "native" to SLOT))
            // the list's wait dialog closes on load and on failure; a loaded ad takes a row of the terrestrial grid
            assertTrue(code, AppHost.drive(90000) { noDialogShowing() })
            AppHost.drive(300)
            val grid = list.grid(0)
            val row = (0 until grid.adapter!!.itemCount).firstOrNull { grid.adapter!!.getItemViewType(it) == 98 }
            val ad = row?.let { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ViewGroup>(R.id.ll_native_container) }
            assertEquals(code, code in LIST_NATIVES, ad != null && ad.visibility == View.VISIBLE && ad.childCount > 0)
            done()
        }
    }

    @Test
    fun nativeOnLivePlay() {
        for (code in CODES) {
            val list = openLiveList(startMain(code, "etc_native" to SLOT))
            AppHost.drive(300)
            list.grid(2).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val play = next()
            assertTrue(code, play is LivePlayActivity)
            AppHost.drive(500)
            val native = play.findViewById<ViewGroup>(R.id.ll_native_container)
            assertEquals(code, code in NATIVES, native.visibility == View.VISIBLE && native.childCount > 0)
            done()
        }
    }

    @Test
    fun exitDialogNative() {
        for (code in CODES) {
            val main = startMain(code, "exit_native" to SLOT)
            main.onBackPressed()
            val exit = ShadowDialog.getLatestDialog() as ExitDialog
            assertTrue(code, exit.isShowing)
            // only AdMob is asked for the exit native (it cannot load here): the container stays hidden
            val native = exit.findViewById<View>(R.id.ll_native_container)
            assertEquals(code, code == "AM", (native.background as? ColorDrawable)?.color == Color.WHITE)
            assertEquals(code, View.GONE, native.visibility)
            exit.findViewById<View>(R.id.tv_cancel).performClick()
            assertFalse(code, exit.isShowing || main.isFinishing)
            done()
        }
    }

    /** A screen that hosts the ad layer by itself, as a caller of the library would. */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().also { started += it }.get()

    @Test
    fun adfitPopupClosedBeforeItsTimeoutStopsTheTimerAndEveryBannerReportsItsLoad() {
        val host = host()
        val ads = AdFactory.getAds(AdFactory.ADTYPE_ADFIT, host)
        var timeouts = 0
        ads.setInterstitialTimer(host, 5, object : InterstitialTimerListener { override fun onInterstitialTimeOut() { timeouts++ } })
        ads.loadInterstitial(SLOT, PopUpOption.OPTION_AUTO_SHOW, null)
        shadowOf(Looper.getMainLooper()).idle()
        val popup = Robolectric.buildActivity(AdfitInterstitial::class.java, shadowOf(app).nextStartedActivity).setup()
        popup.get().findViewById<View>(R.id.adfit_interstitial_close_ll).performClick()
        popup.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(0, timeouts)

        // the second banner replaces the first and still reports to its caller
        var loaded = 0
        val container = FrameLayout(host)
        repeat(2) {
            ads.loadBanner(container, SLOT, object : BannerAdsListener {
                override fun onBannerLoaded() { loaded++ }
                override fun onBannerFailToLoad(errorMessage: String) {}
            })
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, loaded)
    }

    @Test
    fun caulyNativeWithoutAReadableLayoutReportsAFailure() {
        val host = host()
        val cauly = AdFactory.getAds(AdFactory.ADTYPE_CAULY, host, APP_ID)
        val failures = mutableListOf<String>()
        cauly.loadNative(FrameLayout(host), SLOT, object : NativeAdsListener {
            override fun onNativeLoaded() {}
            override fun onNativeFailToLoad(errorMessage: String) { failures += "native" }
        })
        cauly.loadListNative(SLOT, object : ListNativeAdsListener {
            override fun onListNativeLoaded(viewGroup: ViewGroup) {}
            override fun onListNativeFail(errorMessage: String) { failures += "list" }
        })
        assertEquals(listOf("native", "list"), failures)
    }

    @Test
    fun adTypeCodesIgnoreCaseAndUnknownMeansNoAds() {
        assertEquals(listOf(2, 9, 5, 6, 7, 8, 3, 4, 99, 1, 1, 1), listOf("am", "Fa", "ut", "an", "af", "ca", "st", "in", "mx", "no", "", "XX").map { ComEtc.parseAdTypeString(it) })
    }

    @Test
    fun houseAdsFetchedFilteredStoredAndReadOnMain() {
        // xw01 of the server's data: the ad for version 100 and up is left out, the rest by weight
        assertEquals(listOf(1, 2), startMain("NO").adsList.map { it.ad_seq })
    }

    @Test
    fun houseAdFilterLeavesOutOwnInstalledAndOutOfRangeAdsAndKeepsAllButOwnWhenNoneIsLeft() {
        val installed = "com.example.installed"
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = installed })
            val launcher = ComponentName(installed, "$installed.Main")
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        fun ad(seq: Int, pkg: String, min: Int = 0, max: Int = 0) = """{"ad_seq":$seq,"title":"광고 $seq","weight":${10 - seq},"package":"$pkg","min_ver":$min,"max_ver":$max}"""
        val own = ad(1, "com.obribex.tvsche")
        overrideData("xw_ads.json", """{"xw01":[$own,${ad(2, installed)},${ad(3, "com.example.newer", min = 2)},${ad(4, "com.example.current", min = 1, max = 1)}]}""")
        assertEquals(listOf(4), startMain("NO").adsList.map { it.ad_seq })
        done()

        overrideData("xw_ads.json", """{"xw01":[$own,${ad(2, installed)},${ad(3, "com.example.newer", min = 2)}]}""")
        assertEquals(listOf(2, 3), startMain("NO").adsList.map { it.ad_seq })
    }

    companion object {
        const val APP_ID = "ca-app-pub-3940256099942544~3347511713"
        const val SLOT = "slot-1"
        /** AdMob last: its answer takes about a minute here. */
        val CODES = listOf("NO", "FA", "UT", "AN", "CA", "AF", "AM")
        val DIALOG_POPUPS = listOf("UT", "AN", "CA")
        val NATIVES = listOf("UT", "AN", "CA", "AF")
        val LIST_NATIVES = listOf("AN", "CA", "AF")
    }
}

