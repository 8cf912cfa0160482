/*
 * Wraps the Cauly SDK behind the Ads interface for banner, interstitial, single native and list
 * native ads, all tied to one Activity. initialize must succeed first: it builds the shared adInfo
 * and stores the app id, and every load method checks adInfo and reports failure to its listener
 * while it is null. The native loaders inflate a layout only to walk its view tree, match views by
 * resource entry names starting with ca_, and pass the ids they find to the native ad builder.
 * Interstitial state lives in fields that the SDK callbacks, showInterstitial and the auto-load
 * retry all share, and every log line goes through LogForwarder with the test-mode flag.
 */
package com.lorratix.adfactory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fsn.cauly.CaulyAdInfo
import com.fsn.cauly.CaulyAdInfoBuilder
import com.fsn.cauly.CaulyAdView
import com.fsn.cauly.CaulyAdViewListener
import com.fsn.cauly.CaulyInterstitialAd
import com.fsn.cauly.CaulyInterstitialAdListener
import com.fsn.cauly.CaulyNativeAdInfoBuilder
import com.fsn.cauly.CaulyNativeAdView
import com.fsn.cauly.CaulyNativeAdViewListener
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener
import com.lorratix.adfactory.model.CaulyNativeModel

/**
 * Holds one Activity for its whole life; every SDK view, request and layout inflation uses it, and
 * interstitial auto-show, reload on close and showInterstitial are skipped while it is finishing
 * or destroyed.
 */
@SuppressLint("DefaultLocale")
class RdCauly internal constructor(mActivity: Activity) : Ads() {

    /**
     * The current banner; each loadBanner destroys it before replacing it, and the lifecycle
     * methods pause, resume and destroy it.
     */
    private var bannerView: CaulyAdView? = null
    /**
     * Set only by a successful initialize, in the same call that makes adInfo non-null, so code
     * past an adInfo null check can read it without hitting an uninitialized lateinit.
     */
    private lateinit var mAppId: String
    /**
     * Turned on by setTestDevice and passed by LogForwarder as the first argument of every setLog
     * call; nothing here turns it off again.
     */
    private var bTestMode = false
    private val activity: Activity = mActivity
    /**
     * Null until initialize succeeds. Every loader uses a non-null value as its initialization
     * test, and banner and interstitial requests share this one object.
     */
    private var adInfo: CaulyAdInfo? = null

    // log ftn
    override val setLog: (Boolean, String) -> Unit = super.setLog
    override val log: (String) -> Any = LogForwarder()
    // log ftn

    private var interstitialLoaded = false
    /**
     * Set only when an OPTION_AUTO_LOAD interstitial fails to load; together with the two fields
     * below, it lets showInterstitial repeat that load.
     */
    private var interstitialId: String? = null
    private var interstitialOption: PopUpOption? = null
    private var interstitialListenenr: InterstitialAdsListener? = null

    /**
     * An empty appId only logs and returns, leaving any earlier adInfo and mAppId as they were.
     */
    internal fun initialize(appId : String) {
        if (appId.isEmpty()) {
            setLog(true, "App Id is Empty")
            return
        }

        adInfo = null
        adInfo = CaulyAdInfoBuilder(appId)
            .effect("None") // Banner 애니메이션 효과
            .bannerHeight("Fixed") // Banner 높이
            .statusbarHide(true) // 배너 클릭 시 상태 바 숨김
            .build()

        this.mAppId = appId
    }

    // banner ad
    override fun loadBanner(container: ViewGroup, bannerId: String, bannerListener: BannerAdsListener?) {
        // Each call replaces the banner: the old view is destroyed, and a new one gets the shared
        // adInfo and this listener and then takes the container's place.
        log.invoke("loadBanner() Call")
        if (adInfo == null) {
            log.invoke("is not initialize")
            bannerListener?.onBannerFailToLoad("is not initialize")
            return
        }

        bannerView?.destroy()
        bannerView = null

        bannerView = CaulyAdView(activity)
        bannerView?.let {
            it.setAdInfo(adInfo)
            it.setAdViewListener(object : CaulyAdViewListener {

                override fun onReceiveAd(adView: CaulyAdView?, isChargeableAd: Boolean) {
                    // 광고 수신 성공
                    bannerListener?.onBannerLoaded()
                    log.invoke("Banner is Loaded")
                }

                override fun onFailedToReceiveAd(adView: CaulyAdView?, errorCode: Int, errorMsg: String?) {
                    // 광고 수신 실패
                    bannerListener?.onBannerFailToLoad("$errorMsg")
                    // On failure the container is emptied, which also removes the banner view
                    // added below.
                    container.removeAllViews()
                    log.invoke("Banner Failed to Load, errorCode = $errorMsg")
                }

                override fun onShowLandingScreen(adView: CaulyAdView?) {
                    // 배너 클릭해서 전면 광고가 표출되기 직전 호출
                }

                override fun onCloseLandingScreen(adView: CaulyAdView?) {
                    // 배너 클릭으로 표출된 전면 광고가 닫힌 직후 호출
                }
            })

            // The view is added at once; the listener callbacks report later whether an ad
            // arrived.
            container.removeAllViews()
            container.addView(it)
        }
    }


