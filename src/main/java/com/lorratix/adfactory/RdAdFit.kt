/*
 * Wraps the AdFit SDK behind the shared Ads contract, building one BannerAdView for each ad kind
 * (banner, interstitial, native, list native) and passing each view's load result to the caller's
 * listener. Each load call destroys the earlier view of that kind before building a new one.
 * Interstitials are loaded first and shown later through AdfitInterstitial, either by
 * showInterstitial or automatically when the PopUpOption asks for it. The ClearHandler from
 * setInterstitialTimer is passed along whenever it is set. The host's onPause, onResume and
 * onDestroy are forwarded to the held views.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.ads.ba.BannerAdView
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener

class RdAdFit(private val mActivity: Activity) : Ads() {

    /**
     * Set only by setTestDevice and never reset. It is read when each view is built and on every
     * log call.
     */
    private var testMode = false
    /**
     * Set when an interstitial finishes loading. It is cleared by showInterstitial once the ad is
     * opened, so a second call returns false until the next load completes.
     */
    internal var interstitialLoaded = false // Interstitial 이 로드 완료여부

    private var bannerView: BannerAdView? = null
    private var interstitialView: BannerAdView? = null
    private var nativeView: BannerAdView? = null
    private var listNativeView: BannerAdView? = null // list Native 용 View
    private var listNativeContainer: ViewGroup? = null // list Native 광고를 담을 container

    internal var clearHandler: ClearHandler? = null // 전면광고 타이머
    internal var interstitialListener: InterstitialAdsListener? = null // 전면광고 Listener
    /**
     * Remembered together with the option so reloadInterstitial can repeat the last request with
     * the same id, option and listener.
     */
    private var interstitialId: String = ""
    private var interstitialOption: PopUpOption = PopUpOption.OPTION_AUTO_NONE

    /*
    * lambda setLog
    * */
    override val setLog: (adFitTestMode: Boolean, logMessage: String) -> Unit = super.setLog

    // log 함수 호출시 -> 자동으로 testMode 값을 전달
    override val log: (String) -> Any = { message: String ->
        setLog(testMode, message)
    }

    // 전면 광고 재로드 함수
    private val reloadInterstitial: () -> Unit = {
        interstitialView?.destroy()
        interstitialView = null
        loadInterstitial(interstitialId, interstitialOption, interstitialListener)
    }

    /**
     * Both arguments are ignored. Test mode reaches only views built afterwards, so this must be
     * called before the load methods for it to apply.
     */
    override fun setTestDevice(testKey: String, useTestId: Boolean) {
        testMode = true
    }

    /**
     * An empty id fails at once through the listener and leaves the container untouched. Clicks
     * are not forwarded.
     */
    override fun loadBanner(container: ViewGroup, bannerId: String, bannerAdsListener: BannerAdsListener?) {
        log("loadBanner() Call")
        if (bannerId.isEmpty()) {
            log("Banner ID Is Empty")
            bannerAdsListener?.onBannerFailToLoad("Banner ID Is Empty")
            return
        }

        // Built again on each call, so every banner reports to the listener passed with it.
        val adListener = object : AdListener {
            override fun onAdClicked() {
            }

            override fun onAdFailed(errorCode: Int) {
                val msg: String = getErrorMessage(errorCode)
                log("banner Failed to Load, $msg")
                bannerAdsListener?.onBannerFailToLoad(msg)
            }

            override fun onAdLoaded() {
                bannerAdsListener?.onBannerLoaded()
            }
        }

        // When no banner exists yet, one is built; otherwise the path below destroys the old one
        // first. Either way the new banner gets test mode and the caller's listener.
        if (bannerView == null) {
            bannerView = BannerAdView(mActivity)

            bannerView?.let { banner ->
                banner.setClientId(bannerId)
                banner.setTestMode(testMode)
                banner.setAdListener(adListener)
                banner.loadAd()
                // Emptying the container first means it holds only this banner view.
                container.removeAllViews()
                container.addView(banner)
            }
            return
        }

        bannerView?.destroy()
        bannerView = null
        bannerView = BannerAdView(mActivity)
        bannerView?.let { banner ->
            banner.setClientId(bannerId)
            banner.setTestMode(testMode)
            banner.setAdListener(adListener)
            banner.loadAd()
            container.removeAllViews()
            container.addView(banner)
        }
    }

    /**
     * An empty id fails without storing anything. Otherwise the id, option and listener are saved
     * before the view is built, so reloadInterstitial reuses them.
     */
    override fun loadInterstitial(
        interstitialId: String,
        option: PopUpOption,
        interstitialAdsListener: InterstitialAdsListener?
    ) {
        log("loadInterstitial() Call")

        if (interstitialId.isEmpty()) {
            log("Interstitial ID is Empty")
            interstitialAdsListener?.onInterstitialFailToLoad("Interstitial ID is Empty")
            return
        }

        // A null listener keeps the previous one, so callbacks go to the last non-null listener
        // given.
        interstitialAdsListener?.let {
            this.interstitialListener = it
        }
        this.interstitialId = interstitialId
        this.interstitialOption = option

        // The old popup view is destroyed before the replacement is built, so only one
        // interstitial view is held.
        interstitialView?.destroy()
        interstitialView = null

        interstitialView = BannerAdView(mActivity)
        interstitialView?.let { popup ->
            popup.setTestMode(testMode)
            popup.setClientId(interstitialId)
            popup.setAdListener(object : AdListener {
                override fun onAdLoaded() {
                    // The flag is set before the listener is told, so a listener that calls
                    // showInterstitial from onInterstitialLoaded finds the ad ready.
                    interstitialLoaded = true
                    log("Interstitial is Loaded")
                    interstitialListener?.onInterstitialLoaded()

                    // OPTION_AUTO_LOAD stores the reload lambda in AdfitInterstitial.reload and
                    // returns without showing. OPTION_AUTO_NONE also ends without showing, because
                    // neither branch matches it.
                    if (option == PopUpOption.OPTION_AUTO_LOAD) {
                        AdfitInterstitial.reload = reloadInterstitial
                        return
                    }

                    //autoShow
                    if (option == PopUpOption.OPTION_AUTO_SHOW
                        && !mActivity.isFinishing
                        && !mActivity.isDestroyed) {
                        // The finishing and destroyed checks keep the popup from opening over a
                        // closing activity. The timer handler is passed when set, otherwise null.
                        clearHandler?.let {
                            AdfitInterstitial.openInterstitial(
                                mActivity,
                                popup,
                                interstitialListener,
                                it
                            )
                        } ?:
                        AdfitInterstitial.openInterstitial(mActivity, popup, interstitialListener, null)
                    }
                }

                // The message comes from getErrorMessage. For example, code 302 reaches the
                // listener as "NO_AD ERROR".
                override fun onAdFailed(errorCode: Int) {
                    val msg = getErrorMessage(errorCode)
                    log("Interstitial Failed to Load, $msg")
                    interstitialListener?.onInterstitialFailToLoad(msg)
                }

                override fun onAdClicked() {
                }
            })
            popup.loadAd()
        }
    }

    /**
     * Follows the banner pattern. The previous native view is destroyed, then the replacement is
     * assigned through also before it loads and is placed in the container.
     */
    override fun loadNative(container: ViewGroup, nativeId: String, nativeAdsListener: NativeAdsListener?) {
        log("loadNative() Call")
        if (nativeId.isEmpty()) {
            log("nativeId is Empty")
            nativeAdsListener?.onNativeFailToLoad("nativeId is Empty")
            return
        }

        nativeView?.destroy()
        nativeView = BannerAdView(mActivity).also { n ->
            n.setTestMode(testMode)
            n.setClientId(nativeId)
            n.setAdListener(object : AdListener {
                override fun onAdClicked() {
                }

                override fun onAdFailed(errorCode: Int) {
                    val msg = getErrorMessage(errorCode)
                    log("Native Failed to Load, $msg")
                    nativeAdsListener?.onNativeFailToLoad(msg)
                }

                override fun onAdLoaded() {
                    log("Native is Loaded")
                    nativeAdsListener?.onNativeLoaded()
                }
            })
            n.loadAd()
            container.removeAllViews()
            container.addView(n)
        }
    }

    /**
     * The container is inflated once from ad_list_native_container and reused; later calls only
     * empty it. This happens before the id check, so a call with an empty id still leaves an empty
     * container.
     */
    override fun loadListNative(lostNativeId: String, listNativeAdsListener: ListNativeAdsListener) {
        log("loadListNative() Call")

        //addListNativeContainer
        listNativeContainer?.removeAllViews() ?: run {
            val inflater = mActivity.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listNativeContainer = inflater.inflate(
                                    R.layout.ad_list_native_container, null) as ViewGroup
        }

        if (lostNativeId.isEmpty()) {
            log("List Native Id is Empty")
            listNativeAdsListener.onListNativeFail("list Native Id is Empty")
            return
        }

        // 1. 광고뷰를 셋팅한다.
        listNativeView?.destroy()
        // The new view is assigned before loading, so a later call or onDestroy can reach and
        // destroy it.
        listNativeView = BannerAdView(mActivity).also { n->
            n.setTestMode(testMode)
            n.setClientId(lostNativeId)
            n.setAdListener(object : AdListener {
                override fun onAdClicked() {
                }

                override fun onAdFailed(errorCode: Int) {
                    val msg = getErrorMessage(errorCode)
                    log("List Native Failed to Load, $msg")
                    listNativeAdsListener.onListNativeFail(msg)
                }

                override fun onAdLoaded() {
                    log("List Native is Loaded")
                    // The listener receives the container rather than the view. The view was
                    // already added to the container when the load started.
                    listNativeContainer?.let { container ->
                        listNativeAdsListener.onListNativeLoaded(container)
                    }
                }
            })

            // 2. 광고 로드
            n.loadAd()

            // 3. 컨테이너 안에 광고뷰 추가
            listNativeContainer?.let { c ->
                c.removeAllViews()
                c.addView(n)
            }
        }
    }

    /**
     * A time of 0 returns early and leaves any earlier clearHandler in place. Any other value
     * replaces it with a handler built on act, which need not be mActivity.
     */
    override fun setInterstitialTimer(
        act: Activity,
        time: Int,
        interstitialTimerListener: InterstitialTimerListener
    ) {
        if (time == 0) {
            log("don't skip Interstitial")
            return
        }

        clearHandler = ClearHandler(act, time, interstitialTimerListener)
    }

    override fun showInterstitial(): Boolean {
        log("showInterstitial() Call")
        // True only when a load has completed, a view is held and the activity is alive. The null
        // check here covers the interstitialView!! uses below.
        if (interstitialLoaded && interstitialView != null
            && !mActivity.isFinishing
            && !mActivity.isDestroyed) {

            clearHandler?.let {
                AdfitInterstitial.openInterstitial(
                                            mActivity, interstitialView!!,
                                            interstitialListener, it)
            } ?: AdfitInterstitial.openInterstitial(
                                        mActivity, interstitialView!!, interstitialListener, null)

            // Cleared after opening, so the same loaded ad is not opened twice through this
            // method.
            interstitialLoaded = false
            return true
        }

        log("interstitial is not loaded")
        // Under OPTION_AUTO_LOAD a failed show starts a fresh load, so a later call can succeed.
        // The result is still false.
        if (interstitialOption == PopUpOption.OPTION_AUTO_LOAD) {
            reloadInterstitial()
        }
        return false
    }

    /**
     * Forwards the host's pause to the banner, interstitial and native views.
     */
    override fun onPause() {
        bannerView?.pause()
        interstitialView?.pause()
        nativeView?.pause()
    }

    override fun onResume() {
        bannerView?.resume()
        interstitialView?.resume()
        nativeView?.resume()
    }

    /**
     * Each view is destroyed and nulled, so the next load builds a new one. The list container,
     * listeners and stored interstitial settings are kept.
     */
    override fun onDestroy() {
        bannerView?.destroy()
        bannerView = null
        interstitialView?.destroy()
        interstitialView = null
        nativeView?.destroy()
        nativeView = null
        listNativeView?.destroy()
        listNativeView = null
    }

    /*
    * support function
    * */
    fun getErrorMessage(errorCode: Int): String {
        // Turns an AdFit error code into the text used in logs and listener callbacks. Any
        // unmatched code, such as 404, yields "Unknown ERROR".
        return when (errorCode) {
            202 -> "network error"
            501 -> "AD load Fail ERROR"
            601 -> "ADFIT SDK ERROR"
            301 -> "Error that occurs when you receive an invalid ad response"
            302 -> "NO_AD ERROR"
            else -> "Unknown ERROR"
        }
    }
}
