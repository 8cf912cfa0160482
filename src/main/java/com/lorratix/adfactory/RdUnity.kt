/*
 * Adapts Unity Ads to the Ads base class by showing banner and native slots as 320x50 Unity
 * BannerView placements and routing interstitials through the global UnityAds listener. Unity is
 * initialized lazily: every load path calls initialize(), which needs setAppId beforehand and
 * skips the call once the SDK reports it is initialized. The timer built by setInterstitialTimer
 * starts when an interstitial opens and is cancelled when it finishes. testMode from setTestDevice
 * reaches the SDK only if it is set before the first initialize().
 */
package com.lorratix.adfactory

import android.app.Activity
import android.view.ViewGroup
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

/**
 * Keeps at most one banner and one native BannerView alive; each new load destroys the previous
 * view, and onDestroy releases both.
 */
class RdUnity(mActivity:Activity): Ads() {

    private val activity = mActivity
    private var appId:String? = null
    private var testMode = false
    /**
     * The base setLog is captured once at construction, and the override below returns this
     * captured function.
     */
    private val setLogHandler = super.setLog
    override val setLog: (show: Boolean, log: String) -> Unit get() = setLogHandler
    /**
     * Turns log(message) into setLog(testMode, message); testMode is read on each call, so a later
     * setTestDevice changes the flag passed for later messages.
     */
    private inner class LogForwarder: (String) -> Any{
        override fun invoke(message: String): Any { forwardLog(message); return Unit }
        fun forwardLog(message: String): Any {
            return setLog(testMode, message)
        }
    }
    private val logHandler = LogForwarder()
    override val log: (log: String) -> Any get() = logHandler
    private var bannerView: BannerView? = null
    private var nativeView: BannerView? = null
    private var interstitialId: String? = null

    /**
     * A missing appId is reported through setLog with show set to true, whatever testMode is, and
     * Unity is not started.
     */
    fun initialize(){
        if(appId == null){
            setLog(true, "AppId is Empty")
        }else{
            if(!UnityAds.isInitialized()){
                // The last argument passes false for per-placement loading, and testMode is fixed
                // at whatever value it has when this first runs.
                UnityAds.initialize(activity, appId, testMode, false)
            }
        }
    }

    override fun loadBanner(
        container: ViewGroup,
        bannerId: String,
        bannerAdsListener: BannerAdsListener?
    ) {
        log("loadBanner() Call")
        initialize()
        // An empty id fails synchronously through the listener, and no view is created.
        if(bannerId.isEmpty()){
            log("Banner Id is Empty")
            if(bannerAdsListener != null){
                kotlin.run {
                    bannerAdsListener.onBannerFailToLoad("Banner ID Is Empty")
                }
            }
        }else{
            // The old banner is destroyed before a new one is built, so a reload never leaves two
            // live banners.
            if(bannerView != null){
                bannerView!!.destroy()
                bannerView = null
            }
            val view = BannerView(activity, bannerId, UnityBannerSize(320,50))
            view.listener = object : BannerView.IListener{
                override fun onBannerFailedToLoad(
                    bannerView: BannerView?,
                    errorInfo: BannerErrorInfo?
                ) {
                    if(bannerAdsListener != null){
                        kotlin.run {
                            bannerAdsListener.onBannerFailToLoad(errorInfo?.errorMessage.toString())
                        }
                    }
                    log("Banner Failed To Loaded, "+errorInfo?.errorMessage.toString())
                }

                override fun onBannerLoaded(bannerView: BannerView?) {
                    // The container is cleared only on a successful load, so its previous content
                    // stays in place when loading fails.
                    container.removeAllViews()
                    container.addView(view)
                    if(bannerAdsListener != null){
                        kotlin.run {
                            bannerAdsListener.onBannerLoaded()
                        }
                    }
                    log("Banner Is Loaded")
                }

                override fun onBannerClick(bannerView: BannerView?) {

                }

                override fun onBannerLeftApplication(bannerView: BannerView?) {

                }
            }
            view.load()
            // The view is stored as soon as load() starts, so onDestroy or the next load can
            // destroy it while it is still loading.
            bannerView = view
        }
    }

