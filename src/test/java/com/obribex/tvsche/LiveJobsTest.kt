/*
 * Drives the live-TV screens from the launcher through Main to LiveListActivity, SearchActivity
 * and LivePlayActivity, against the channel list StandInServer serves. Each test starts the app
 * with AppHost, performs clicks, starts whichever activity the app asked for with AppHost.follow,
 * and drives the looper so asynchronous work settles. startMain can first write app_run.json into
 * StandInServer.overrideDir to change the run settings the server returns, and dropOverride
 * deletes it after each test. Player checks read the view placed in fl_play_container: an
 * ExoPlayer PlayerView, a WebView, or a tube view holding a WebView page or the YouTube SDK view.
 */
package com.obribex.tvsche

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galralix.test.TubeView.TubeSDKPlayerView
import com.galralix.test.TubeView.TubeWebPlayer
import com.galralix.test.TubeView.TubeWebPlayerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.youtube.player.YouTubePlayerView
import com.obribex.tvsche.component.activity.LiveListActivity
import com.obribex.tvsche.component.activity.LivePlayActivity
import com.obribex.tvsche.component.activity.MainActivity
import com.obribex.tvsche.component.activity.SearchActivity
import com.obribex.tvsche.component.service.AppService
import com.obribex.tvsche.dao.DaoSearch
import com.obribex.tvsche.dialog.SelectDialog
import com.obribex.tvsche.model.dataVo.SearchVo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Live TV (issue 8): the live list from Main's FAB (J7), the channel search from Main's search
 * button (J8) and live play with every player (J9), against the stand-in server's channel list.
 */
@RunWith(RobolectricTestRunner::class)
class LiveJobsTest {

    /**
     * A getter, so each use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built at each use, because the port is known only once the server has started.
     */
    private val base get() = "http://localhost:${StandInServer.port}"

    @After
    fun dropOverride() {
        // Keeps a dpmode or rmode setting from reaching the next test; deleting a file that isn't
        // there only returns false.
        File(StandInServer.overrideDir, "app_run.json").delete()
    }

    /** The app from the launcher to Main with its channel lists read from SQLite. */
    private fun startMain(appRun: String? = null): MainActivity {
        // Written before the app starts, so the settings the server returns during the start
        // already include it.
        appRun?.let { File(StandInServer.overrideDir.apply { mkdirs() }, "app_run.json").writeText(it) }
        val main = AppHost.startApp { it is MainActivity } as MainActivity
        // Main fills jisangLinks after it opens; waiting for it keeps later clicks from acting on
        // empty channel lists, and the assert fails the test after 20 s.
        assertTrue(AppHost.drive(20000) { main.jisangLinks.isNotEmpty() })
        return main
    }

    /**
     * fab_tv opens the live list; the 500 ms drive lets its groups and grids bind.
     */
    private fun openLiveList(appRun: String? = null): LiveListActivity {
        startMain(appRun).findViewById<View>(R.id.fab_tv).performClick()
        return (AppHost.follow()!!.get() as LiveListActivity).also { AppHost.drive(500) }
    }

    /** The channel grid of the live list's group at [index] (the groups' order on screen). */
    private fun LiveListActivity.grid(index: Int): RecyclerView =
        findViewById<ViewGroup>(R.id.ll_root).getChildAt(index).findViewById(R.id.rv_group)

    /**
     * Only positions the RecyclerView has laid out have a holder; for any other position the !!
     * throws.
     */
    private fun RecyclerView.item(pos: Int): View = findViewHolderForAdapterPosition(pos)!!.itemView

    /**
     * Titles of all adapter items, in adapter order.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { item(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    private fun tap(rv: RecyclerView, pos: Int) {
        rv.item(pos).performClick()
        AppHost.drive(500)
    }

    /**
     * The dialog's list is bound during the drive, then the title of the item at pos is clicked;
     * the dialog is returned so callers can read that list.
     */
    private fun pick(pos: Int): SelectDialog {
        val dialog = ShadowDialog.getLatestDialog() as SelectDialog
        AppHost.drive(500)
        dialog.rvSelect.item(pos).findViewById<View>(R.id.tv_title).performClick()
        return dialog
    }