    // fullscreen ad
    private var mAdInterstitial: CaulyInterstitialAd? = null
    /**
     * Each call creates a new interstitial object whose listener captures this call's option and
     * listener. Its callbacks set interstitialLoaded, which showInterstitial reads. With
     * OPTION_AUTO_SHOW, a received ad is shown at once and onInterstitialOpend follows. With
     * OPTION_AUTO_LOAD, a close requests the next ad on the same object, and a failure stores the
     * arguments for a retry.
     */
    override fun loadInterstitial(interstitialId: String, option: PopUpOption, adsListener: InterstitialAdsListener?) {
        log.invoke("loadInterstitial() Call")

        if (adInfo == null) {
            log.invoke("is not initialize")
            adsListener?.onInterstitialFailToLoad("no init")
            return
        }


        mAdInterstitial = null
        mAdInterstitial = CaulyInterstitialAd()
        mAdInterstitial?.let {
            it.setAdInfo(adInfo)
            it.setInterstialAdListener(object : CaulyInterstitialAdListener {

                override fun onReceiveInterstitialAd(interstitial: CaulyInterstitialAd?, isChargeableAd: Boolean) {
                    // 광고 수신 성공
                    interstitialLoaded = true
                    log.invoke("Interstitial is Loaded")

                    adsListener?.onInterstitialLoaded()

                    // Auto show is dropped, not deferred, when the activity is finishing or
                    // destroyed; the loaded flag stays true.
                    if(option == PopUpOption.OPTION_AUTO_SHOW) {
                        if (activity.isFinishing || activity.isDestroyed) return
                        mAdInterstitial?.show()
                        adsListener?.onInterstitialOpend()
                    }
                }

                override fun onFailedToReceiveInterstitialAd(interstitial: CaulyInterstitialAd?, errorCode: Int, errorMsg: String?) {
                    // 광고 수신 실패
                    interstitialLoaded = false
                    log.invoke("interstitial Failed to Load errorCode = $errorCode, errorMsg = $errorMsg")
                    adsListener?.onInterstitialFailToLoad("$errorMsg")

                    // Only OPTION_AUTO_LOAD failures are stored; other options leave any earlier
                    // stored values in place.
                    if(option == PopUpOption.OPTION_AUTO_LOAD) {
                        this@RdCauly.interstitialId = interstitialId
                        interstitialOption = option
                        interstitialListenenr = adsListener
                    }
                }

                override fun onLeaveInterstitialAd(interstitial: CaulyInterstitialAd?) {
                    // 사용자가 앱을 벗어날 때 호출(전면 클릭)
                    interstitialLoaded = false
                    adsListener?.onInterstitialCauly()
                }

                override fun onClosedInterstitialAd(interstitial: CaulyInterstitialAd?) {
                    // 사용자가 Interstitial을 닫을 때 호출
                    interstitialLoaded = false
                    log.invoke("Interstitial is Closed")

                    // The next request reuses this object and its listener, so the same option and
                    // callbacks apply to the reloaded ad; onInterstitialClose is sent after the
                    // request call.
                    if (option == PopUpOption.OPTION_AUTO_LOAD && !activity.isFinishing && !activity.isDestroyed) {
                        mAdInterstitial?.requestInterstitialAd(activity)
                    }

                    adsListener?.onInterstitialClose()
                }
            })

            // The ad is requested only after the listener is attached.
            it.requestInterstitialAd(activity)
        }
    }


