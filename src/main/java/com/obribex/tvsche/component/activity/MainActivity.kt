/*
 * Runs the main TV schedule screen: it binds views, sets the date range, loads the side menu,
 * starts schedule loading and sets up banner and interstitial ads. Schedule data arrives as JSON
 * naming a zip file. loadScheduleText downloads and unzips it, parseScheduleJson fills channels
 * and schedules, resetSchedule marks the selected channels, and renderSchedule and showSchedule
 * hand them to scheduleManager, which also places a current-time bar. Program taps fetch details
 * and open a detail screen, and the back key steps through the drawer, a review prompt and the
 * exit dialog. Coroutines started here run on job plus Dispatchers.IO, so view work must switch to
 * Main.
 */
package com.obribex.tvsche.component.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.obribex.tvsche.R
import com.obribex.tvsche.common.ComDrawer
import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.common.ComFile
import com.obribex.tvsche.common.ComJob
import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.dialog.BaseDialog
import com.obribex.tvsche.dialog.ExitDialog
import com.obribex.tvsche.dialog.OnDialogListener
import com.obribex.tvsche.dialog.ReviewDialog
import com.obribex.tvsche.dialog.WaitDialog
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.global.GlideApp
import com.obribex.tvsche.global.MyApp
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.lib.schedule.XwHorizontalScrollView
import com.obribex.tvsche.lib.schedule.XwProgramClickListener
import com.obribex.tvsche.lib.schedule.XwScheduleManager3
import com.obribex.tvsche.lib.schedule.XwScrollChangeListener
import com.obribex.tvsche.model.arr.ChannelArray
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.arr.LinkGroupArray
import com.obribex.tvsche.model.arr.ProgramArray
import com.obribex.tvsche.model.arr.ScheduleArray
import com.obribex.tvsche.model.arr.XwAdsArray
import com.obribex.tvsche.model.dataVo.ChannelVo
import com.obribex.tvsche.model.dataVo.MenuVo
import com.obribex.tvsche.model.dataVo.ProgramInfoVo
import com.obribex.tvsche.model.dataVo.ProgramVo
import com.obribex.tvsche.model.dataVo.ScheduleVo
import com.obribex.tvsche.preference.AdPreference
import com.obribex.tvsche.preference.AppPreference
import com.obribex.tvsche.retrofit.NetRetrofit
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.lorratix.adfactory.AdFactory
import com.lorratix.adfactory.Ads
import com.lorratix.adfactory.PopUpOption
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Calendar
import java.util.zip.ZipInputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements CoroutineScope itself, so launch and async calls here without an explicit scope use
 * the coroutineContext defined below.
 */
class MainActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Parent of the coroutines started through coroutineContext. It is created in onCreate before
     * loadData launches anything and is cancelled in onDestroy.
     */
    private lateinit var job: Job

    /**
     * Stays null until loadMenu gets a response or finds a cached list. buildMenu does nothing
     * while it is null.
     */
    private var menus: MutableList<MenuVo>? = null
    /**
     * Set once an error alert is shown and never cleared, so openErrorDlg shows at most one alert
     * per activity instance.
     */
    private var alertShown: Boolean = false

    private lateinit var drawer: DrawerLayout
    private lateinit var menuContainer: LinearLayout
    private lateinit var navigationButton: ConstraintLayout
    private lateinit var searchButton: ConstraintLayout
    private lateinit var settingButton: ConstraintLayout
    private lateinit var reviewButton: ConstraintLayout
    private lateinit var kakaoButton: ConstraintLayout
    private lateinit var channelButton: ConstraintLayout
    internal lateinit var dateView: TextView
    private lateinit var dateButton: ConstraintLayout
    private lateinit var timeScroll: XwHorizontalScrollView
    private lateinit var programScroll: XwHorizontalScrollView
    private lateinit var bannerContainer: LinearLayout
    internal lateinit var timeContainer: LinearLayout
    private lateinit var channelContainer: LinearLayout
    private lateinit var programsContainer: LinearLayout
    private lateinit var timeBar: View
    private lateinit var liveTvButton: FloatingActionButton

    private var ads: Ads? = null
    /**
     * These link lists are passed by reference to SearchActivity, which gets the five category
     * lists, and to LiveListActivity, which also gets links.
     */
    internal val links = LinkArray()
    internal val generalLinks = LinkArray()
    internal val jisangLinks = LinkArray()
    internal val cableLinks = LinkArray()
    internal val sportsLinks = LinkArray()
    internal val kidsLinks = LinkArray()
    internal val groups = LinkGroupArray()
    internal val adsList = XwAdsArray()

    private var reviewDialog: ReviewDialog? = null
    private var exitDialog: ExitDialog? = null

    internal val exceptionHandler: CoroutineExceptionHandler = MainActivityExceptionHandler(CoroutineExceptionHandler.Key, this)
    /**
     * Combines job with Dispatchers.IO, so code launched here runs off the main thread. It must
     * switch to Dispatchers.Main before touching views, as onActivityResult does.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Channel ids that resetSchedule selects when the user has never saved a channel choice.
     */
    private val defaultChannelIds = arrayListOf(
        201, 202, 203, 204, 301, 302, 303, 802, 1201, 1301, 1302, 2001, 2002, 2003, 2004
    )
    private val channels = ChannelArray()
    /**
     * Holds one entry per channel in ch_list order. It is rebuilt by parseScheduleJson, or by
     * MyApp.getScheduleList after channel selection.
     */
    val schedules = ScheduleArray()

    internal val waitDialog: WaitDialog by lazy { WaitDialog(this) }

    /**
     * The lazy creation matters because timeBar is only bound in viewBind. Touching
     * scheduleManager before views are bound would read an uninitialized lateinit and throw.
     */
    internal val scheduleManager: XwScheduleManager3 by lazy { XwScheduleManager3(this, TIME_WIDTH, programClickListener, timeBar) }

    /**
     * True while no synchronized scroll is in progress; see scrollListener.
     */
    private var scrollSyncing: Boolean = true

    /**
     * todayCalendar and currentDateCalendar both start at today, and currentDateCalendar then
     * follows the date picked in openDatePicker. minDateCalendar and maxDateCalendar bound that
     * picker and are set in initDates.
     */
    internal val todayCalendar: Calendar = Calendar.getInstance()
    internal val currentDateCalendar: Calendar = Calendar.getInstance()
    private val minDateCalendar: Calendar = Calendar.getInstance()
    private val maxDateCalendar: Calendar = Calendar.getInstance()

    internal val myToast: MyToast by lazy { MyToast(this) }

    /**
     * Both outcomes dismiss the wait dialog that initAds shows before it loads the banner.
     */
    private val bannerListener = object : BannerAdsListener {
        override fun onBannerFailToLoad(errorMessage: String) {
            waitDialog.dismiss()
        }

        override fun onBannerLoaded() {
            waitDialog.dismiss()
        }
    }

    private val interstitialListener = object : InterstitialAdsListener {
        override fun onInterstitialCauly() {}

        // Records the close time so showPopupAd can enforce its interval, then opens the live list
        // the ad was shown in front of.
        override fun onInterstitialClose() {
            AdPreference.writeLastPopupTime(this@MainActivity, ComTime.getCurrentTime())
            openLiveTvList()
        }

        override fun onInterstitialFailToLoad(errorMessage: String) {

        }

        override fun onInterstitialLoaded() {

        }

        override fun onInterstitialOpend() {

        }
    }

    private val programClickListener = object : XwProgramClickListener {
        override fun onProgramClick(pid: Int, channel: String) {
            // A pid of 0 marks a slot without program data, so only a toast is shown.
            if (pid == 0) {
                myToast.show("데이터가 없습니다.")
                return
            }
            openProgramInfo(pid, channel)
        }
    }

    /**
     * Shows the wait dialog and fetches details by pid. On success it opens ProgramInfoActivity
     * with the cleaned response. A transport failure or an empty body opens the blocking error
     * alert, which ends the activity, while a nonzero res_code only shows a toast.
     */
    private fun openProgramInfo(pid: Int, channel: String) {
        if (pid == 0) {
            return
        }
        waitDialog.show()
        NetRetrofit.getProgramInfo(this, pid, object : Callback<ProgramInfoVo> {
            override fun onFailure(call: Call<ProgramInfoVo>, t: Throwable) {
                waitDialog.allDismiss()
                openErrorDlg(resources.getString(R.string.dlg_msg_network_error))
            }

            override fun onResponse(call: Call<ProgramInfoVo>, response: Response<ProgramInfoVo>) {
                val res = response.body()
                if (res == null) {
                    waitDialog.allDismiss()
                    openErrorDlg(resources.getString(R.string.dlg_msg_network_error))
                    return
                }
                // decodeProgramInfo changes res in place, so ProgramInfoActivity receives the
                // cleaned strings.
                if (decodeProgramInfo(res) == true) {
                    ProgramInfoActivity.openProgramInfo(this@MainActivity, res, channel)
                    waitDialog.allDismiss()
                }
                else {
                    myToast.show(R.string.dlg_msg_server_error)
                    waitDialog.allDismiss()
                }
            }
        })
    }

    /**
     * Returns false without touching res when res_code is nonzero. Otherwise it strips CR-LF pairs
     * from each text field and returns true. Any exception is printed and also yields false.
     */
    private fun decodeProgramInfo(res: ProgramInfoVo): Boolean {
        try {
            if (res.res_code != 0) {
                return false
            }
            res.res_msg = stripLineBreaks(res.res_msg)
            res.pname = stripLineBreaks(res.pname)
            res.image_url = stripLineBreaks(res.image_url)
            res.home_url = stripLineBreaks(res.home_url)
            res.time = stripLineBreaks(res.time)
            res.actor = stripLineBreaks(res.actor)
            res.productor = stripLineBreaks(res.productor)
            res.sdate = stripLineBreaks(res.sdate)
            res.desc = stripLineBreaks(res.desc)
            return true
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The date picker passes text formatted as yyyyMMdd. The saved update key is sent with it, or
     * an empty string if none is stored, and RetroScheduleListCallback handles the reply.
     */
    internal suspend fun requestScheduleList(text: String) {
        NetRetrofit.getScheduleList(this, text, AppPreference.readScheduleUpdateKey(this) ?: "", RetroScheduleListCallback(this))
    }

    /**
     * Expects an object holding ch_list, an array of channel objects, and sc_list, an array of
     * program arrays where the i-th array belongs to the i-th channel. channels and schedules are
     * cleared before filling, so a failure partway leaves them partly filled. Any exception makes
     * it return false.
     */
    internal fun parseScheduleJson(text: String): Boolean {
        try {
            val jChannels: JSONArray
            val jSchedules: JSONArray
            JSONObject(text).apply {
                jChannels = getJSONArray("ch_list")
                channels.clear()
                jChannels.let {
                    for (i in 0 until it.length()) {
                        val chJson = it.getJSONObject(i)
                        val channelVo = ChannelVo().apply {
                            this.ch_id = chJson.getInt("id")
                            this.type = chJson.getInt("tp")
                            this.ch_title = chJson.getString("nm")
                        }
                        channels.add(channelVo)
                    }
                }
                jSchedules = getJSONArray("sc_list")
                schedules.clear()
                jSchedules.let {
                    for (i in 0 until it.length()) {
                        val jPrograms = it.getJSONArray(i)
                        val programArr = ProgramArray().apply {
                            clear()
                        }
                        jPrograms.let {
                            for (idx in 0 until jPrograms.length()) {
                                val programJson = jPrograms.getJSONObject(idx)
                                val programVo = ProgramVo().apply {
                                    this.pid = programJson.getInt("pid")
                                    this.cid = programJson.getInt("cid")
                                    this.title = programJson.getString("nm")
                                    this.date = programJson.getString("dt")
                                    this.hour = programJson.getInt("h")
                                    this.minute = programJson.getInt("m")
                                    this.runTime = programJson.getInt("rt")
                                    // Times are minutes from midnight. For example, h 21, m 30 and
                                    // rt 60 give a startTime of 1290 and an endTime of 1350.
                                    // endTime exceeds 1440 when a program runs past midnight.
                                    this.startTime = this.hour * 60 + this.minute
                                    this.endTime = this.startTime + this.runTime
                                }
                                programArr.add(programVo)
                            }
                        }
                        val schedule = ScheduleVo().apply {
                            // Pairs by position with ch_list. If ch_list is shorter than sc_list,
                            // the lookup throws here and the whole parse returns false.
                            this.cid = channels[i].ch_id
                            this.cTitle = channels[i].ch_title
                            this.cType = channels[i].type
                            this.programArr = programArr
                        }
                        schedules.add(schedule)
                    }
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Reads res_code, list_url and update_key from the reply. A nonzero code or an empty URL
     * returns an empty string, as does any parse, download or unzip failure. The update key is
     * saved before the download starts, so it is kept even if the download fails. Only the first
     * zip entry is read, decoded as UTF-8 in chunks of 1024 chars.
     */
    internal suspend fun loadScheduleText(json: String): String {
        var key: String?
        var code = -1
        var url = ""
        try {
            val jsonRoot = JSONObject(json)
            code = jsonRoot.getInt("res_code")
            url = jsonRoot.getString("list_url")
            if (code != 0 || url.isEmpty()) {
                return ""
            }
            key = jsonRoot.getString("update_key")
            AppPreference.writeScheduleUpdateKey(this, key)
        }
        catch (e: Exception) {
            return ""
        }
        val filePath = ComFile.getTempFilePath(this, "schelist")
        // Removes any file left at the same temp path by an earlier run before downloading again.
        ComFile.deleteFile(filePath)
        if (download(url, filePath) != true) {
            return ""
        }
        var html = ""
        try {
            val fis = FileInputStream(filePath)
            val zis = ZipInputStream(fis)
            val sb = StringBuffer()
            val buffer = CharArray(1024)
            // An archive with no entries yields an empty result.
            if (zis.nextEntry == null) {
                return ""
            }
            val reader = BufferedReader(InputStreamReader(zis, "utf-8"))
            while (true) {
                val len = reader.read(buffer)
                if (len <= 0) {
                    break
                }
                sb.append(buffer, 0, len)
            }
            reader.close()
            html = sb.toString()
        }
        catch (e: Exception) {
            return ""
        }
        ComFile.deleteFile(filePath)
        return html
    }

    private suspend fun download(url: String, path: String): Boolean {
        val downloadFile = CoroutineScope(coroutineContext).async(
            Dispatchers.IO
        ){
            // The download runs on IO and this suspends until MainActivityScheduleDownload reports success or
            // failure.
            MainActivityScheduleDownload(url, path).run
        }
        return downloadFile.await()
    }

    /**
     * The pattern matches a CR followed by an LF, so only that pair is removed. For example, 'a',
     * CR, LF, 'b' becomes "ab", while a lone LF stays.
     */
    private fun stripLineBreaks(value: String): String {
        return value.replace("\\r\\n".toRegex(), "")
    }

    /**
     * Without a saved choice, this selects the schedules whose cid is in defaultChannelIds. With a
     * saved choice, it selects those whose cid is in the saved id list. It only ever sets
     * bSelected to true and never clears it.
     */
    internal fun resetSchedule() {
        val check = AppPreference.readScheduleChannelcheck(this)
        if (!check) {
            schedules.forEachIndexed { idx, schedule ->
                defaultChannelIds.forEach {
                    if (schedule.cid == it) {
                        schedules[idx].bSelected = true
                    }
                }
            }
        }
        else {
            val channelIds = AppPreference.getJsonArrayList<Int>(this)!!
            schedules.forEachIndexed { _, schedule ->
                channelIds.forEach {
                    if(schedule.cid == it.toInt()) schedule.bSelected = true
                }
            }
        }
    }

    /**
     * Passes the schedules and MAX_COUNT to scheduleManager together with the time, channel and
     * program containers.
     */
    internal fun renderSchedule(schedules: ScheduleArray) {
        scheduleManager.timeDataCreate(timeContainer)
        scheduleManager.channelDataCreate(schedules, channelContainer, programsContainer, MAX_COUNT)
    }

    /**
     * Builds the views and marks the current selection. It places the time bar at minutes since
     * midnight, so 14:05 gives 845, then gives focus to programScroll. bUpdate is forwarded
     * unchanged to setCurrentSelect and currentTimeBarSet.
     */
    internal fun showSchedule(bUpdate: Boolean) {
        scheduleManager.timeViewCreate(timeContainer)
        scheduleManager.channelViewCreate(channelContainer, programsContainer)
        scheduleManager.setCurrentSelect(bUpdate)
        scheduleManager.currentTimeBarSet(ComTime.getLocalHour().toInt() * 60 + ComTime.getLocalMinute().toInt(), bUpdate)
        scheduleManager.setFocus(programScroll)
    }

    // Keeps the time header and the program grid scrolled together.
    private val scrollListener = object : XwScrollChangeListener {
        override fun scrollChange(
            xwHorizontalScrollView: XwHorizontalScrollView,
            x: Int,
            y: Int,
            oldX: Int,
            oldY: Int
        ) {
            // The flag is cleared before scrollTo, so the callback that the other view fires in
            // turn returns early. This stops the two views from bouncing scroll events back and
            // forth endlessly.
            if (scrollSyncing) {
                scrollSyncing = false

                if (xwHorizontalScrollView == timeScroll) {
                    programScroll.scrollTo(x, y)
                    programScroll.onOverScrolled(x, y, true, true)
                } else if (xwHorizontalScrollView == programScroll) {
                    timeScroll.scrollTo(x, y)
                    timeScroll.onOverScrolled(x, y, true, true)
                }

                scrollSyncing = true
            }
        }
    }

    // 메뉴를 그려줌.
    private fun buildMenu() {
        // Skips each menu whose package_name checkInstallPackage reports as installed. Views are
        // appended without clearing menuContainer, so each call adds its items again.
        menus?.forEach {
            if (!ComDrawer.checkInstallPackage(this, it.package_name)) {
                val menuView = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_menu, menuContainer, false) as ViewGroup
                GlideApp.with(this)
                    .load(
                        Uri.parse(
                            ComEncrypt.decodeText(it.icon_url)
                        )
                    )
                    .into(menuView.findViewById<ImageView>(R.id.iv_icon))
                menuView.findViewById<TextView>(R.id.tv_title).text = it.menu_name
                menuView.setOnClickListener(MainActivityMenuClickListener(it, this))
                menuContainer.addView(menuView)
            }
        }
    }

    /**
     * Does nothing when the stored type is ADTYPE_NOAD. Otherwise it shows the wait dialog, which
     * bannerListener dismisses, and starts loading both the banner and an auto-loading
     * interstitial.
     */
    private fun initAds() {
        val adsType = AdPreference.readNewAdsType(this)
        val id = AdPreference.readNewAdsAppId(this)

        val mainBanner = AdPreference.readNewAdsMainBanner(this)
        val popup = AdPreference.readNewAdsSubPopup(this)

        if (adsType != AdFactory.ADTYPE_NOAD) {
            ads = AdFactory.getAds(adsType, this, id)
            waitDialog.show()
            ads?.loadBanner(bannerContainer, mainBanner, bannerListener)
            ads?.loadInterstitial(popup, PopUpOption.OPTION_AUTO_LOAD, interstitialListener)
        }
    }

    /**
     * schedule_range is the stored range minus one, so a range of 7 allows 6 days on either side
     * of today. Calendar is lenient by default, so a day below 1 or past the month end rolls into
     * the adjacent month: day 3 minus 6 gives day -3, which lands in the previous month. The time
     * of day stays at the moment of creation.
     */
    private fun initDates() {
        val schedule_range = AppPreference.readScheduleRange(this)-1
        currentDateCalendar[ComTime.getLocalYear().toInt(), ComTime.getLocalMonth().toInt() - 1] =
            ComTime.getLocalDay().toInt()
        todayCalendar[ComTime.getLocalYear().toInt(), ComTime.getLocalMonth().toInt() - 1] =
            ComTime.getLocalDay().toInt()
        minDateCalendar[ComTime.getLocalYear().toInt(), ComTime.getLocalMonth().toInt() - 1] =
            ComTime.getLocalDay().toInt() - schedule_range
        maxDateCalendar[ComTime.getLocalYear().toInt(), ComTime.getLocalMonth().toInt() - 1] =
            ComTime.getLocalDay().toInt() + schedule_range
        dateView.text = ComTime.getCurrentDate(currentDateCalendar.time)
    }

    /**
     * Runs MainActivityLoadData.load on the activity scope, which means on Dispatchers.IO under
     * job.
     */
    private fun loadData() = launch(coroutineContext) {
        MainActivityLoadData(this@MainActivity).run { load() }
    }

    /**
     * On a network failure it falls back to the menu JSON cached by an earlier success. On success
     * it caches the raw list before sorting it. Each path dismisses the wait dialog shown here.
     */
    private fun loadMenu() {
        waitDialog.show()
        NetRetrofit.getMenuList(this, object : Callback<List<MenuVo>> {
            override fun onFailure(call: Call<List<MenuVo>>, t: Throwable) {
                val str = AppPreference.readMenuList(this@MainActivity) ?: ""
                if (str.isNotEmpty()) {
                    menus = Gson().fromJson(str, Array<MenuVo>::class.java)
                        .sortedWith(MenuSortFailureComparator).toMutableList()
                    buildMenu()
                }
                waitDialog.dismiss()
            }

            override fun onResponse(call: Call<List<MenuVo>>, response: Response<List<MenuVo>>) {
                val res = response.body()
                if (res != null) {
                    AppPreference.writeMenuList(this@MainActivity, Gson().toJson(res))
                    menus = res.sortedWith(MenuSortResponseComparator).toMutableList()
                    menus?.let {
                        buildMenu()
                        waitDialog.dismiss()
                    }
                }
                else {
                    waitDialog.dismiss()
                }
            }
        })
    }

    /**
     * Must run before anything touches the lateinit views; onCreate calls it right after
     * setContentView.
     */
    private fun viewBind() {
        drawer = findViewById(R.id.drawerLayout)
        menuContainer = findViewById(R.id.ll_menu_container)
        navigationButton = findViewById(R.id.cl_navigation)
        searchButton = findViewById(R.id.cl_search)
        settingButton = findViewById(R.id.cl_setting)
        reviewButton = findViewById(R.id.cl_review)
        kakaoButton = findViewById(R.id.cl_kakao)
        channelButton = findViewById(R.id.cl_channel)
        dateView = findViewById(R.id.tv_date)
        dateButton = findViewById(R.id.cl_date)
        timeScroll = findViewById(R.id.scv_time)
        programScroll = findViewById(R.id.scv_program)
        bannerContainer = findViewById(R.id.ll_banner_container)
        timeContainer = findViewById(R.id.ll_time_container)
        channelContainer = findViewById(R.id.ll_channel_container)
        programsContainer = findViewById(R.id.ll_programs_container)
        timeBar = findViewById(R.id.v_time_bar)
        liveTvButton = findViewById(R.id.fab_tv)
    }

    /**
     * Both scroll views share scrollListener, so scrolling either one drives the other.
     */
    private fun bindClickListeners() {
        navigationButton.setOnClickListener { openDrawer() }
        searchButton.setOnClickListener {
            SearchActivity.openSearch(this@MainActivity, generalLinks, jisangLinks, cableLinks, sportsLinks, kidsLinks)
        }
        settingButton.setOnClickListener {
            SettingActivity.openSetting(this@MainActivity)
        }
        reviewButton.setOnClickListener {
            openMarketPage()
        }
        channelButton.setOnClickListener {
            openChannelSelect()
        }
        kakaoButton.setOnClickListener {
            shareToKakao()
        }
        dateButton.setOnClickListener {
            openDatePicker()
        }
        timeScroll.setScrollChangeListener(scrollListener)
        programScroll.setScrollChangeListener(scrollListener)

        // The live TV button may go through an interstitial first; see showPopupAd.
        liveTvButton.setOnClickListener {
            showPopupAd()
        }
    }

    /**
     * The date callback runs inside launch on the IO scope, so requestScheduleList is sent off the
     * main thread. The month arrives zero-based, so month 8 and day 5 format as 09 and 05.
     */
    private fun openDatePicker() {
        val picker = DatePickerDialog(
            this, R.style.my_dialog_theme,
            { _, year, month, day ->
                launch(coroutineContext) {
                    currentDateCalendar[year, month] = day
                    val date = String.format("%04d%02d%02d", year, month + 1, day)
                    requestScheduleList(date)
                }
            },
            currentDateCalendar[Calendar.YEAR],
            currentDateCalendar[Calendar.MONTH],
            currentDateCalendar[Calendar.DATE]
        )
        // The selectable range runs from minDateCalendar to maxDateCalendar as set by initDates.
        // timeInMillis and time.time give the same value.
        picker.datePicker.maxDate = maxDateCalendar.timeInMillis
        picker.datePicker.minDate = minDateCalendar.time.time
        picker.show()
        // The colors are set after show because AlertDialog.getButton returns the buttons only
        // once the dialog has been created.
        picker.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(this, R.color.secondary_searched))
        picker.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(this, R.color.secondary_searched))
    }

    /**
     * Needs loaded schedules. The user's choice comes back through onActivityResult with
     * SelectChannelActivity.REQUEST_CODE.
     */
    internal fun openChannelSelect() {
        if (schedules.isEmpty()) {
            myToast.show("해당 날짜에 데이터가 없습니다.")
            return
        }
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END)
        }
        SelectChannelActivity.openSelectChannel(this, schedules, MAX_COUNT)
    }

    private fun openDrawer() {
        if (!drawer.isDrawerOpen(Gravity.END)) {
            drawer.openDrawer(Gravity.END)
        }
    }

    /**
     * exitDialog is created in onCreate and replaced after each result that does not exit. An OK
     * result finishes the activity. A review result opens the store page before a fresh dialog is
     * made for the next back press.
     */
    private fun showExitDialog() {
        val listener = object : OnDialogListener {
            override fun onDialogResult(dlg: BaseDialog, nRes: Int, nParam: Int) {
                dismissExitDialog()
                if (nRes == BaseDialog.RES_OK) {
                    finish()
                    return
                }
                if (nRes == BaseDialog.RES_REVIEW) {
                    openMarketPage()
                }
                exitDialog = ExitDialog(this@MainActivity)
            }
        }
        exitDialog?.setOnDialogResult(listener)
        exitDialog?.showDialog()
    }

    private fun shareToKakao() {
        ComDrawer.sendToKakaoTalk(this)
    }

    /**
     * Does nothing without a network. The ad is skipped and the list opens directly when interval
     * is 0, or when less than interval has passed since the last close. For example, with interval
     * 600, last time 1000 and now 1300, term is 300 and the list opens at once. When an ad shows,
     * interstitialListener opens the list on close; if showInterstitial returns false or ads is
     * null, the list opens here.
     */
    private fun showPopupAd() {

        if (!ComEtc.checkNetWork(this)) {
            return
        }
        val interval = AdPreference.readPopupAdInterval(this)
        val last_time = AdPreference.readLastPopupTime(this)
        val term = ComTime.getCurrentTime() - last_time

        if (interval == 0 || term < interval) {
            openLiveTvList()
            return
        }

        if (AdPreference.readNewAdsType(this) == AdFactory.ADTYPE_NOAD) {
            openLiveTvList()
        }
        else {
            ads?.apply {
                if (!showInterstitial()) {
                    openLiveTvList()
                }
            } ?: run {
                openLiveTvList()
            }
        }
    }

    private fun openLiveTvList() {
        LiveListActivity.openTvListActivity(
            this,
            links,
            generalLinks,
            jisangLinks,
            cableLinks,
            sportsLinks,
            kidsLinks
        )
    }

    private fun openMarketPage() {
        // Builds a store details URI from AppConfig.PACKAGE_NAME and hands it to ComDrawer.
        ComDrawer.openMarketUrl(this, String.format("market://details?id=%s", AppConfig.PACKAGE_NAME))
    }

    /**
     * Replaces any open review dialog and records when it was shown. onBackPressed compares that
     * time with RECOMMAND_ITV before prompting again.
     */
    private fun showReviewDialog() {
        dismissReviewDialog()
        reviewDialog = ReviewDialog(this)
        reviewDialog?.setOnDialogResult(object : OnDialogListener {
            override fun onDialogResult(dlg: BaseDialog, nRes: Int, nParam: Int) {
                dismissReviewDialog()
                if (nRes == BaseDialog.RES_OK) {
                    finish()
                    return
                }
                // Result 2 opens the store page and records the click so readReviewClicked blocks
                // further prompts; result 0 leaves the app.
                if (nRes == BaseDialog.RES_REVIEW) {
                    AppPreference.writeReviewClicked(this@MainActivity, true)
                    openMarketPage()
                }
            }
        })
        reviewDialog?.show()
        AppPreference.writeLastReviewPopupTime(this, ComTime.getCurrentTime())
    }

    /**
     * Clears the field whether or not dismissal throws, so the next showReviewDialog starts from
     * null.
     */
    private fun dismissReviewDialog() {
        if (reviewDialog != null) {
            try {
                reviewDialog!!.dialogDisMiss()
            }
            catch (ex: Exception) {
                reviewDialog = null
                return
            }
            reviewDialog = null
        }
    }

    private fun dismissExitDialog() {
        if (exitDialog != null) {
            try {
                exitDialog?.onDestroy()
                exitDialog = null
            }
            catch (ex: Exception) {
            }
        }
    }

    /**
     * Only successful results from the channel selection screen are handled. The schedules are
     * refilled from MyApp rather than fetched from the server again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == SelectChannelActivity.REQUEST_CODE) {
            waitDialog.show()
            schedules.clear()
            (application as MyApp).getScheduleList(schedules)
            // renderSchedule and refreshDateView build views, so they run on Main even though this
            // scope defaults to IO.
            CoroutineScope(coroutineContext).launch {
                withContext(Dispatchers.Main) {
                    renderSchedule(schedules)
                    refreshDateView()
                }
            }
            return
        }
    }

    /**
     * Closes an open drawer first. Otherwise it prompts for a review when prompts are enabled, no
     * review was clicked yet and the interval since the last prompt has expired. In all other
     * cases it shows the exit dialog.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END)
            return
        }
        if (AppPreference.readEnableReviewPopup(this)) {
            if (!AppPreference.readReviewClicked(this) && ComTime.isExpired(
                    this, AppPreference.readLastReviewPopupTime(this), AppConfig.RECOMMAND_ITV.toLong())) {
                showReviewDialog()
                return
            }
        }
        showExitDialog()
    }

    /**
     * Order matters here. job is created before loadData launches into coroutineContext, and views
     * are bound before updateLiveTvButton, bindClickListeners, initDates and initAds use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ComJob.checkJobSchedule(this)
        job = Job()
        exitDialog = ExitDialog(this)
        viewBind()
        updateLiveTvButton()
        bindClickListeners()
        initDates()
        loadMenu()
        loadData()
        initAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        ads?.onDestroy()
        // Cancelling job cancels the coroutines still running under coroutineContext, including
        // pending schedule downloads.
        job.cancel()
        var s = ArrayList<Int>()
        for (i in 0 until schedules.size) {
            if (true == schedules[i].bSelected) {
                s.add(schedules[i].cid)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        ads?.onPause()
    }

    override fun onResume() {
        super.onResume()
        ads?.onResume()
    }

    /**
     * The button is hidden unless the stored preference enables it. It is only read during
     * onCreate.
     */
    private fun updateLiveTvButton() {
        liveTvButton.visibility = if (!AppPreference.readLiveTvVisible(this)) View.GONE else View.VISIBLE
    }

    /**
     * Shows at most one non-cancelable alert whose only button closes the activity. Nothing is
     * shown when the activity is already finishing.
     */
    internal fun openErrorDlg(msg: String) {
        if (isFinishing) {
            return
        }
        if (alertShown) {
            return
        }
        AlertDialog.Builder(this).apply {
            setMessage(msg)
            setPositiveButton(R.string.dlg_btn_exit) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            setCancelable(false)
        }.create().show()
        alertShown = true
    }

    /**
     * TIME_WIDTH is passed to scheduleManager. MAX_COUNT is passed to channelDataCreate and to
     * SelectChannelActivity.
     */
    companion object {
        const val TIME_WIDTH = 120
        const val MAX_COUNT = 20
        /**
         * Starts MainActivity from another activity, then applies the popup transition through
         * ComEtc.
         */
        fun openMain(act: Activity) {
            act.startActivity(
                Intent(act, MainActivity::class.java)
            )
            ComEtc.openPopupAnimation(act)
        }
    }
}
