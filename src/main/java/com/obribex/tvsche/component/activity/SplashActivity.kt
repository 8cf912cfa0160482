/*
 * Runs the app's start screen: it stores an advertising id, asks the server for run settings, and
 * saves them to preferences. It then loads a promotion ad list, a start popup interstitial and the
 * content list, and opens MainActivity once all of them are ready. Network and ad callbacks set
 * shared flags (appRun, listLoaded, xwAdsLoaded, popupAdFailed, popupAdClosed, mainOpened).
 * MoveHandler keeps re-posting tryOpenMainActivity on the main looper until those flags allow the
 * move. Version checks can send the user instead to UpdateActivity, a market URL, or an in-app
 * package download run by UpdateTask. Failed requests, a non-zero server result code and
 * exceptions in coroutines end in one non-cancelable error dialog that closes the activity.
 */
package com.obribex.tvsche.component.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.obribex.tvsche.R
import com.obribex.tvsche.common.ComApp
import com.obribex.tvsche.common.ComDrawer
import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.common.ComFile
import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.dao.DaoGroup
import com.obribex.tvsche.dao.DaoLink
import com.obribex.tvsche.dao.DaoSpc
import com.obribex.tvsche.dao.DaoXwAds
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.arr.LinkGroupArray
import com.obribex.tvsche.model.arr.LinkSpcArray
import com.obribex.tvsche.model.arr.XwAdsArray
import com.obribex.tvsche.model.dataVo.LinkGroupVo
import com.obribex.tvsche.model.dataVo.LinkSpcVo
import com.obribex.tvsche.model.dataVo.LinkVo
import com.obribex.tvsche.model.netVo.AppRunVo
import com.obribex.tvsche.model.netVo.NetResXwAds
import com.obribex.tvsche.preference.AdPreference
import com.obribex.tvsche.preference.AppPreference
import com.obribex.tvsche.retrofit.NetRetrofit
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.lorratix.adfactory.AdFactory
import com.lorratix.adfactory.Ads
import com.lorratix.adfactory.PopUpOption
import com.lorratix.adfactory.listener.InterstitialAdsListener
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.zip.ZipInputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own CoroutineScope, so every coroutine started with launch, or with
 * CoroutineScope(coroutineContext), belongs to the activity's Job and is cancelled in onDestroy.
 */
class SplashActivity: AppCompatActivity(), CoroutineScope {

    companion object {
        private val tag = SplashActivity::class.java.simpleName
        fun getTAG(): String
        {
            return tag
        }

        const val PENDING_EXTRA = "pending_extra"
        const val MOVE_HOME_DELAY = 2000L

    }

    /**
     * Created in onCreate before any coroutine starts; coroutineContext reads it, so touching the
     * scope earlier would throw an uninitialized-property error.
     */
    private lateinit var job: Job
    /**
     * The three arrays are filled only by parseListJson, which clears them first and then passes
     * them to the Dao reset calls.
     */
    private val linkArray = LinkArray()
    private val linkGroupArray = LinkGroupArray()
    private val linkSpcArray = LinkSpcArray()

    /**
     * Lazy so the handler is built on first use from an activity that already exists; it holds the
     * activity only through a WeakReference.
     */
    private val moveHandler: MoveHandler by lazy { MoveHandler(this) }
    private val myToast: MyToast by lazy { MyToast(this) }

    /**
     * Lets showErrorDialog show at most one dialog, even when several callbacks fail one after
     * another.
     */
    private var dialogShown = false
    private var isRestart = false

    /**
     * Set by both outcomes of loadXwAds, or directly when the server sends no ad key, so a failed
     * ad request never blocks navigation.
     */
    private var xwAdsLoaded = false
    /**
     * Set once the list coroutine has finished downloading, whether or not the list changed; it is
     * one of the gates checked in tryOpenMainActivity.
     */
    internal var listLoaded = false
    /**
     * Set by loadListJson only when the server reports a new list and gives its URL; only then
     * does loadTubeList parse and store the list.
     */
    internal var listUpdate = false

    /**
     * Stays null when the start popup type is ADTYPE_NOAD, or when applyAppRun returns early;
     * tryOpenMainActivity treats null as "no popup to wait for".
     */
    private var ads: Ads? = null
    /**
     * Either flag releases the wait for the start popup: failed is set on load failure or when ads
     * are off, closed is set when the popup is dismissed.
     */
    private var popupAdFailed = false
    private var popupAdClosed = false