    /**
     * The checks run in order: initialization, then the layout id, then whether the layout could
     * be parsed. Each failure goes to onNativeFailToLoad and returns before any view is touched.
     */
    override fun loadNative(container: ViewGroup, nativeId: String, nativeListener: NativeAdsListener?) {
        log.invoke("loadNative() Call")

        if (adInfo == null) {
            log.invoke("is not initialize")
            nativeListener?.onNativeFailToLoad("no init")
            return
        }

        // A negative layout id counts as not set; zero passes this check.
        if(caulyNativeLayout < 0) {
            log.invoke("Native layoutId is Empty")
            nativeListener?.onNativeFailToLoad("Native layoutId is Empty")
            return
        }

        // The layout is inflated only to collect the ids of the ca_* views, and the inflated view
        // is discarded. If inflating or parsing throws before the model is first created, the
        // load is reported as failed.
        inflateNativeLayout(caulyNativeLayout)
        // This fails only while no parse has ever created the model. Once the model exists it
        // stays, so a later failed parse falls through with the ids already stored.
        if (!::caulyNativeModel.isInitialized) {
            log.invoke("Native layout is not readable")
            nativeListener?.onNativeFailToLoad("Native layout is not readable")
            return
        }
        // The container is cleared here only when an earlier native view existed; otherwise it
        // stays as is until an ad arrives.
        nativeAdView?.let {
            it.destroy()
            nativeAdView = null

            container.removeAllViews()
        }

        //build native
        val nativeAdInfo = CaulyNativeAdInfoBuilder(mAppId)
            .layoutID(caulyNativeModel.rootLayout)
            .sponsorVisible(false) // sponsor

            .adRatio( "480x480")
            .let {
                // Only ids the parser found are given to the builder; a layout without ca_body,
                // for example, just binds no text view. The lambda returns the same builder, so
                // build() runs on it.
                caulyNativeModel.mediaViewId?.let { id -> it.mainImageID(id) }
                caulyNativeModel.headlineViewId?.let { id -> it.titleID(id) }
                caulyNativeModel.subtitleViewId?.let { id -> it.subtitleID(id) }

                caulyNativeModel.bodyViewId?.let { id -> it.textID(id) }

                // This may be a single view or a whole group, since the parser records either
                // under ca_call_to_action.
                caulyNativeModel.callToAcion?.let { id -> it.clickingView(id) }

                caulyNativeModel.iconViewId?.let { id -> it.iconImageID(id) }

                it
            }.build()



        nativeAdView = CaulyNativeAdView(activity)
        nativeAdView?.setAdInfo(nativeAdInfo)

        nativeAdView?.setAdViewListener(object : CaulyNativeAdViewListener {

            // The ad view is attached only after the container is cleared, so the container holds
            // the ad alone.
            override fun onReceiveNativeAd(adView: CaulyNativeAdView, isChargableAd: Boolean) {
                // 네이티브 광고 수신 성공 시 호출
                container.removeAllViews()
                adView.attachToView(container)
                nativeListener?.onNativeLoaded()
                log.invoke("Native is Loaded")
            }

            // A failure leaves the container as it was, which is empty if an earlier native view
            // was cleared above.
            override fun onFailedToReceiveNativeAd(adView: CaulyNativeAdView?, errorCode: Int, errorMsg: String?) {
                // 네이티브 광고 수신 실패 시 호출
                log.invoke("Native failed to Load, errorMsg = $errorMsg")
                nativeListener?.onNativeFailToLoad("$errorMsg")
            }
        })

        nativeAdView?.request()
    }



    /**
     * Destroys and drops the banner and both native views; the safe calls skip null fields, so it
     * can run more than once.
     */
    override fun onDestroy() {
        bannerView?.destroy()
        bannerView = null

        nativeAdView?.destroy()
        nativeAdView = null

        listNativeAdView?.destroy()
        listNativeAdView = null
    }

    /**
     * Only the banner is paused and resumed here; the native and interstitial objects are not
     * touched.
     */
    override fun onPause() {
        bannerView?.pause()
    }

    override fun onResume() {
        bannerView?.resume()
    }

    /**
     * A time of 0 means no timer and only logs. Any other value, negative included, goes to
     * ClearHandler with the activity passed in, not the one this class holds.
     */
    override fun setInterstitialTimer(act: Activity,time: Int, interstitialTimerListener: InterstitialTimerListener) {
        if (time == 0) {
            log.invoke("don't skip Interstitial")
            return
        }

        ClearHandler(act, time, interstitialTimerListener)
    }

    /**
     * Switches on bTestMode, which only changes the flag sent with log messages.
     */
    override fun setTestDevice(testKey: String, useTestId: Boolean) {
        bTestMode = true
    }

