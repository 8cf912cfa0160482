/*
 * Robolectric tests that start the app through AppHost up to MainActivity, accept the channel
 * choice it asks for, and then check the schedule grid, the date picker, programme details,
 * channel selection, the drawer menu, settings, and the exit and review dialogs. Helpers turn view
 * groups into lists of titles, take intents from the shadow application's queue of started
 * activities, and hand a finished SelectChannelActivity's result back to its caller by hand. Data
 * comes from StandInServer: overrideData writes JSON into its override directory, and cleanUp
 * deletes those files and starts the server again after each test.
 */
package com.obribex.tvsche

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.component.activity.MainActivity
import com.obribex.tvsche.component.activity.ProgramInfoActivity
import com.obribex.tvsche.component.activity.SearchActivity
import com.obribex.tvsche.component.activity.SelectChannelActivity
import com.obribex.tvsche.component.activity.SettingActivity
import com.obribex.tvsche.dialog.ExitDialog
import com.obribex.tvsche.dialog.ReviewDialog
import com.obribex.tvsche.model.arr.ChannelArray
import com.obribex.tvsche.model.dataVo.ChannelVo
import com.obribex.tvsche.preference.AppPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** J3-J6, J10 and J11 from MainActivity as the start opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    /**
     * A getter, so the application is fetched again on each access rather than once when the test
     * object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The store URI that the review, update and exit-dialog paths are expected to open.
     */
    private val market = "market://details?id=com.obribex.tvsche"

    @After
    fun cleanUp() {
        // listFiles returns null when the directory is absent, and ?. then skips the deletion; the
        // recursive delete also clears any subdirectories a test left behind.
        StandInServer.overrideDir.listFiles()?.forEach { it.deleteRecursively() }
        // Brings the server back for a test such as the offline menu test, which stops it.
        StandInServer.start()
    }

    /**
     * The type parameter is inferred at each call site, so asking for the wrong view type fails
     * there with a ClassCastException.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    /**
     * A child that is itself a TextView gives its own text; any other child gives the text of its
     * tv_title view. This covers both plain cells and composite items, in child order.
     */
    private fun texts(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }
        .map { (it as? TextView ?: it.findViewById(R.id.tv_title)).text.toString() }
    private fun channels(main: Activity) = texts(main.view(R.id.ll_channel_container))
    /**
     * Row i of the programme container belongs to channel i, which the first test checks by
     * comparing counts.
     */
    private fun row(main: Activity, i: Int) = main.view<ViewGroup>(R.id.ll_programs_container).getChildAt(i) as ViewGroup
    private fun menu(main: Activity) = texts(main.view(R.id.ll_menu_container))
    /**
     * Reads the text of the custom toast layout and gives null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()
    /**
     * nextStartedActivity removes the intent from the shadow queue, so each call consumes one
     * started screen.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * Formats the start of the given day in the system zone with ComTime, producing the text that
     * tv_date shows for that day.
     */
    private fun label(day: LocalDate) = ComTime.getCurrentDate(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()))
    private fun overrideData(name: String, json: String) = File(StandInServer.overrideDir, name).writeText(json)

    /** What the app starts while [action] runs. */
    private fun startedBy(action: () -> Unit): List<Intent> {
        // Drains intents already queued so that the list below holds only those the action
        // started.
        while (started() != null) continue
        action()
        // generateSequence ends at the first null, so the result is every intent the action
        // queued.
        return generateSequence { started() }.toList()
    }

    /** The screen the app asked for, once it asks, started. */
    private inline fun <reified T : Activity> next(): T {
        // peekNextStartedActivity leaves the intent in the queue for AppHost.follow; the drive
        // loop runs until an intent for T is queued.
        AppHost.drive { shadowOf(app).peekNextStartedActivity()?.component?.className == T::class.java.name }
        return AppHost.follow()!!.get() as T
    }

    /** Android's part when a screen started for a result finishes: the result goes to its caller. */
    private fun backTo(caller: Activity, started: Activity) =
        shadowOf(caller).receiveResult(started.intent, shadowOf(started).resultCode, null)

    /** A first run's channel choice, which Main asks for, confirmed as offered; then the grid. */
    private fun confirmOfferedChannels(main: MainActivity): MainActivity {
        val select = next<SelectChannelActivity>()
        select.view<View>(R.id.tv_select_confirm).performClick()
        // The result carries only the resultCode; its data is null.
        backTo(main, select)
        // The grid is drawn asynchronously after the choice, so the helper waits until channel
        // titles appear.
        AppHost.drive { channels(main).isNotEmpty() }
        return main
    }

    private fun startMain() = confirmOfferedChannels(AppHost.startApp { it is MainActivity } as MainActivity)

    /** A package with a launcher activity, as if installed. */
    private fun install(pkg: String) = shadowOf(app.packageManager).run {
        // Registers an activity with a MAIN/LAUNCHER filter so that the package manager resolves
        // the package as installed and launchable.
        addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
        addIntentFilterForActivity(ComponentName(pkg, "$pkg.Main"), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Frames drawn for a second, as on a screen: scrolls and drawer slides run their course. */
    private fun showFrames(activity: Activity) = repeat(10) {
        // Ten rounds of 100 ms of driving followed by a full draw; drawing the decor view into a
        // bitmap of its size lets scrolling and drawer animations advance.
        AppHost.drive(100)
        activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    private fun datePicker(main: Activity): DatePickerDialog {
        main.view<View>(R.id.cl_date).performClick()
        // The date view's click is expected to show a DatePickerDialog, which becomes the latest
        // dialog.
        return ShadowDialog.getLatestDialog() as DatePickerDialog
    }

    private fun pickDay(main: Activity, day: LocalDate) = datePicker(main).run {
        // The picker counts months from zero: a LocalDate in March, monthValue 3, becomes 2.
        updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        // The positive button commits the date; updateDate alone only moves the picker.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun gridShowsTodaysProgrammesAndDatePickerSwitchesDay() {
        val main = startMain()
        // Expects 24 hourly labels, from 00:00 to 23:00.
        assertEquals((0 until 24).map { "%02d:00".format(it) }, texts(main.view(R.id.ll_time_container)))
        assertEquals(channels(main).size, main.view<ViewGroup>(R.id.ll_programs_container).childCount)
        val kbs1 = row(main, 0).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
        assertTrue(texts(row(main, 0)).containsAll(listOf("ⓘ KBS1 아침 뉴스", "생활 정보", "KBS1 저녁 뉴스")))
        // the programme on air is lit, the time bar shows, and both rows scroll to it together
        val onAir = ContextCompat.getDrawable(main, R.drawable.item_program_sel_background)!!.constantState
        // Drawables from the same resource share a ConstantState, so comparing states finds the
        // cell that uses the on-air background; first() throws if no cell is lit.
        val lit = kbs1.first { it.background?.constantState == onAir }
        assertEquals(View.VISIBLE, main.view<View>(R.id.v_time_bar).visibility)
        showFrames(main)
        val programs = main.view<View>(R.id.scv_program)
        // The scroll is clamped to its maximum, row width minus viewport width. For example, with
        // lit.left 3000, a row of 2500 and a viewport of 1000, the expected scrollX is 1500.
        assertEquals(minOf(lit.left, row(main, 0).width - programs.width), programs.scrollX)
        assertEquals(programs.scrollX, main.view<View>(R.id.scv_time).scrollX)

        // zooming in widens every cell, blanks too, by a fifth of its width; zooming out undoes it
        fun widths() = channels(main).indices.map { r -> row(main, r).let { g -> (0 until g.childCount).map { g.getChildAt(it).layoutParams.width } } }
        val widths = widths()
        main.scheduleManager.viewBlowUp()
        // Integer division: a width of 300 becomes 360, and 301 becomes 361.
        assertEquals(widths.map { r -> r.map { it + it / 5 } }, widths())
        main.scheduleManager.viewBlowDown()
        assertEquals(widths, widths())

        // a day of the other kind (weekday or weekend), whose evening differs
        val today = LocalDate.now()
        // dayOfWeek values 6 and 7 are the weekend. Any six following days contain a day of the
        // other kind; from Wednesday (3) this picks Saturday, three days ahead.
        val day = (1L..6L).map { today.plusDays(it) }.first { (it.dayOfWeek.value > 5) != (today.dayOfWeek.value > 5) }
        pickDay(main, day)
        // The date label changes only after the new day is loaded, so the test waits for it.
        AppHost.drive { main.view<TextView>(R.id.tv_date).text.toString() == label(day) }
        assertTrue(texts(row(main, 0)).contains(if (day.dayOfWeek.value > 5) "주말 예능" else "ⓘ KBS1 9시 뉴스"))
        assertEquals(View.GONE, main.view<View>(R.id.v_time_bar).visibility)

        // the lists read again from the database hold each channel once
        val lists = listOf(main.generalLinks, main.jisangLinks, main.cableLinks, main.sportsLinks, main.kidsLinks)
        val titles = lists.map { l -> l.map { it.strTitle } }
        // Calls the private loadData by reflection and gives it 3000 ms; equal titles afterwards
        // show that reloading neither appends nor drops entries.
        MainActivity::class.java.getDeclaredMethod("loadData").apply { isAccessible = true }.invoke(main)
        AppHost.drive(3000)
        assertEquals(titles, lists.map { l -> l.map { it.strTitle } })
    }

    @Test
    fun channelListSurvivesAParcel() {
        // The first channel uses a four-argument constructor and the second a three-argument one.
        val channels = ChannelArray().apply { add(ChannelVo(11, 1, "KBS1", true)); add(ChannelVo(12, 2, "tvN")) }
        val parcel = Parcel.obtain()
        parcel.writeParcelable(channels, 0)
        // The read has to start at offset 0, where the write began.
        parcel.setDataPosition(0)
        // The check relies on ChannelArray equality after the round trip.
        assertEquals(channels, parcel.readParcelable<ChannelArray>(ChannelArray::class.java.classLoader))
        // Returns the parcel to the platform's pool.
        parcel.recycle()
    }

    @Test
    fun datePickerKeepsToTheServersRangeAndADayWithoutDataSaysSo() {
        val main = startMain()
        val today = LocalDate.now()
        // Converts picker bounds in epoch milliseconds to local dates in the system zone.
        fun day(ms: Long) = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()
        datePicker(main).apply {
            // The picker's range is six days either side of today.
            assertEquals(today.minusDays(6), day(datePicker.minDate))
            assertEquals(today.plusDays(6), day(datePicker.maxDate))
            // Closes this picker so that pickDay below opens and reads a fresh one.
            cancel()
        }
        // the server now keeps fewer days than the app offers
        overrideData("app_run.json", """{"max_day": 2}""")
        // Three days ahead lies inside the picker's six-day range but beyond the two days the
        // server now reports.
        pickDay(main, today.plusDays(3))
        assertTrue(AppHost.drive { toast() == "해당 날짜에 데이터가 없습니다." })
    }

    @Test
    fun programmeTapOpensItsDetailAndOneWithoutDetailSaysSo() {
        val main = startMain()
        val programmes = row(main, 0).let { r -> (0 until r.childCount).map { r.getChildAt(it) as TextView } }
        // Tapping the cell with the marker prefix opens ProgramInfoActivity, which next waits for.
        programmes.first { it.text.toString() == "ⓘ KBS1 아침 뉴스" }.performClick()
        val info = next<ProgramInfoActivity>()
        assertEquals("KBS1 아침 뉴스", info.view<TextView>(R.id.tv_title).text.toString())
        // The date line has the form start ~ end / channel.
        assertEquals("06:00 ~ 08:00 / KBS1", info.view<TextView>(R.id.tv_date).text.toString())
        assertEquals("밤사이 소식과 오늘의 주요 뉴스를 전합니다.", info.view<TextView>(R.id.tv_story).text.toString())
        assertEquals("앵커 김하늘, 이바다", info.view<TextView>(R.id.tv_actor).text.toString())
        // The icon loads asynchronously, so the test waits until a drawable is set.
        assertTrue(AppHost.drive { info.view<ImageView>(R.id.iv_icon).drawable != null })
        info.view<View>(R.id.tv_homepage).performClick()
        // The homepage tap starts a view intent whose URI is expected to end with the server's
        // program page.
        assertTrue(started()!!.data.toString().endsWith("/files/program.html"))

        programmes.first { it.text.toString() == "생활 정보" }.performClick()
        // A tap on a programme without detail shows a toast at once, with no screen started.
        assertEquals("데이터가 없습니다.", toast())
    }

    @Test
    fun firstRunAsksForChannelsAndChannelButtonChangesThem() {
        // Starts Main without startMain so that the defaults and saved IDs can be checked right
        // after the first choice.
        val main = AppHost.startApp { it is MainActivity } as MainActivity
        confirmOfferedChannels(main)
        val defaults = listOf("KBS1", "KBS2", "MBC", "SBS", "JTBC", "MBN", "채널A", "tvN", "SPOTV", "투니버스", "애니맥스",
            "sky 드라마", "sky 스포츠", "sky 키즈", "sky 영화")
        assertEquals(defaults, channels(main))
        // No dialog may still be showing once the first run's choice is confirmed.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // The saved preference holds 15 IDs in the same order as the default titles.
        assertEquals(listOf(201, 202, 203, 204, 301, 302, 303, 802, 1201, 1301, 1302, 2001, 2002, 2003, 2004),
            AppPreference.getJsonArrayList<Int>(main))

        main.view<View>(R.id.cl_channel).performClick()
        val select = next<SelectChannelActivity>()
        val jisang = select.view<RecyclerView>(R.id.rv_jisang)
        assertEquals(listOf("KBS1", "KBS2", "MBC", "SBS", "EBS1"), texts(jisang))
        // Child 1 (KBS2) is unselected and child 4 (EBS1) is selected.
        jisang.getChildAt(1).performClick()
        jisang.getChildAt(4).performClick()
        // Back press leaves the selection screen with the changed choice.
        select.onBackPressed()
        backTo(main, select)
        AppHost.drive { "EBS1" in channels(main) }
        // EBS1 joins after SBS, inside the terrestrial group and ahead of the remaining defaults.
        assertEquals(listOf("KBS1", "MBC", "SBS", "EBS1") + defaults.drop(4), channels(main))
    }

    @Test
    fun savedChannelsComeBackOnTheNextStartAndTheChoiceStopsAtTwenty() {
        val main = startMain()
        main.view<View>(R.id.cl_channel).performClick()
        val select = next<SelectChannelActivity>()
        // 15 defaults, then three overseas, the fourth general and the fifth terrestrial make 20:
        // the cable section's unchosen channel is refused
        for (id in listOf(R.id.cl_overseas_check, R.id.cl_general_check, R.id.cl_jisang_check, R.id.cl_cable_check))
            // Each click selects a whole section, and the last click stops at the limit.
            select.view<View>(id).performClick()
        assertEquals("최대 20개 까지 가능합니다.", toast())
        select.onBackPressed()
        backTo(main, select)
        AppHost.drive { channels(main).size == 20 }
        // The refused cable channel is not in the grid.
        assertFalse("OCN" in channels(main))

        // the next start draws the saved channels without asking
        val again = AppHost.startApp { it is MainActivity }
        AppHost.drive { channels(again).isNotEmpty() }
        assertEquals(channels(main), channels(again))
        // No SelectChannelActivity is queued by the second start.
        assertNotEquals(SelectChannelActivity::class.java.name, shadowOf(app).peekNextStartedActivity()?.component?.className)
    }

    @Test
    fun drawerOpensServerMenuSearchSettingsReviewAndKakaoShare() {
        // Makes the share target package resolvable so that the share intent is addressed to it.
        install("com.kakao.talk")
        val main = startMain()
        main.view<View>(R.id.cl_navigation).performClick()
        // Lets the drawer finish sliding before its open state is checked.
        showFrames(main)
        assertTrue(main.view<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.END))
        assertEquals(listOf("공지사항", "편성표 도움말", "라디오 듣기"), menu(main))

        // single() also asserts that the tap started exactly one screen.
        val notice = startedBy { main.view<ViewGroup>(R.id.ll_menu_container).getChildAt(0).performClick() }.single()
        assertTrue(notice.data.toString().endsWith("/files/notice.html"))
        // The server's log sits beside the override directory, named after it with .log appended;
        // the drawer tap is expected to record a hit for the notice entry's seq, 1.
        val log = File(StandInServer.overrideDir.parentFile, StandInServer.overrideDir.name + ".log")
        assertTrue(AppHost.drive { log.readText().contains("hit drawer_hit seq=1") })

        main.view<View>(R.id.cl_search).performClick()
        // Each started() call consumes one intent, so every tap is checked against its own start.
        assertEquals(SearchActivity::class.java.name, started()!!.component!!.className)
        main.view<View>(R.id.cl_setting).performClick()
        assertEquals(SettingActivity::class.java.name, started()!!.component!!.className)
        main.view<View>(R.id.cl_review).performClick()
        assertEquals(market, started()!!.data.toString())
        main.view<View>(R.id.cl_kakao).performClick()
        started()!!.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("com.kakao.talk", it.component!!.packageName)
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.obribex.tvsche"))
        }
    }

    @Test
    fun menuPutsHighestSortKeyFirstHidesInstalledOpensStoreOnceAndIsCachedForOffline() {
        // Sort keys 30, 20 and 10 order the entries notice, help, radio; the help entry's package
        // is installed below, so it is hidden.
        overrideData("menu.json", """[
            {"seq": 3, "sort_key": 10, "menu_name": "라디오 듣기", "icon_url": "{base}/img/r.png", "act": 3, "click_link": "market://details?id=com.example.radio", "package_name": "com.example.radio"},
            {"seq": 1, "sort_key": 30, "menu_name": "공지사항", "icon_url": "{base}/img/n.png", "act": 2, "click_link": "{base}/files/notice.html", "package_name": ""},
            {"seq": 2, "sort_key": 20, "menu_name": "편성표 도움말", "icon_url": "{base}/img/h.png", "act": 1, "click_link": "{base}/files/help.html", "package_name": "com.example.help"}]""")
        install("com.example.help")
        val main = startMain()
        AppHost.drive { menu(main).isNotEmpty() }
        assertEquals(listOf("공지사항", "라디오 듣기"), menu(main))
        // Index 1 of the two visible entries is the radio entry, whose tap opens its store link
        // exactly once.
        val store = startedBy { main.view<ViewGroup>(R.id.ll_menu_container).getChildAt(1).performClick() }.single()
        assertEquals("market://details?id=com.example.radio", store.data.toString())

        // With the server stopped, a new Main can show the menu only from what the earlier run
        // cached.
        StandInServer.stop()
        val offline = AppHost.start(Intent(app, MainActivity::class.java)).get()
        assertTrue(AppHost.drive { menu(offline).isNotEmpty() })
        assertEquals(listOf("공지사항", "라디오 듣기"), menu(offline))
    }

    @Test
    fun settingsShowVersionAndToggleNotice() {
        val main = startMain()
        main.view<View>(R.id.cl_setting).performClick()
        val setting = next<SettingActivity>()
        // The version label reads 1.0.
        assertEquals("현재 버전 : 1.0", setting.view<TextView>(R.id.tv_version).text.toString())
        assertEquals("알림 : ON", setting.view<TextView>(R.id.tv_notice_state).text.toString())
        setting.view<View>(R.id.tv_notice_setting).performClick()
        assertEquals("알림 : OFF", setting.view<TextView>(R.id.tv_notice_state).text.toString())
        assertEquals("알림을 껐습니다.", toast())
        // The toggle is also persisted, not only shown.
        assertFalse(AppPreference.readUseAlarm(setting))
        // the server's version is this one: nothing to update
        val update = setting.view<TextView>(R.id.tv_update)
        assertEquals("최신 버전입니다.", update.text.toString())
        // When no update is offered, tapping the label starts nothing.
        assertTrue(startedBy { update.performClick() }.isEmpty())
    }

    @Test
    fun newerServerVersionMakesSettingsOfferTheStore() {
        // The server now reports a higher version code than the app's.
        overrideData("app_run.json", """{"app_ver_code": 2, "app_ver_name": "1.1"}""")
        StandInServer.start()
        val splash = AppHost.launch().get()
        // The app's start shows an alert dialog about the new version; the negative button
        // declines it, and the splash then finishes and hands over to Main.
        AppHost.drive { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.drive { splash.isFinishing }
        val main = confirmOfferedChannels(AppHost.follow()!!.get() as MainActivity)
        main.view<View>(R.id.cl_setting).performClick()
        val update = next<SettingActivity>().view<TextView>(R.id.tv_update)
        assertEquals("새 버전으로 업데이트", update.text.toString())
        // The update label now opens the store URI.
        assertEquals(market, startedBy { update.performClick() }.single().data.toString())
    }

    @Test
    fun backClosesDrawerThenExitDialogWhoseReviewOpensStoreAndExitLeaves() {
        val main = startMain()
        val drawer = main.view<DrawerLayout>(R.id.drawerLayout)
        main.view<View>(R.id.cl_navigation).performClick()
        showFrames(main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        // The first back press closes the open drawer and shows no exit dialog.
        main.onBackPressed()
        showFrames(main)
        assertFalse(drawer.isDrawerVisible(GravityCompat.END))
        assertFalse(ShadowDialog.getLatestDialog() is ExitDialog)

        main.onBackPressed()
        // The second back press shows a dialog whose review button opens the store while Main
        // keeps running.
        assertEquals(market, startedBy { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_review).performClick() }.single().data.toString())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        (ShadowDialog.getLatestDialog() as ExitDialog).findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun reviewPromptComesAfterSevenDaysOpensStoreAndNeverAgain() {
        val main = startMain()
        // One day in milliseconds: 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        // Six days since the last prompt is too early, so back shows the exit dialog.
        AppPreference.writeLastReviewPopupTime(main, ComTime.getCurrentTime() - 6 * day)
        main.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is ExitDialog)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()

        // Seven days and one second since the last prompt is enough, so back shows the review
        // dialog.
        AppPreference.writeLastReviewPopupTime(main, ComTime.getCurrentTime() - 7 * day - 1000)
        main.onBackPressed()
        val review = ShadowDialog.getLatestDialog() as ReviewDialog
        assertEquals(market, startedBy { review.findViewById<View>(R.id.tv_review).performClick() }.single().data.toString())
        // Even a last-prompt time of 0 leads to the exit dialog once the review prompt has opened
        // the store.
        AppPreference.writeLastReviewPopupTime(main, 0)
        main.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is ExitDialog)
    }
}