    override fun loadInterstitial(
        interstitialId: String,
        option: PopUpOption,
        listener: InterstitialAdsListener?
    ) {
        log("loadInterstitial() Call")
        if(interstitialId.isEmpty()){
            log("Interstitial ID is Empty")
            if(listener != null){
                kotlin.run {
                    listener.onInterstitialFailToLoad("Interstitial ID is Empty")
                }
            }
        }else{
            // Stored so showInterstitial can show this placement later.
            this.interstitialId = interstitialId
            // auto-show happens at most once per load
            var showCount = 0
            initialize()
            // setListener replaces any earlier global listener, so only the latest call's option
            // and callbacks get events. onUnityAdsReady filters by placement, but start, finish
            // and error fire for any placement.
            UnityAds.setListener(object : IUnityAdsListener{
                override fun onUnityAdsReady(placementId: String?) {
                    if(option == PopUpOption.OPTION_AUTO_SHOW) {
                        // Auto-show waits for this placement to be ready and for the activity to
                        // still be alive.
                        if (placementId == interstitialId && !activity.isFinishing && !activity.isDestroyed && UnityAds.isReady(interstitialId)) {
                            if(showCount == 0){
                                UnityAds.show(activity, interstitialId)
                                showCount++
                            }
                        }
                    }
                    if (placementId ==  interstitialId){
                        log("Interstitial is Loaded $placementId")
                    }
                    // onInterstitialLoaded can fire twice for one load: once from the isReady
                    // check below and again from this callback.
                    if (placementId ==  interstitialId && listener != null){
                        listener.onInterstitialLoaded()
                    }

                }

                override fun onUnityAdsStart(placementId: String?) {
                    log("interstitial is Open")
                    if(listener != null){
                        kotlin.run {
                            listener.onInterstitialOpend()
                        }
                    }
                    // Starts the skip timer only when a timer was configured with a nonzero time.
                    clearHandler?.startTime()
                }

                override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {
                    log("Interstitial is Closed")
                    clearHandler?.cancelTimeout()
                    if(listener != null){
                        listener.onInterstitialClose()
                    }
                }

                override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
                    log("Interstitial Failed To Loaded, $message?")
                    if(listener != null){
                        listener.onInterstitialFailToLoad(message.toString())
                    }
                }
            })
            // Covers a placement that is already ready when this is called.
            if(UnityAds.isReady(interstitialId)){
                log("Interstitial is Loaded $interstitialId")
                if(listener != null){
                    listener.onInterstitialLoaded()
                }
            }
            if(option == PopUpOption.OPTION_AUTO_SHOW) {
                println("option == PopUpOption.OPTION_AUTO_SHOW = true")
                // Shares showCount with the listener. If the ad is ready here, it is shown and
                // showCount becomes 1, so a later ready event for the same id does not show it
                // again.
                if (UnityAds.isReady(interstitialId) && showCount == 0 && !activity.isFinishing && !activity.isDestroyed) {
                    UnityAds.show(activity, interstitialId)
                    showCount++
                }
            }
        }

    }

    override fun loadListNative(
        lostNativeId: String,
        listNativeAdsListener: ListNativeAdsListener
    ) {
        // Always reports failure, and the id is ignored.
        listNativeAdsListener.onListNativeFail("No Ads")
    }

    override fun loadNative(
        container: ViewGroup,
        nativeId: String,
        nativeAdsListener: NativeAdsListener?
    ) {
        initialize()
        if(nativeId.isEmpty()){
            log("Native ID is Empty")
            if(nativeAdsListener != null){
                kotlin.run {
                    nativeAdsListener.onNativeFailToLoad("Native ID is Empty")
                }
            }
        }else{
            if(nativeView != null){
                nativeView!!.destroy()
                nativeView = null
            }
            // Native slots reuse a 320x50 banner placement; otherwise this follows the loadBanner
            // flow.
            val view = BannerView(activity, nativeId, UnityBannerSize(320,50))
            view.listener = object : BannerView.IListener{
                override fun onBannerFailedToLoad(
                    bannerView: BannerView?,
                    errorInfo: BannerErrorInfo?
                ) {
                    if(nativeAdsListener != null){
                        kotlin.run {
                            nativeAdsListener.onNativeFailToLoad(errorInfo?.errorMessage.toString())
                        }
                    }
                    log("Native Failed To Loaded, "+errorInfo?.errorMessage.toString())
                }

                override fun onBannerLoaded(bannerView: BannerView?) {
                    container.removeAllViews()
                    container.addView(view)
                    if(nativeAdsListener != null){
                        kotlin.run {
                            nativeAdsListener.onNativeLoaded()
                        }
                    }
                    log("Native Is Loaded")
                }

                override fun onBannerClick(bannerView: BannerView?) {

                }

                override fun onBannerLeftApplication(bannerView: BannerView?) {

                }
            }
            view.load()
            nativeView = view
        }
    }

    /**
     * No Unity work is needed on pause or resume.
     */
    override fun onPause() {

    }

    override fun onResume() {

    }

    /**
     * Releases both views. The interstitial listener and clearHandler are left as they are.
     */
    override fun onDestroy() {
        if(bannerView != null){
            bannerView!!.destroy()
            bannerView = null
        }
        if(nativeView != null){
            nativeView!!.destroy()
            nativeView = null
        }
    }

    /**
     * Only the first non-empty id is kept. For example, setAppId("a") followed by setAppId("b")
     * leaves appId as "a".
     */
    fun setAppId(appId:String){
        if(appId.isEmpty()){
            setLog(true, "AppId is Empty")
        }else{
           if(appId.isNotEmpty() && this.appId == null){
               this.appId = appId
           }
        }
    }

    /**
     * Null until setInterstitialTimer gets a nonzero time, so the ?. calls in the interstitial
     * listener do nothing until then.
     */
    private var clearHandler:ClearHandler? = null
    override fun setInterstitialTimer(
        act: Activity,
        time: Int,
        interstitialTimerListener: InterstitialTimerListener
    ) {
        // A time of 0 logs and leaves any earlier clearHandler in place.
        if(time == 0){
            log("don't skip Interstitial")
        }
        else{
            clearHandler = ClearHandler(act, time,interstitialTimerListener)
        }
    }

    /**
     * testKey and useTestId are ignored; this only switches on testMode.
     */
    override fun setTestDevice(testKey: String, useTestId: Boolean) {
        testMode = true
    }

    /**
     * Returns true once a show has been requested for a ready placement. Unlike auto-show, it does
     * not check whether the activity is finishing.
     */
    override fun showInterstitial():Boolean{
        log("showInterstitial() Call")
        return if(interstitialId != null){
            if(UnityAds.isReady(interstitialId)){
                UnityAds.show(activity, interstitialId)
                true
            }else{
                log("interstitial is not loaded")
                false
            }
        }else{
            log("call showInterstitial after loadInterstitial")
            false
        }
    }

}