    /** The LivePlayActivity that openTvActivity asked for, started. */
    private fun startPlay(): ActivityController<out Activity> =
        AppHost.follow()!!.also { assertTrue(it.get() is LivePlayActivity); AppHost.drive(500) }

    /**
     * Null when nothing is placed in the container, as for links opened outside the app.
     */
    private fun Activity.playerView(): View? = findViewById<ViewGroup>(R.id.fl_play_container).getChildAt(0)

    /**
     * Waits up to 15 s for STATE_READY, so currentMediaItem and the manifest are set when the
     * caller reads them; a timeout fails the test.
     */
    private fun Activity.exo(): Player = (playerView() as PlayerView).player!!.also { p ->
        assertTrue(AppHost.drive(15000) { p.playbackState == Player.STATE_READY })
    }

    private fun Activity.tube(): ViewGroup = (playerView() as ViewGroup).getChildAt(0) as ViewGroup

    /**
     * The resource id the play button's background was made from, ic_play or ic_pause.
     */
    private fun Activity.icon() = shadowOf(findViewById<View>(R.id.iv_play).background).createdFromResId

    private fun Activity.chips(): RecyclerView = findViewById<ViewGroup>(R.id.cl_group).findViewById(R.id.rv_group)

    /**
     * nextStartedActivity removes the intent it returns, so each call consumes one start, and it
     * must be an ACTION_VIEW.
     */
    private fun nextView(): Intent = shadowOf(app).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }

    @Test
    fun liveListFromTheFab() {
        val list = openLiveList()
        val root = list.findViewById<ViewGroup>(R.id.ll_root)
        assertEquals(
            listOf(
                "지상파 채널" to listOf("KBS1", "KBS2", "MBC", "SBS", "EBS1", "KBS 채널"),
                "종합편성 채널" to listOf("JTBC", "MBN", "채널A", "TV조선"),
                "케이블 채널" to listOf("tvN", "OCN"),
                "스포츠 채널" to listOf("SPOTV", "KBS N 스포츠"),
                "어린이 채널" to listOf("투니버스", "EBS 키즈")
            ),
            (0 until root.childCount).map { root.getChildAt(it).findViewById<TextView>(R.id.tv_group_title).text.toString() to list.grid(it).titles() }
        )

        // the chip row hides and shows its own group
        tap(list.chips(), 2)
        // 0 is VISIBLE and 8 is GONE: tapping the third chip hides just the third group, and a
        // second tap shows it again.
        assertEquals(listOf(0, 0, 8, 0, 0), (0 until 5).map { root.getChildAt(it).visibility })
        tap(list.chips(), 2)
        assertEquals(View.VISIBLE, root.getChildAt(2).visibility)

        // a channel plays
        tap(list.grid(2), 1)
        // The cable grid's second channel plays its page in a WebView, and the title shows its
        // group.
        val ocn = startPlay().get()
        assertEquals("케이블", ocn.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("$base/files/live.html", shadowOf(ocn.playerView() as WebView).lastLoadedUrl)

        // a group entry opens its sub-links, and the one picked plays
        tap(list.grid(0), 5)
        // The first grid's sixth item is a group entry: its dialog lists two sub-links, and the
        // second one is picked.
        assertEquals(listOf("KBS 24", "KBS 드라마"), pick(1).rvSelect.titles())
        val kbs = startPlay().get()
        // The play screen shows the same sub-links as chips and plays the picked one through
        // ExoPlayer.
        assertEquals(listOf("KBS 24", "KBS 드라마"), kbs.chips().titles())
        assertEquals("$base/media/kbsdrama.mp3", kbs.exo().currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    @Test
    fun searchFromTheMainButton() {
        startMain().findViewById<View>(R.id.cl_search).performClick()
        val search = AppHost.follow()!!.get() as SearchActivity
        val field = search.findViewById<EditText>(R.id.et_search)
        // Only sections whose parent is shown, always in the order general, terrestrial, cable,
        // sports, kids, so empty sections drop out of the list.
        fun shown() = listOf(R.id.rv_general, R.id.rv_jisang, R.id.rv_cable, R.id.rv_sports, R.id.rv_kids)
            .map { search.findViewById<RecyclerView>(it) }.filter { (it.parent as View).visibility == View.VISIBLE }
            .map { it.titles() }

        // upper-case input finds lower-case titles, section by section; the keyboard's search key
        field.setText("EBS")
        // The keyboard's search action runs the same search as the button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHost.drive(500)
        assertEquals(listOf(listOf("EBS1"), listOf("EBS 키즈")), shown())
        tap(search.findViewById(R.id.rv_kids), 0)
        val kids = startPlay().get()
        assertEquals("어린이", kids.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("$base/media/ebskids.mp3", kids.exo().currentMediaItem!!.playbackProperties!!.uri.toString())

        // the search button; a group entry opens its sub-links
        field.setText("kbs")
        search.findViewById<View>(R.id.cl_search).performClick()
        AppHost.drive(500)
        // Lower-case input finds upper-case titles in two sections; the third terrestrial result
        // is the group entry, and its first sub-link is picked.
        assertEquals(listOf(listOf("KBS1", "KBS2", "KBS 채널"), listOf("KBS N 스포츠")), shown())
        tap(search.findViewById(R.id.rv_jisang), 2)
        pick(0)
        val group = startPlay().get()
        assertEquals(listOf("KBS 24", "KBS 드라마"), group.chips().titles())

        // no match
        field.setText("없는 채널")
        search.findViewById<View>(R.id.cl_search).performClick()
        // No match shows the custom toast view and the hint container.
        assertEquals("검색 결과가 없습니다.", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast).text.toString())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_hint_container).visibility)

        // an empty box shows the hint; the word searched before it is searched again after it
        for (word in listOf("kbs", "", "kbs")) {
            field.setText(word)
            search.findViewById<View>(R.id.cl_search).performClick()
            AppHost.drive(300)
        }
        assertEquals(View.GONE, search.findViewById<View>(R.id.ll_hint_container).visibility)
    }

    @Test
    fun searchHistoryListsEachWordOnceWithItsDate() {
        // Four saves with one word repeated on two days leave three entries, one for each word,
        // each with a date kept and not deleted.
        for ((word, day) in listOf("kbs" to 1, "ebs" to 2, "mbc" to 3, "mbc" to 4))
            DaoSearch.setSearch(app, SearchVo().apply { searchText = word; searchDate = "2026-12-0$day" })
        val history = ArrayList<SearchVo>().also { DaoSearch.getSearch(app, it) }
        assertEquals(setOf("kbs", "ebs", "mbc"), history.map { it.searchText }.toSet())
        assertTrue(history.all { it.searchDate.startsWith("2026-12-0") && it.searchDeleted == 0 })
        assertEquals(3, DaoSearch.getSearchSize(app))
    }

    @Test
    fun livePlayWithEveryPlayer() {
        val list = openLiveList()
        tap(list.grid(0), 0)
        val controller = startPlay()
        val play = controller.get()
        val grid = play.findViewById<RecyclerView>(R.id.rv_live)
        assertEquals("지상파", play.findViewById<TextView>(R.id.tv_title).text.toString())

        // 43: ExoPlayer with an HLS source; its first READY reports play (pause icon)
        val hls = play.exo()
        assertEquals("$base/media/kbs1.m3u8", hls.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(hls.currentManifest is HlsManifest)
        assertTrue(AppHost.drive(3000) { play.icon() == R.drawable.ic_pause })
        play.findViewById<View>(R.id.cl_play).performClick()
        AppHost.drive(300)
        assertEquals(false to R.drawable.ic_play, hls.playWhenReady to play.icon())

        // 42: the same player on a progressive source
        tap(grid, 1)
        val mp3 = play.exo()
        assertEquals("$base/media/kbs2.mp3", mp3.currentMediaItem!!.playbackProperties!!.uri.toString())
        // A progressive source has no manifest.
        assertNull(mp3.currentManifest)

        // 41: the page in a WebView, noblue.css laid over it when it has loaded; no play button
        tap(grid, 2)
        val web = play.playerView() as WebView
        assertEquals("$base/files/live.html", shadowOf(web).lastLoadedUrl)
        // The shadow WebView loads nothing, so onPageFinished is called by hand; the client then
        // loads a javascript: URL carrying noblue.css as Base64, decoded in the page by
        // window.atob.
        shadowOf(web).webViewClient.onPageFinished(web, "$base/files/live.html")
        val css = Base64.encodeToString(play.assets.open("noblue.css").readBytes(), Base64.NO_WRAP)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:") && shadowOf(web).lastLoadedUrl.contains("window.atob('$css')"))
        assertEquals(View.GONE, play.findViewById<View>(R.id.cl_play).visibility)
        // a page of an .mp4, with no video app to hand it to, stays as it is
        shadowOf(app).checkActivities(true)
        shadowOf(web).webViewClient.onPageFinished(web, "$base/media/clip.mp4")
        shadowOf(app).checkActivities(false)

        // 44 (dpmode 2): the player page of val1 in TubeWebPlayerView, driven through its bridge
        tap(grid, 3)
        // The tube page loads player.html; the JavaScript bridge is taken from the shadow so the
        // test can report the player's events as the page would.
        val page = (play.tube() as TubeWebPlayerView).m_webPlayer!!
        assertEquals("$base/files/tube/player.html", shadowOf(page).lastLoadedUrl)
        val bridge = shadowOf(page).getJavascriptInterface(TubeWebPlayer.BRIDGE_NAME) as TubeWebPlayer.TubeBridge
        // onReady makes the player load the link's video id through evaluateJavascript.
        bridge.onReady()
        AppHost.drive(200)
        assertEquals("if (window.player) player.loadVideoById(\"stdinSBS001\");", shadowOf(page).lastEvaluatedJavascript)
        // Reporting state 1 turns the icon to pause.
        bridge.onStateChange(1, 600.0, 0.0)
        AppHost.drive(200)
        assertEquals(R.drawable.ic_pause, play.icon())

        // play/pause
        play.findViewById<View>(R.id.cl_play).performClick()
        assertEquals("if (window.player) player.pauseVideo();", shadowOf(page).lastEvaluatedJavascript)
        bridge.onStateChange(2, 600.0, 12.0)
        AppHost.drive(200)
        assertEquals(R.drawable.ic_play, play.icon())

        // full screen, kept through the turn to landscape (the activity handles it), left by back
        play.findViewById<View>(R.id.cl_fullScreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.requestedOrientation)
        controller.configurationChange(Configuration(play.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertSame(play, controller.get())
        assertEquals(View.GONE, play.findViewById<View>(R.id.title_bar).visibility)
        assertSame(page, (play.tube() as TubeWebPlayerView).m_webPlayer)
        play.onBackPressed()
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.title_bar).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.requestedOrientation)

        // a group entry whose choice is dismissed leaves the link as it was, through a pause too
        tap(grid, 5)
        (ShadowDialog.getLatestDialog() as SelectDialog).onBackPressed()
        controller.pause().resume()
        AppHost.drive(300)
        assertEquals(View.GONE, play.findViewById<View>(R.id.cl_group).visibility)

        // a group entry: its sub-links as chips, a chip switches
        tap(grid, 5)
        pick(1)
        AppHost.drive(500)
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.cl_group).visibility)
        assertEquals("$base/media/kbsdrama.mp3", play.exo().currentMediaItem!!.playbackProperties!!.uri.toString())
        tap(play.chips(), 0)
        assertEquals("$base/media/kbs24.m3u8", play.exo().currentMediaItem!!.playbackProperties!!.uri.toString())

        // 46 and 47 open outside: a bare video id as a watch link, a page as it is
        play.onBackPressed()
        tap(list.grid(1), 0)
        val outside = startPlay().get()
        assertEquals("https://www.youtube.com/watch?v=stdinJTBC01", nextView().dataString)
        assertNull(outside.playerView())
        tap(outside.findViewById(R.id.rv_live), 1)
        assertEquals("$base/files/live.html", nextView().dataString)
    }

    /** Starts the service the app asked for, as Android would, and waits for the server's count. */
    private fun hitReachesServer(id: String) {
        // Robolectric records service starts without running them, so the test checks the intent's
        // id and type "3" and runs AppService itself.
        val intent = shadowOf(app).nextStartedService
        assertEquals(AppService::class.java.name, intent.component!!.className)
        assertEquals(listOf(id, "3"), listOf(intent.getStringExtra(AppService.EXTRA_PARAM1), intent.getStringExtra(AppService.EXTRA_PARAM2)))
        Robolectric.buildService(AppService::class.java, intent).create().startCommand(0, 1)
        // The server's log sits beside overrideDir, named after it with ".log"; the wait ends once
        // the hit line for this id appears.
        val log = File(StandInServer.overrideDir.parentFile, StandInServer.overrideDir.name + ".log")
        assertTrue(AppHost.drive(10000) { log.readText().contains("hit app_hit id=$id type=3") })
    }

    private fun advance(seconds: Long) {
        // Moves the clock by the whole span at once; the drive then runs the tasks that became
        // due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        AppHost.drive(300)
    }

    @Test
    fun hitAfterSixtySecondsOfPlay() {
        val list = openLiveList()
        tap(list.grid(0), 3)
        val play = startPlay().get()
        val page = (play.tube() as TubeWebPlayerView).m_webPlayer!!
        val bridge = shadowOf(page).getJavascriptInterface(TubeWebPlayer.BRIDGE_NAME) as TubeWebPlayer.TubeBridge
        fun report(state: Int) = bridge.onStateChange(state, 600.0, 0.0).also { AppHost.drive(200) }
        // Discards the service starts already recorded, so each later check sees only starts from
        // this play.
        while (shadowOf(app).nextStartedService != null) continue

        // a pause before 60 s of play sends nothing; play starts the 60 s again
        report(1)
        advance(59)
        report(2)
        advance(60)
        assertNull(shadowOf(app).nextStartedService)
        report(1)
        advance(59)
        assertNull(shadowOf(app).nextStartedService)
        advance(1)
        hitReachesServer("104")
        advance(60)
        assertNull(shadowOf(app).nextStartedService)

        // a group's sub-link counts under its own id
        tap(play.findViewById(R.id.rv_live), 5)
        pick(1)
        play.exo()
        AppHost.drive(300)
        advance(60)
        hitReachesServer("112")
    }

    @Test
    fun youTubeSdkPlayerByDpmode() {
        // dpmode 1 puts YouTubePlayerView inside TubeSDKPlayerView, and the icon already shows
        // pause.
        val list = openLiveList("""{"dpmode": 1}""")
        tap(list.grid(0), 4)
        val play = startPlay().get()
        val sdk = play.tube() as TubeSDKPlayerView
        assertTrue(sdk.getChildAt(0) is YouTubePlayerView)
        // the stand-in player loads the link's video and reports play
        assertEquals(R.drawable.ic_pause, play.icon())
        val metrics = play.resources.displayMetrics
        // The player box is as wide as the shorter screen side and 11/20 of it high, e.g. a 320
        // side gives 320 by 176.
        val short = minOf(metrics.widthPixels, metrics.heightPixels)
        val box = play.playerView()!!.layoutParams
        assertEquals(listOf(short, short * 11 / 20), listOf(box.width, box.height))
        play.findViewById<View>(R.id.cl_play).performClick()
        assertEquals(R.drawable.ic_play, play.icon())
    }

    @Test
    fun youTubeInTheBrowserOutsideRunMode1() {
        // With rmode 2 the second group keeps three of its four channels, and the first group's
        // fourth link opens in the browser as a watch link with no player in the container.
        val list = openLiveList("""{"rmode": 2, "dpmode": 1}""")
        // run mode 2 keeps only the links of check mode 1
        assertEquals(listOf("JTBC", "채널A", "TV조선"), list.grid(1).titles())
        tap(list.grid(0), 3)
        val play = startPlay().get()
        assertEquals("https://www.youtube.com/watch?v=stdinSBS001", nextView().dataString)
        assertNull(play.playerView())
    }
}