    /**
     * Guards against opening MainActivity twice; after moveToMain it keeps tryOpenMainActivity on
     * its retry branch.
     */
    private var mainOpened = false
    /**
     * Set only after applyAppRun has stored the server settings and passed the version checks, or
     * when the user cancels the new-version popup.
     */
    private var appRun = false

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Startup order: set the layout, create the Job, run first-run defaults, initialise Firebase
     * and ComEtc, then start the server run request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        job = Job()

        // Keeps the display on while the splash waits for network work.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initFirstRun()

        FirebaseApp.initializeApp(this)
        ComEtc.initApp(this)

        // In the shown code isRestart keeps its initial false value, so the coroutine branch runs;
        // it awaits fetchGoogleAdId before requestAppRun starts.
        if (isRestart) {
            requestAppRun()
        } else {
            // exceptionHandler turns any uncaught exception from the id lookup or the request into
            // the network-error dialog.
            launch(exceptionHandler) {
                fetchGoogleAdId()
                requestAppRun()
            }
        }
    }

    /**
     * Forwards destruction to the ad object, clears all pending MoveHandler messages so the retry
     * loop stops, and cancels every coroutine still running in this scope.
     */
    override fun onDestroy() {
        super.onDestroy()
        ads?.onDestroy()
        moveHandler.onDestroy()
        job.cancel()
    }

    /**
     * The pause and resume overrides forward lifecycle events to the ad object when one was
     * created.
     */
    override fun onPause() {
        super.onPause()
        ads?.onPause()
    }

    override fun onResume() {
        super.onResume()
        ads?.onResume()
    }

    //////////////////////////////////////////////////////////////////////////

    fun tryOpenMainActivity() {
        // Waits until the app-run settings, the content list and the promotion ads are ready, and
        // until the screen has not already moved on. Otherwise it re-posts itself with zero delay,
        // which polls on the main looper until the flags change.
        if (mainOpened || !listLoaded || !appRun || !xwAdsLoaded) {
            moveHandler.moveMainDelay(0)
            return
        }

        // Example: with ads == null (ads off, or the new-version popup was cancelled), the
        // activity moves on as soon as the three gates above pass. With a loaded popup, it keeps
        // polling until the popup fails or closes.
        if (ads == null || popupAdFailed || popupAdClosed) {
            moveToMain()
        } else {
            moveHandler.moveMainDelay(0)
        }
    }

    /**
     * Polls every 500 ms until the app-run settings and the list are ready, then calls
     * openRadioActivity.
     */
    fun tryOpenRadioActivity() {
        if (!appRun || !listLoaded) {
            moveHandler.moveRadioDelay(500)
        } else {
            openRadioActivity()
        }
    }

    private fun openRadioActivity() {

    }

    /**
     * Stops pending handler messages and sets mainOpened before finishing, so a queued poll cannot
     * open MainActivity again.
     */
    private fun moveToMain() {
        MainActivity.openMain(this)
        moveHandler.onDestroy()
        mainOpened = true
        finish()
        ComEtc.closePopupAnimation(this)
    }

    //////////////////////////////////////////////////////////////////////////
    private fun initFirstRun() {
        // Runs once per install, guarded by a preference flag. It starts the review-popup timer at
        // the current time and turns alarms on by default.
        if (!AdPreference.readFirstExecute(this)) {
            AdPreference.writeFirstExecute(this, true)

            AppPreference.writeLastReviewPopupTime(this, ComTime.getCurrentTime())
            AppPreference.writeUseAlarm(this, true)
        }
    }

    /**
     * A null body counts as a network error; a usable body moves on to applyAppRun, which
     * continues the startup chain.
     */
    private fun requestAppRun() {
        NetRetrofit.appRun(this, object : Callback<AppRunVo> {
            override fun onFailure(call: Call<AppRunVo>, t: Throwable) {
                val text = getString(R.string.dlg_msg_network_error)
                showErrorDialog(text)
            }

            override fun onResponse(call: Call<AppRunVo>, response: Response<AppRunVo>) {
                if (response.body() == null) {
                    val text = getString(R.string.dlg_msg_network_error)
                    showErrorDialog(text)
                } else {
                    val vo = response.body()
                    if(vo != null){
                        applyAppRun(vo)
                    }
                }
            }
        })
    }

    /**
     * Sends the stored list update key, or an empty string when none is stored, so the server can
     * report whether a newer list exists.
     */
    private fun loadTubeList() {
        val updateKey = AppPreference.readListUpdateKey(this)

        NetRetrofit.getTubeList(this, updateKey?:"", object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val text = getString(R.string.dlg_msg_network_error)
                showErrorDialog(text)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.body() == null) {
                    val text = getString(R.string.dlg_msg_network_error)
                    showErrorDialog(text)
                } else {
                    // Runs in the activity's scope, so destroying the activity cancels the list
                    // download and parse.
                    CoroutineScope(coroutineContext).launch(exceptionHandler) {      // - 비동기 실행
                        val json = response.body().toString()
                        // The async has no dispatcher and so inherits Dispatchers.Main; only the
                        // file download inside loadListJson moves to Dispatchers.IO.
                        val resultAsync = async { loadListJson(json) }
                        val data = resultAsync.await()
                        // Set even when loadListJson returned an empty string, so a list that did
                        // not change, or failed to download, does not block navigation.
                        listLoaded = true

                        // When listUpdate is false, parseListJson is skipped and none of the Dao
                        // reset calls run.
                        if (listUpdate) {
                            parseListJson(data)      // - json 해석
                        }

                        // First call that starts the MoveHandler polling loop, unless a popup
                        // failure already started it.
                        tryOpenMainActivity()
                    }
                }
            }
        })
    }

    /**
     * Reads the ad type, app id and start popup code that applyAppRun has just written, so it must
     * run after those writes.
     */
    private fun loadStartPopupAd() {
        val adType = AdPreference.readNewAdsType(this)
        val appId = AdPreference.readNewAdsAppId(this)
        val adCode = AdPreference.readNewAdsStartPopup(this)

        if (adType != AdFactory.ADTYPE_NOAD) {
            ads = AdFactory.getAds(adType, this, appId)

            // OPTION_AUTO_SHOW leaves showing the interstitial to the ad library; the loaded and
            // opened callbacks need no action here.
            ads?.loadInterstitial(adCode, PopUpOption.OPTION_AUTO_SHOW, object : InterstitialAdsListener {
                override fun onInterstitialLoaded() {
                }

                override fun onInterstitialOpend() {
                }

                // Calls tryOpenMainActivity directly, because the polling loop may not have
                // started yet.
                override fun onInterstitialFailToLoad(errorMessage: String) {
                    popupAdFailed = true
                    tryOpenMainActivity()
                }

                // Treated the same as a close, which releases the wait in tryOpenMainActivity.
                override fun onInterstitialCauly() {
                    popupAdClosed = true
                }

                // Only a real close records the popup time, replacing the 0 that applyAppRun
                // wrote.
                override fun onInterstitialClose() {
                    popupAdClosed = true
                    AdPreference.writeLastPopupTime(this@SplashActivity, ComTime.getCurrentTime())
                }
            })
        } else {
            // No ad object is made when ads are off; setting the failed flag makes
            // tryOpenMainActivity skip the wait.
            popupAdFailed = true
        }
    }

    /**
     * Sends the stored promotion ad key; the response replaces the stored promotion ads only when
     * it has a body.
     */
    private fun loadXwAds() {
        val updateKey = AdPreference.readXwAdsKey(this)

        NetRetrofit.getXwAdsUrl(this, AppConfig.URL_XW_ADS, updateKey, object : Callback<NetResXwAds> {
            override fun onFailure(call: Call<NetResXwAds>, t: Throwable) {
                xwAdsLoaded = true
            }

            override fun onResponse(call: Call<NetResXwAds>, response: Response<NetResXwAds>) {
                val res = response.body()

                if (res != null) {
                    val arrAds = filterXwAds(this@SplashActivity, res.arrAdsList)

                    DaoXwAds.resetAds(this@SplashActivity, arrAds)
                }

                // Set in every response case, including a null body, in which case the stored ads
                // stay as they were.
                xwAdsLoaded = true
            }
        })
    }

    /**
     * Downloads an update package in the background. It keeps the file only if it is an archive of
     * this same package signed with the same signature set as the installed app, then starts the
     * installer on the main thread.
     */
    class UpdateTask(act: SplashActivity) : AsyncTask<String, Void, Boolean>() {
        val refAct = WeakReference(act)
        lateinit var m_strUrl: String
        lateinit var m_strLocal: String

        /**
         * params[0] is the download URL and params[1] is the local file path, as passed by
         * startUpdateDownload.
         */
        override fun doInBackground(vararg params: String): Boolean? {
            m_strUrl = params[0]
            m_strLocal = params[1]

            if (!ComFile.httpDownloadFile(m_strUrl, m_strLocal))
                return false

            // If the activity has already been collected, the package is not checked and the task
            // reports failure.
            val activity = refAct.get() ?: return false
            // A file that fails the check is deleted, so no unverified package stays in the
            // download folder.
            if (!isSignedLikeApp(activity, m_strLocal)) {
                File(m_strLocal).delete()
                return false
            }
            return true
        }

        /**
         * Compares package name and signatures between the downloaded archive and the installed
         * app. It returns false on any missing data or exception.
         */
        private fun isSignedLikeApp(context: Context, path: String): Boolean {
            return try {
                val pm = context.packageManager
                val archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES) ?: return false
                if (archive.packageName != context.packageName)
                    return false
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                val archiveSigs = archive.signatures ?: return false
                val installedSigs = installed.signatures ?: return false
                // Both sets must match exactly and must not be empty. Example: an archive signed
                // with one certificate matches only an install signed with that same single
                // certificate.
                archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Runs on the main thread after doInBackground.
         */
        override fun onPostExecute(result: Boolean) {
            val activity = refAct.get()

            if (result == true) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The file is shared through this app's FileProvider with authority
                // "<packageName>.fileprovider". The read-URI grant lets the installer open it.
                intent.setDataAndType(activity?.let { FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", File(m_strLocal)) }, "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                activity?.startActivity(intent)
                activity?.finish()
            } else if (result == false && activity != null) {
                val dlgMsg = activity.getString(R.string.dlg_msg_update_fail)
                activity.showErrorDialog(dlgMsg)
            }
        }
    }

    /**
     * Runs the retry loops for the two navigation attempts. The WeakReference keeps queued
     * messages from keeping a destroyed activity alive.
     */
    class MoveHandler(splashActivity: SplashActivity) : Handler()
    {
        private val activityRef = WeakReference(splashActivity)

        override fun handleMessage(msg: Message)
        {
            val act = activityRef.get()
            if(act != null){
                when (msg.what) {
                    MOVE_MAIN_MSG -> { act.tryOpenMainActivity() }
                    MOVE_RADIO_MSG -> { act.tryOpenRadioActivity() }
                }
            }
        }

        /**
         * Removing any queued message of the same kind first keeps at most one pending main-move
         * message, so repeated calls do not pile up polls.
         */
        fun moveMainDelay(delay: Long)
        {
            removeMessages(MOVE_MAIN_MSG)
            sendEmptyMessageDelayed(MOVE_MAIN_MSG, delay)
        }

        fun moveRadioDelay(delay: Long)
        {
            removeMessages(MOVE_RADIO_MSG)
            sendEmptyMessageDelayed(MOVE_RADIO_MSG, delay)
        }

        /**
         * A null token removes every queued callback and message of this handler.
         */
        fun onDestroy()
        {
            removeCallbacksAndMessages(null)
        }

        companion object {
            const val MOVE_MAIN_MSG = 0
            const val MOVE_RADIO_MSG = 1
        }
    }

    /**
     * Returns the unzipped list JSON, or an empty string when the server reports an error, reports
     * no update, or the download or unzip fails.
     */
    internal suspend fun loadListJson(json: String): String {
        val str: String
        val strURL: String
        try {
            val jsonRoot = JSONObject(json)

            val nResCode    = jsonRoot.getInt("res_code")
            val nUpdate     = jsonRoot.getInt("update")
            // Example: res_code 0 with update 1 continues; res_code 0 with update 0 returns "" and
            // leaves listUpdate false.
            if (nResCode != 0 || nUpdate == 0)
                return ""

            strURL = jsonRoot.getString("list_url")
        } catch (e: Exception) {
            return ""
        }

        // Set before the download, so a failed download still makes loadTubeList call
        // parseListJson(""). That parse throws, is caught, and returns false before the Dao reset
        // calls.
        listUpdate = true

        val tempFilePath = ComFile.getTempFilePath(this, "fmlist")

        // Clears any earlier temp file so only this download is read.
        ComFile.deleteFile(tempFilePath)
        var retValue = false

        // Only the network download leaves the main thread; the await suspends this coroutine
        // until it returns true or false.
        retValue = CoroutineScope(coroutineContext).async(Dispatchers.IO) {
            ComFile.httpDownloadFile(strURL, tempFilePath)
        }.await()

        if(!retValue){
            return ""
        }

        try {
            val fileStream = FileInputStream(tempFilePath)
            val zipFileStream: ZipInputStream = ZipInputStream(fileStream)
            val stringBuf = StringBuffer()
            val buffer = CharArray(1024)

            // Only the first zip entry is read; an archive with no entries gives an empty result.
            if(zipFileStream.nextEntry == null){
                return ""
            }

            val inputStreamReader = BufferedReader(InputStreamReader(zipFileStream, "utf-8"))
            // Reads in chunks of up to 1024 chars and stops on the first read that returns 0 or
            // -1.
            do{
                val readSize = inputStreamReader.read(buffer)
                if(readSize > 0){
                    stringBuf.append(buffer, 0, readSize)
                }
                else
                    break
            } while (true)

            inputStreamReader.close()

            str = stringBuf.toString()
        }
        catch (e: Exception) {
            return ""
        }

        ComFile.deleteFile(tempFilePath)
        return str
    }

    /**
     * Works like loadListJson but for the schedule list. It needs only res_code 0 and saves the
     * server's schedule update key before downloading.
     */
    internal suspend fun loadScheduleJson(json: String): String {
        val str: String
        val strURL: String
        try {
            val jsonRoot = JSONObject(json)

            if (jsonRoot.getInt("res_code") != 0)
                return ""

            val strUpdateKey = jsonRoot.getString("update_key")
            strURL = jsonRoot.getString("list_url")

            // The key is saved before the download, so it is stored even when the later download
            // or unzip fails.
            AppPreference.writeScheduleUpdateKey(this, strUpdateKey)
        } catch (e: Exception) {
            return ""
        }

        val tempFilePath = ComFile.getTempFilePath(this, "schelist")

        ComFile.deleteFile(tempFilePath)

        val retValue = CoroutineScope(coroutineContext).async(Dispatchers.IO) {
            ComFile.httpDownloadFile(strURL, tempFilePath)
        }.await()

        if(!retValue){
            return ""
        }

        try {
            val fileStream = FileInputStream(tempFilePath)
            val zipFileStream: ZipInputStream = ZipInputStream(fileStream)
            val stringBuf = StringBuffer()
            val buffer = CharArray(1024)

            if(zipFileStream.nextEntry == null){
                return ""
            }

            val inputStreamReader = BufferedReader(InputStreamReader(zipFileStream, "utf-8"))
            do{
                val readSize = inputStreamReader.read(buffer)
                if(readSize > 0){
                    stringBuf.append(buffer, 0, readSize)
                }
                else
                    break
            } while (true)

            inputStreamReader.close()

            str = stringBuf.toString()
        }
        catch (e: Exception) {
            return ""
        }

        ComFile.deleteFile(tempFilePath)
        return str
    }

    /**
     * Rebuilds the group, special and link lists from the list JSON. If any required field is
     * missing or malformed it returns false before saving the update key or touching the Dao
     * tables.
     */
    private fun parseListJson(json: String): Boolean {
        linkGroupArray.clear()
        linkSpcArray.clear()
        linkArray.clear()

        var newListKey: String? = ""

        try {
            val jsonRoot = JSONObject(json)

            val appVerNo        = ComApp.getAppVersionNo(this)
            newListKey          = jsonRoot.getString("ukey")
            val jsonGroupArray  = jsonRoot.getJSONArray("grp")

            for (i in 0 until jsonGroupArray.length()) {
                val jsonGroup = jsonGroupArray.getJSONObject(i)
                val linkGroup = LinkGroupVo()

                val nMinVerNo = jsonGroup.getInt("min")
                val nMaxVerNo = jsonGroup.getInt("max")
                // Version window rule: min is a lower bound and max is an upper bound, with max 0
                // meaning no upper bound. Example with app version 120: min 100 max 0 is kept, min
                // 100 max 110 is skipped, min 130 is skipped.
                if (nMinVerNo > appVerNo || nMaxVerNo > 0 && nMaxVerNo < appVerNo)
                    continue

                linkGroup.nId           = jsonGroup.getInt("id")
                linkGroup.strName       = jsonGroup.getString("name")
                linkGroup.strSortKey    = jsonGroup.getString("skey")
                linkGroup.nMediaType    = jsonGroup.getInt("mtype")
                linkGroup.strGkey       = jsonGroup.getString("gkey")
                linkGroup.nShowMode     = jsonGroup.getInt("smode")

                linkGroupArray.add(linkGroup)
            }

            val jsonSpcArray = jsonRoot.getJSONArray("spc")

            for (i in 0 until jsonSpcArray.length())
            {
                val jsonSpc = jsonSpcArray.getJSONObject(i)
                val linkSpc = LinkSpcVo()

                linkSpc.nSpcId      = jsonSpc.getInt("id")
                linkSpc.nAppLinkId  = jsonSpc.getInt("ad")
                linkSpc.nLinkId     = jsonSpc.getInt("ld")
                linkSpc.nSpcType    = jsonSpc.getInt("st")
                linkSpc.nRank       = jsonSpc.getInt("rk")

                linkSpcArray.add(linkSpc)
            }

            val jsonLinkArray = jsonRoot.getJSONArray("list")

            for (i in 0 until jsonLinkArray.length())
            {
                val jsonLink = jsonLinkArray.getJSONObject(i)
                val link = LinkVo()

                val nMinVerNo = jsonLink.getInt("min")
                val nMaxVerNo = jsonLink.getInt("max")

                if (nMinVerNo > appVerNo || nMaxVerNo > 0 && nMaxVerNo < appVerNo)
                    continue

                link.nAppLinkId     = jsonLink.getInt("id")
                link.nGroupId       = jsonLink.getInt("grp")
                link.nLinkId        = jsonLink.getInt("ld")
                link.nListType      = jsonLink.getInt("ltype")
                link.nRefGrp        = jsonLink.getInt("ref_grp")
                link.strIcon        = jsonLink.getString("icon")
                link.strTitle       = jsonLink.getString("title")
                link.nMediaType     = jsonLink.getInt("mtype")
                link.nPlayType      = jsonLink.getInt("ptype")
                link.nSortType      = jsonLink.getInt("stype")
                link.strLink        = jsonLink.getString("link")
                link.strTime        = jsonLink.getString("time")
                link.nScore         = jsonLink.getInt("score")
                link.nMin           = jsonLink.getInt("min")
                link.nMax           = jsonLink.getInt("max")
                link.nCheckMode     = jsonLink.getInt("cmode")

                // Lowercased from the title sent by the server, before a list type 2 link takes
                // its title from a group name.
                link.strLowerTitle = link.strTitle.lowercase(java.util.Locale.getDefault())

                if(link.nListType == 2){
                    // For list type 2, the title becomes the name of the group that ref_grp points
                    // to.
                    link.strTitle = linkGroupArray.getName(link.nRefGrp)
                }

                val strGrpName = linkGroupArray.getName(link.nGroupId)
                // Links whose group getName reports as empty are dropped, so no stored link refers
                // to a group that was left out.
                if(strGrpName.isEmpty())
                    continue

                link.strGroupName = strGrpName
                linkArray.add(link)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // The new key is saved only after a full parse, so the next getTubeList call reports this
        // list as current.
        AppPreference.writeListUpdateKey(this, newListKey)

        DaoGroup.resetGroup(this, linkGroupArray)
        DaoSpc.resetSpc(this, linkSpcArray)
        DaoLink.resetLink(this, linkArray)

        return true
    }

    /**
     * Keeps promotion ads that are not this app, are not already installed, and whose min and max
     * versions fit the version code stored from the server. If none pass, every entry except this
     * app's own is kept.
     */
    private fun filterXwAds(context: Context, arr: XwAdsArray): XwAdsArray {
        val nAppVersionCode = AppPreference.readAppVersionCode(this)

        val arrResult = XwAdsArray()

        arr.forEach {ads ->
            if (ads.strPackage == context.packageName)
                return@forEach

            if (ComDrawer.checkInstallPackage(context, ads.strPackage))
                return@forEach

            // Example with stored version code 50: min_ver 40 max_ver 0 passes, min_ver 40 max_ver
            // 45 is skipped, min_ver 60 is skipped.
            if (ads.min_ver > nAppVersionCode || ads.max_ver > 0 && nAppVersionCode > ads.max_ver)
                return@forEach

            arrResult.add(ads.copy())
        }

        // Fallback so the stored list is empty only when the response lists nothing but this app.
        if (arrResult.isEmpty()) {
            arr.forEach {ads ->
                if (ads.strPackage == context.packageName)
                    return@forEach

                arrResult.add(ads.copy())
            }
        }

        return arrResult
    }

    private fun openUpdateScreen() {
        UpdateActivity.openUpdate(this)
    }

    /**
     * Looks up the id on Dispatchers.IO and stores it encoded with ComEncrypt; a null result
     * stores an empty string instead.
     */
    suspend fun fetchGoogleAdId() {
        val strAdId = CoroutineScope(coroutineContext).async(Dispatchers.IO) {
            ComApp.getGoogleAdvertisingId(this@SplashActivity)
        }.await()

        if (strAdId != null) {
            AdPreference.writeGoogleAdId(this, ComEncrypt.encodeText(strAdId))

            if (strAdId == null) {
                AdPreference.writeGoogleAdId(this, "")
            }
        }
        else {
            AdPreference.writeGoogleAdId(this, "")
        }
    }

    /**
     * Saves every server setting to preferences, starts the promotion ad request, and resets the
     * popup time to 0. It then checks versions: a version below min_ver_code opens UpdateActivity,
     * and a newer version may show the update popup. Only when neither path returns early does it
     * load the start popup, set appRun and request the list.
     */
    private fun applyAppRun(vo: AppRunVo) {
        try {
            if (vo.res_code != 0) {
                showErrorDialog(vo.res_msg)
                return
            }

            AdPreference.writeStartPopupAdType(this, vo.sp_sptype)

            // allup == 1 forces the new-version popup to appear even when it was shown recently.
            val allUp: Boolean = (vo.allup == 1)
            val bUseGroup: Boolean = (vo.group == 1)
            AppPreference.writeUseGroup(this, bUseGroup)

            val bHitSend: Boolean = (vo.hit_send == 1)
            AppPreference.writeHitSend(this, bHitSend)

            val bReview: Boolean = (vo.review == 1)
            AppPreference.writeEnableReviewPopup(this, bReview)
            AppPreference.writePopupVerCode(this, vo.pop_ver_code)
            AppPreference.writeUserKey(this, ComEncrypt.decodeText(vo.user_key))
            AppPreference.writeAppVersionCode(this, vo.app_ver_code)
            AppPreference.writeAppVersionName(this, vo.app_ver_name)
            AppPreference.writeMarketUrl(this, vo.market_url)
            AppPreference.writeUserType(this, vo.utype)
            AppPreference.writeUpdateType(this, vo.update_type)
            AppPreference.writeTubeUrl(this, vo.val1)
            AppPreference.writeDefaultPlayerType(this, vo.dpmode)

            AppPreference.writeCommServiceKey(this, vo.cm_servic_key)
            AppPreference.writePhotoServiceKey(this, vo.ph_servic_key)

            // 로그인 정보
            AppPreference.writeLoginKey(this, vo.login_key)
            AppPreference.writeLoginType(this, vo.login_type)
            // Any non-zero login type counts as logged in.
            AppPreference.writeLoginState(this, vo.login_type != 0)

            // 광고정보 저장
            val newAdType = ComEtc.parseAdTypeString(ComEncrypt.decodeText(vo.new_ad_type))

            AdPreference.writeNewAdsType(this, newAdType)

            var adType = ComEtc.parseAdTypeString(vo.sp_type)
            AdPreference.writeAdType(this, adType)

            adType = ComEtc.parseAdTypeString(vo.sp_ext)
            AdPreference.writeExitAdType(this, adType)

            // The server sends the interval in seconds; it is stored after multiplying by
            // AppConfig.TIME_SECOND.
            val interval: Int = vo.sp_pitv * AppConfig.TIME_SECOND
            AdPreference.writePopupAdInterval(this, interval)

            AdPreference.writeRunMode(this, vo.rmode)

            AdPreference.writeStartPopupAdType(this, vo.sp_sptype)

            AdPreference.writeAdmobAppId(this, vo.sp_am_id)

            AdPreference.writeAdmobBanner1(this, vo.sp_am_ban1)
            AdPreference.writeAdmobBanner2(this, vo.sp_am_ban2)

            AdPreference.writeAdmobPopup1(this, vo.sp_am_pop1)
            AdPreference.writeAdmobPopup2(this, vo.sp_am_pop2)
            AdPreference.writeAdmobPopup3(this, vo.sp_am_pop3)

            AdPreference.writeAdmobNative1(this, vo.sp_am_nat1)
            AdPreference.writeAdmobNative2(this, vo.sp_am_nat2)
            AdPreference.writeAdmobNative3(this, vo.sp_am_nat3)

            AdPreference.writeBannerGroupKey1(this, vo.sp_ba_gkey1)
            AdPreference.writePopupGroupKey1(this, vo.sp_po_gkey1)

            AdPreference.writeAppnextPopup1(this, vo.sp_an_pop1)
            AdPreference.writeAppnextPopup2(this, vo.sp_an_pop2)

            // xwAds key
            AdPreference.writeXwAdsKey(this, vo.ad_key)

            // new ads settings
            AdPreference.writeNewAdsAppId(this, vo.ad_id)
            AdPreference.writeNewAdsMainBanner(this, vo.main_banner)
            AdPreference.writeNewAdsStartPopup(this, vo.start_popup)
            AdPreference.writeNewAdsSubPopup(this, vo.sub_popup)
            AdPreference.writeNewAdsListNative(this, vo.list_native)
            AdPreference.writeNewAdsEtcNative(this, vo.etc_native)
            AdPreference.writeNewAdsExitNative(this, vo.exit_native)

            AppPreference.writeScheduleRange(this, vo.max_day)

            AppPreference.writeLiveTvVisible(this, vo.gl == 2)

            // An empty key skips the request and releases that gate at once.
            if (vo.ad_key.isNotEmpty()) {
                loadXwAds()
            }
            else {
                xwAdsLoaded = true
            }

            AdPreference.writeLastPopupTime(this, 0)

            // 구버전을 사용하는 경우
            if (ComApp.getAppVersionNo(this) < vo.min_ver_code) {
                openUpdateScreen()
                return
            }
            // 업데이트가 있는 경우
            if (ComApp.getAppVersionNo(this) < vo.app_ver_code) {
                if (showNewVersionPopup(vo.app_ver_code, allUp)) {
                    return
                }
            }
        }
        catch (e: Exception) {
            // Any exception while reading or storing settings shows the server-error dialog;
            // appRun stays false, so the splash never moves on to MainActivity.
            val dlgMsg = getString(R.string.dlg_msg_server_error)
            showErrorDialog(dlgMsg)
            return
        }

        loadStartPopupAd()
        appRun = true

        loadTubeList()
    }

    /**
     * Does nothing once the activity is finishing or a dialog is already up. The dialog cannot be
     * cancelled, and its only button closes the activity.
     */
    internal fun showErrorDialog(msg: String) {
        if (isFinishing)
            return

        if (dialogShown) {
            return
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(msg)
        builder.setPositiveButton(R.string.dlg_btn_exit, { dialog: DialogInterface, _ ->
            dialog.dismiss()
            finish()
        })
        builder.setCancelable(false)
        builder.create().show()
        dialogShown = true
    }

    /**
     * Returns true when the popup is shown, which makes applyAppRun stop before the list load. It
     * returns false and shows nothing only when the update is not forced and this version was
     * already announced within NEW_VERSION_POPUP_INTERVAL. The stored popup version code must also
     * not exceed the stored app version code.
     */
    private fun showNewVersionPopup(newVerCode: Int, bForceUp: Boolean): Boolean {
        val oldVerCode = AppPreference.readLastNewVersionPopup (this)
        val lastTime = AppPreference.readLastNewVersionPopupTime(this)
        val currentTime = ComTime.getLocalTime()

        if (!bForceUp && oldVerCode == newVerCode && lastTime >= currentTime - AppConfig.NEW_VERSION_POPUP_INTERVAL
        && AppPreference.readPopupVerCode(this) <= AppPreference.readAppVersionCode(this)) {
            return false
        }

        // Records which version was announced and when, which feeds the skip test above on the
        // next launch.
        AppPreference.writeLastNewVersionPopup(this, newVerCode)
        AppPreference.writeLastNewVersionPopupTime(this, currentTime)

        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.dlg_msg_new_update))
        // Cancel resumes the normal start: it sets appRun and loads the list. The start popup is
        // not loaded, so ads stays null and navigation does not wait for it.
        builder.setNegativeButton(R.string.dlg_btn_cancel, { dialogInterface, _ ->
            dialogInterface.dismiss()

            appRun = true
            loadTubeList()
        })
        // Update leaves appRun false, so the splash does not move on. The activity either opens
        // the market URL and finishes, or waits for UpdateTask to start the installer.
        builder.setPositiveButton(R.string.dlg_btn_update, { _, _ ->
            // update type 2 downloads the package directly
            if (AppPreference.readUpdateType(this) != Const.UPDATETYPE_DOWNLOAD) {
                val url = AppPreference.readMarketUrl(this)
                if (url == null) {
                    myToast.show(R.string.toast_error)
                }
                else {
                    ComEtc.openUrl(this, url)
                    finish()
                }
            }
            else {
                startUpdateDownload()
            }
        })
        builder.setCancelable(false)

        builder.create().show()

        return true
    }

    /**
     * Builds the local file name from the text after the last '/' of the market URL. Example:
     * "a/b/app.apk" gives "app.apk", and a URL without '/' is used whole, because lastIndexOf
     * returns -1 and start becomes 0.
     */
    private fun startUpdateDownload()
    {
        val localPath: String

        val strMarketUrl = AppPreference.readMarketUrl(this)
        if (strMarketUrl == null)
        {
            myToast.show(R.string.toast_error)
        }
        else
        {
            val start = strMarketUrl.lastIndexOf('/') + 1
            val end = strMarketUrl.length

            localPath = strMarketUrl.substring(start, end)

            val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val localUrl = dir?.absolutePath + "/" + localPath
            val file = File(localUrl)
            // Deletes an earlier copy so the download writes a fresh file.
            if (file.exists()) {
                file.delete()
            }

            val task = UpdateTask(this)
            task.execute(strMarketUrl, localUrl)
        }
    }

    /**
     * Combines the activity Job with the main dispatcher, so coroutine bodies run on the UI thread
     * unless they switch dispatchers.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Turns any uncaught coroutine exception in this scope into the network-error dialog.
     */
    private val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val text = getString(R.string.dlg_msg_network_error)
            showErrorDialog(text)
        }
    }
}