    /**
     * Shows the ad and returns true only when an interstitial exists, its loaded flag is set and
     * the activity is alive. Otherwise it returns false. If a failed OPTION_AUTO_LOAD load left
     * its arguments, it first starts that load again, and the stored listener gets the result.
     * With no interstitial object at all, only the elvis branch runs and logs.
     */
    override fun showInterstitial(): Boolean {
        log.invoke("showInterstitial() Call")

        mAdInterstitial?.let {
            if (interstitialLoaded && !activity.isFinishing && !this.activity.isDestroyed) {
                it.show()
                return true
            }

            log.invoke("interstitial is not loaded")

            // This check guards the !! on the next line.
            if (interstitialId == null || interstitialOption == null) return false
            loadInterstitial(interstitialId!!, interstitialOption!!, interstitialListenenr)
        }?: log.invoke("is not initialize")

        return false
    }

    private var nativeAdView: CaulyNativeAdView? = null
    private var listNativeAdView: CaulyNativeAdView? = null
    /**
     * Inflated once by loadListNative and reused; each list ad that arrives replaces its children
     * and is handed to the listener.
     */
    private var listNative: ViewGroup? = null
    /**
     * Created by the first parse with that layout id as rootLayout, then updated one id at a time.
     */
    private lateinit var caulyNativeModel: CaulyNativeModel
    private lateinit var caulyListNativeModel: CaulyNativeModel

    // inflate native ad layout
    private fun inflateNativeLayout(layoutId: Int) {
        // Inflates with no parent, only to read ids. A root that is not a ViewGroup throws at the
        // cast, and getResourceEntryName throws for an id with no resource entry. Both are caught
        // and printed, and the model keeps whatever parsing had reached.
        try {
            val rootLayout = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutId, null)

            parseNativeViews(rootLayout as ViewGroup, layoutId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // parse native ad view objects
    @SuppressLint("ResourceType")
    private fun parseNativeViews(rootGroup: ViewGroup, layoutId: Int) {
        // Only descendants of the root are matched, never the root itself. The model is created on
        // the first parse and kept afterwards, so its rootLayout stays the first layout id.
        if(!::caulyNativeModel.isInitialized) caulyNativeModel = CaulyNativeModel(layoutId)

        // Walks depth-first, so a later view with the same ca_ name overwrites an earlier id.
        // Example: a FrameLayout ca_call_to_action holding a TextView ca_headline and an ImageView
        // with no id gives callToAcion = frame id and headlineViewId = text id. The image has
        // View.NO_ID (-1) and fails the > 0 test.
        for (index in 0 until rootGroup.childCount) {
            val nextChild: View? = rootGroup.getChildAt(index)

            if (nextChild is ViewGroup) {
                // A group named ca_call_to_action is recorded here, whatever its children; leaf
                // views with that name are matched below.
                if(nextChild.id > 0) {
                    val entryName = activity.resources.getResourceEntryName(nextChild.id)
                    if(entryName == "ca_call_to_action") caulyNativeModel = caulyNativeModel.copy(callToAcion = nextChild.id)
                }

                parseNativeViews(nextChild, layoutId)
            } else {
                // Leaf views must match one of the exact names below, and other names are ignored.
                // A group named ca_media is not recorded, since groups only match
                // ca_call_to_action.
                if(nextChild!!.id > 0) {
                    when (activity.resources.getResourceEntryName(nextChild.id)) {
                        "ca_subtitle" -> caulyNativeModel = caulyNativeModel.copy(subtitleViewId = nextChild.id)
                        "ca_media" -> caulyNativeModel = caulyNativeModel.copy(mediaViewId = nextChild.id)
                        "ca_headline" -> caulyNativeModel = caulyNativeModel.copy(headlineViewId = nextChild.id)
                        "ca_call_to_action" -> caulyNativeModel = caulyNativeModel.copy(callToAcion = nextChild.id)
                        "ca_body" -> caulyNativeModel = caulyNativeModel.copy(bodyViewId = nextChild.id)
                        "ca_app_icon" -> caulyNativeModel = caulyNativeModel.copy(iconViewId = nextChild.id)
                    }
                }
            }
        }
    }

    /**
     * Works like inflateNativeLayout but fills caulyListNativeModel, so the list ad keeps ids
     * separate from the single native ad.
     */
    private fun inflateListNativeLayout(layoutId: Int) {
        try {
            val rootLayout = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutId, null)

            parseListNativeViews(rootLayout as ViewGroup, layoutId)
        }  catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // parse native ad view objects
    @SuppressLint("ResourceType")
    private fun parseListNativeViews(rootGroup: ViewGroup, layoutId: Int) {
        // Uses the same walk and name rules as parseNativeViews, writing into
        // caulyListNativeModel.
        if(!::caulyListNativeModel.isInitialized) caulyListNativeModel = CaulyNativeModel(layoutId)

        for (index in 0 until rootGroup.childCount) {
            val nextChild: View? = rootGroup.getChildAt(index)

            if (nextChild is ViewGroup) {
                if(nextChild.id > 0) {
                    val entryName = activity.resources.getResourceEntryName(nextChild.id)
                    if(entryName == "ca_call_to_action") caulyListNativeModel = caulyListNativeModel.copy(callToAcion =  nextChild.id)
                }

                parseListNativeViews(nextChild, layoutId)
            } else {
                if(nextChild!!.id > 0) {
                    when (activity.resources.getResourceEntryName(nextChild.id)) {
                        "ca_subtitle" -> caulyListNativeModel = caulyListNativeModel.copy(subtitleViewId = nextChild.id)
                        "ca_media" -> caulyListNativeModel = caulyListNativeModel.copy(mediaViewId = nextChild.id)
                        "ca_headline" -> caulyListNativeModel = caulyListNativeModel.copy(headlineViewId = nextChild.id)
                        "ca_call_to_action" -> caulyListNativeModel = caulyListNativeModel.copy(callToAcion = nextChild.id)
                        "ca_body" -> caulyListNativeModel = caulyListNativeModel.copy(bodyViewId = nextChild.id)
                        "ca_app_icon" -> caulyListNativeModel = caulyListNativeModel.copy(iconViewId = nextChild.id)
                    }
                }
            }
        }
    }

    /**
     * Reads bTestMode on every call, so setTestDevice also affects later messages from listeners
     * created before it.
     */
    private inner class LogForwarder: (String) -> Unit {
        override fun invoke(message: String) {
            setLog.invoke(bTestMode, message)
        }

    }

    /**
     * Unlike loadNative, the ad goes into one container owned by this class, inflated even before
     * the init check, and onListNativeLoaded hands that container to the caller to place. It fails
     * through the same three checks as loadNative.
     */
    override fun loadListNative(lostNativeId: String, listNativeAdsListener: ListNativeAdsListener) {
        if(listNative == null) {
            listNative =
                (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.ad_list_native_container, null) as ViewGroup
        }
        
        log.invoke("loadListNative() Call")

        if (adInfo == null) {
            log.invoke("is not initialize")
            listNativeAdsListener.onListNativeFail("no init")
            return
        }

        if(caulyListNativeLayout < 0) {
            log.invoke("List Native layoutId is Empty")
            listNativeAdsListener.onListNativeFail("List Native layoutId is Empty")
            return
        }

        inflateListNativeLayout(caulyListNativeLayout)
        if (!::caulyListNativeModel.isInitialized) {
            log.invoke("List Native layout is not readable")
            listNativeAdsListener.onListNativeFail("List Native layout is not readable")
            return
        }

        // The old list view is destroyed, but listNative keeps its children until the next ad
        // arrives and clears it.
        listNativeAdView?.let {
            it.destroy()
            listNativeAdView = null
        }

        //build native
        val nativeAdInfo = CaulyNativeAdInfoBuilder(mAppId)
            .layoutID(caulyListNativeModel.rootLayout)
            .sponsorVisible(false) // sponsor


            .adRatio( "480x480")
            .let {
                caulyListNativeModel.mediaViewId?.let { id -> it.mainImageID(id) }
                caulyListNativeModel.headlineViewId?.let { id -> it.titleID(id) }
                caulyListNativeModel.subtitleViewId?.let { id -> it.subtitleID(id) }

                caulyListNativeModel.bodyViewId?.let { id -> it.textID(id) }

                caulyListNativeModel.callToAcion?.let { id -> it.clickingView(id) }

                caulyListNativeModel.iconViewId?.let { id -> it.iconImageID(id) }

                it
            }.build()


        listNativeAdView = CaulyNativeAdView(activity)
        listNativeAdView!!.setAdInfo(nativeAdInfo)
        listNativeAdView!!.setAdViewListener(object : CaulyNativeAdViewListener {

            override fun onFailedToReceiveNativeAd(adView: CaulyNativeAdView?, errorCode: Int, errorMsg: String?) {
                log.invoke("List Native failed to Load, errorMsg = $errorMsg")
                listNativeAdsListener.onListNativeFail("$errorMsg")
            }

            // Replaces the container's content with the new ad and hands the same container object
            // to the listener every time.
            override fun onReceiveNativeAd(adView: CaulyNativeAdView, isChargableAd: Boolean) {
                listNative?.removeAllViews()
                adView.attachToView(listNative)

                listNative?.let { listNativeAdsListener.onListNativeLoaded(it) }
                log.invoke("List Native is Loaded")
            }
        })

        listNativeAdView!!.request()
    }
}
