/*
 * Loads and shows Audience Network banner, interstitial, single native and list native ads for one
 * activity, behind the Ads base type. Each load method checks its id (and, for natives, the layout
 * id from the base), destroys the previous SDK object kept in a field, builds a new one and
 * reports results to the caller's listener from SDK callbacks. Native layouts are inflated and
 * walked to collect the ids of views named fa_headline, fa_media and similar into a
 * FacebookNativeModel. That model chooses between NativeAd and NativeBannerAd and drives which
 * views are tagged and registered. Interstitial id, option and listener are kept after an
 * auto-load failure so showInterstitial can reload, and a ClearHandler from setInterstitialTimer
 * is started when an interstitial opens and cancelled when it closes.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase.NativeComponentTag
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener
import com.lorratix.adfactory.model.FacebookNativeModel

/**
 * One instance serves one activity; the ad objects, inflated layouts and view-id models live in
 * its fields and are replaced on each load call of the matching kind.
 */
class RdFacebook(private val activity: Activity) : Ads() {

    /**
     * Reads the inherited setLog once at construction and returns that same function from the
     * override, so log keeps calling the base implementation.
     */
    private val setLogFunction = super.setLog
    override val setLog: (Boolean, String) -> Unit
        get() = setLogFunction

    /**
     * These three are written only by the interstitial onError callback under OPTION_AUTO_LOAD and
     * are never cleared, so once set they let every later showInterstitial call restart the load.
     */
    private var interstitialId: String? = null
    private var interstitialOption: PopUpOption? = null
    private var interstitialListener: InterstitialAdsListener? = null

    /**
     * Becomes true only through setTestDevice and is passed with every log message.
     */
    private var testMode = false
    private var bannerAdView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var nativeAd: NativeAd? = null
    private var nativeBannerAd: NativeBannerAd? = null
    private var nativeAdLayout: ViewGroup? = null
    private var nativeAdOptionsView: AdOptionsView? = null
    private var nativeOptionContainer: ViewGroup? = null
    /**
     * Created on the first findNativeViewIds walk and afterwards only replaced by copies, so an id
     * found in an earlier layout stays set unless a later layout has a view of the same name;
     * loadNative reads it right after inflation and needs that walk to have run at least once.
     */
    private lateinit var facebookNativeModel: FacebookNativeModel
    private var listNativeAd: NativeAd? = null
    private var listNativeBannerAd: NativeBannerAd? = null
    private var listNativeAdLayout: ViewGroup? = null
    private var listAdOptionsView: AdOptionsView? = null
    private var listOptionContainer: ViewGroup? = null
    private var listNativeContainer: ViewGroup? = null
    private lateinit var facebookListNativeModel: FacebookNativeModel
    /**
     * Stored so onInterstitialDismissed can reload the same InterstitialAd with the same listener
     * and cache flags without rebuilding the config.
     */
    private var interstitialLoadConfig: InterstitialAd.InterstitialLoadAdConfig? = null
    /**
     * Set by setInterstitialTimer; while it is null the start and cancel calls in the interstitial
     * callbacks do nothing.
     */
    private var clearHandler: ClearHandler? = null

    override fun onResume() {
    }

    override fun onPause() {
    }

    /**
     * Each message goes to setLog together with the current testMode value, which is read at call
     * time, not when the lambda is created.
     */
    override val log: (String) -> Unit = { setLog(testMode, it) }

    /**
     * Starts the SDK with the application context; none of the load methods here call it, so the
     * caller has to.
     */
    fun initialize() {
        AudienceNetworkAds.initialize(activity.applicationContext)
    }

    override fun loadBanner(
        container: ViewGroup,
        bannerId: String,
        bannerAdsListener: BannerAdsListener?
    ) {
        log("loadBanner() Call")
        // An empty id fails straight through the listener and leaves the current banner and
        // container untouched.
        if (bannerId.isEmpty()) {
            log("Banner Id is Empty")
            bannerAdsListener?.onBannerFailToLoad("Banner ID Is Empty")
            return
        }
        // The old AdView is destroyed before the new one is built, so at most one banner object is
        // held; its view stays in the container until the new load's onError or onAdLoaded clears
        // it.
        bannerAdView?.destroy()
        bannerAdView = null
        bannerAdView = AdView(activity, bannerId, AdSize.BANNER_HEIGHT_50)

        bannerAdView?.let { adView ->
            adView.loadAd(
                adView.buildLoadAdConfig()
                    .withAdListener(
                        object : AdListener {
                            override fun onError(ad: Ad?, error: AdError?) {
                                // A null error makes the nullable toString yield the text "null",
                                // so the listener then receives "null" rather than a message.
                                bannerAdsListener?.onBannerFailToLoad(error?.errorMessage.toString())
                                // Clearing on error also removes a banner that an earlier call had
                                // shown in this container.
                                container.removeAllViews()
                                log(
                                    "Banner Failed to Load, errorCode = ${error?.errorMessage}"
                                )
                            }

                            override fun onAdLoaded(ad: Ad?) {
                                bannerAdsListener?.onBannerLoaded()
                                log(
                                    "Banner is Loaded"
                                )
                                // Removing all views first leaves the container holding just this
                                // AdView.
                                container.removeAllViews()
                                container.addView(adView)
                            }

                            override fun onAdClicked(ad: Ad?) {
                            }

                            override fun onLoggingImpression(ad: Ad?) {
                            }
                        }).build()
            )
        }
    }

    /**
     * The ad is stored in interstitialAd and, apart from OPTION_AUTO_SHOW, is displayed only by a
     * later showInterstitial call.
     */
    override fun loadInterstitial(
        interstitialId: String,
        option: PopUpOption,
        adsListener: InterstitialAdsListener?
    ) {
        log("loadInterstitial() Call")

        // Same empty-id rule as the banner: the failure is reported and the existing interstitial
        // is kept.
        if (interstitialId.isEmpty()) {
            log("Interstitial ID is Empty")
            adsListener?.onInterstitialFailToLoad("Interstitial ID is Empty")
            return
        }

        // Destroying first means a loaded but unshown interstitial from an earlier call is
        // discarded.
        interstitialAd?.destroy()
        interstitialAd = null
        interstitialAd = InterstitialAd(activity, interstitialId)

        // The listener closes over option and adsListener from this call, so a reload through the
        // stored config reports to the same listener with the same option.
        interstitialLoadConfig = interstitialAd!!.buildLoadAdConfig().withAdListener(object :
            InterstitialAdListener {

            override fun onAdLoaded(ad: Ad?) {
                log("Interstitial is Loaded")
                adsListener?.onInterstitialLoaded()
                // With OPTION_AUTO_SHOW the ad is shown as soon as it loads unless the activity is
                // finishing or destroyed; in that case it stays loaded and a later
                // showInterstitial can display it.
                if (option == PopUpOption.OPTION_AUTO_SHOW) {
                    if (activity.isFinishing || activity.isDestroyed) {
                    } else {
                        // onInterstitialDisplayed reports the open.
                        interstitialAd?.show()
                    }
                }
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                log("interstitial Failed to Load errorCode = ${adError?.errorCode}, errorMsg = ${adError?.errorMessage}")
                adsListener?.onInterstitialFailToLoad(adError?.errorMessage.toString())
                // Only OPTION_AUTO_LOAD records the request; with other options a failed load
                // leaves showInterstitial nothing to retry.
                if (option == PopUpOption.OPTION_AUTO_LOAD) {
                    // remembered so that showInterstitial() can retry the load
                    this@RdFacebook.interstitialId = interstitialId
                    interstitialOption = option
                    interstitialListener = adsListener
                }
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                log("Interstitial is Closed")
                // Stops the timer that onInterstitialDisplayed started, so it does not outlive a
                // closed ad.
                clearHandler?.cancelTimeout()
                // Under OPTION_AUTO_LOAD the same object is reloaded right after dismissal so the
                // next showInterstitial can find a loaded ad, unless the activity is going away.
                if (option == PopUpOption.OPTION_AUTO_LOAD) {
                    if (activity.isFinishing || activity.isDestroyed) {
                    } else {
                        interstitialAd?.loadAd(
                            interstitialLoadConfig
                        )
                    }
                }
                // The caller hears about the close after the reload has been requested.
                adsListener?.onInterstitialClose()
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                adsListener?.onInterstitialOpend()
                log("interstitial is Open")
                // The timer runs only while the ad is on screen; it starts here and is cancelled
                // on dismissal.
                clearHandler?.startTime()
            }

            override fun onAdClicked(ad: Ad?) {

            }
            override fun onLoggingImpression(ad: Ad?) {
            }

        })
            .withCacheFlags(CacheFlag.ALL)
            .build()

        // Starts the request; every result arrives through the listener built above.
        interstitialAd?.loadAd(
            interstitialLoadConfig
        )
    }

    /**
     * Unlike loadNative, this fills a container it owns and hands that container to the listener,
     * so the caller decides where it goes, for example into a list row.
     */
    override fun loadListNative(
        lostNativeId: String,
        listNativeAdsListener: ListNativeAdsListener
    ) {
        log("loadListNative() Call")

        // The container is inflated once and reused, so every successful load hands the listener
        // the same ViewGroup instance.
        if (listNativeContainer == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listNativeContainer =
                inflater.inflate(R.layout.ad_list_native_container, null) as ViewGroup
        }

        // facebookListNativeLayout comes from the base type; a negative value means no layout was
        // set and fails before any SDK object is made.
        if (facebookListNativeLayout < 0) {
            log("List Native layoutId is Empty")
            listNativeAdsListener.onListNativeFail("List Native layoutId is Empty")
            return
        }

        // The layout check comes before the id check here, the reverse of loadNative, so with both
        // missing the layout message is the one reported.
        if (lostNativeId.isEmpty()) {
            log("List Native ID is Empty")
            listNativeAdsListener.onListNativeFail("List Native ID is Empty")
            return
        }
        // A fresh layout is inflated on every call and the list model is updated from it before
        // the media check below reads it.
        inflateListNativeLayout(facebookListNativeLayout)
        // layouts without a media view are served as native banner ads
        if (facebookListNativeModel.mediaViewId == null) {
            // The previous banner-style ad is unregistered and destroyed so its views are released
            // before a new object takes the field.
            listNativeBannerAd?.unregisterView()
            listNativeBannerAd?.destroy()
            listNativeBannerAd = null
            listNativeBannerAd = NativeBannerAd(activity, lostNativeId)

            listNativeBannerAd?.loadAd(
                listNativeBannerAd!!.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onAdClicked(ad: Ad?) {
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            log("List Native failed to Load, errorMsg = ${error?.errorMessage}")
                            listNativeAdsListener.onListNativeFail(error?.errorMessage.toString())
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // The container gets the newly inflated layout before this callback
                            // checks which ad it belongs to.
                            listNativeContainer?.removeAllViews()
                            listNativeContainer?.addView(listNativeAdLayout)
                            // A callback from an ad object that a later loadListNative call has
                            // replaced stops here.
                            if (listNativeBannerAd == null || listNativeBannerAd != ad) {
                                return
                            }
                            if (listNativeAdLayout == null) {
                                return
                            }
                            // Clears earlier view registrations on this ad before the views are
                            // registered again below.
                            listNativeBannerAd?.unregisterView()

                            // Without an fa_option view the lookup is skipped and
                            // listOptionContainer keeps whatever an earlier load stored.
                            if (facebookListNativeModel.optionViewId != null) {
                                listOptionContainer =
                                    listNativeAdLayout?.findViewById(facebookListNativeModel.optionViewId!!)
                            }
                            // The layout root is cast to NativeAdLayout, so list layouts need that
                            // type as their root for the options view to be built.
                            listOptionContainer?.let { container ->
                                listAdOptionsView = AdOptionsView(
                                    activity,
                                    listNativeBannerAd!!,
                                    listNativeAdLayout as NativeAdLayout,
                                    AdOptionsView.Orientation.HORIZONTAL,
                                    20
                                )
                                container.removeAllViews()
                                container.addView(listAdOptionsView)
                            }

                            // The same layout is passed as the view to search and as the container
                            // to register, so every tagged view has to sit inside it.
                            registerNativeBannerAdViews(
                                listNativeBannerAd!!,
                                listNativeAdLayout as View,
                                facebookListNativeModel,
                                listNativeAdLayout as ViewGroup
                            )
                            // The listener gets the shared container, not the inflated layout
                            // inside it.
                            listNativeContainer?.let {
                                listNativeAdsListener.onListNativeLoaded(it)
                            }
                            log("List Native is Loaded")
                        }

                    }).build()
            )
        } else {
            // Media layouts use a full NativeAd; its predecessor is released the same way as the
            // banner-style branch.
            listNativeAd?.unregisterView()
            listNativeAd?.destroy()
            listNativeAd = null
            listNativeAd = NativeAd(activity, lostNativeId)

            listNativeAd?.loadAd(
                listNativeAd!!.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onAdClicked(ad: Ad?) {
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            log("List Native failed to Load, errorMsg = ${error?.errorMessage}")
                            listNativeAdsListener.onListNativeFail(error?.errorMessage.toString())
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            listNativeContainer?.removeAllViews()
                            listNativeContainer?.addView(listNativeAdLayout)
                            if (listNativeAd == null || listNativeAd != ad) {
                                return
                            }
                            if (listNativeAdLayout == null) {
                                return
                            }
                            listNativeAd?.unregisterView()

                            if (facebookListNativeModel.optionViewId != null) {
                                listOptionContainer =
                                    listNativeAdLayout?.findViewById(facebookListNativeModel.optionViewId!!)
                            }
                            // The full native ad uses the AdOptionsView constructor without
                            // orientation or size arguments.
                            listOptionContainer?.let { container ->
                                listAdOptionsView = AdOptionsView(
                                    activity,
                                    listNativeAd!!,
                                    listNativeAdLayout as NativeAdLayout,
                                )
                                container.removeAllViews()
                                container.addView(listAdOptionsView)
                            }

                            // registerNativeAdViews passes a media view to the SDK, which the
                            // banner-style registration does not.
                            registerNativeAdViews(
                                listNativeAd!!,
                                listNativeAdLayout as View,
                                facebookListNativeModel,
                                listNativeAdLayout as ViewGroup
                            )
                            listNativeContainer?.let {
                                listNativeAdsListener.onListNativeLoaded(it)
                            }
                            log("List Native is Loaded")
                        }

                    }).build()
            )
        }
    }

    /**
     * Shows the ad inside the caller's container, replacing whatever was there, and reports
     * through nativeAdsListener, which may be null.
     */
    override fun loadNative(
        container: ViewGroup,
        nativeId: String,
        nativeAdsListener: NativeAdsListener?
    ) {
        log("loadNative() Call")

        // Both checks run before inflation, so a rejected call leaves the previous ad and layout
        // in place.
        if (nativeId.isEmpty()) {
            log("Native ID is Empty")
            nativeAdsListener?.onNativeFailToLoad("Native ID is Empty")
            return
        }
        if (facebookNativeLayout < 0) {
            log("Native layoutId is Empty")
            nativeAdsListener?.onNativeFailToLoad("Native layoutId is Empty")
            return
        }
        // The layout and facebookNativeModel are refreshed here, and the mediaViewId read right
        // after this decides which SDK ad type is requested.
        inflateNativeLayout(facebookNativeLayout)
        // layouts without a media view are served as native banner ads
        if (facebookNativeModel.mediaViewId == null) {
            // Releases the previous banner-style ad so its registered views are freed before the
            // field is reassigned.
            nativeBannerAd?.unregisterView()
            nativeBannerAd?.destroy()
            nativeBannerAd = null
            nativeBannerAd = NativeBannerAd(activity, nativeId)

            nativeBannerAd?.loadAd(
                nativeBannerAd!!.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onAdClicked(ad: Ad?) {
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            log("Native failed to Load, errorMsg = ${error?.errorMessage}")
                            nativeAdsListener?.onNativeFailToLoad(error?.errorMessage.toString())
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // Ignores callbacks from an ad object that a later loadNative call has
                            // already replaced, before they touch any container.
                            if (nativeBannerAd == null || nativeBannerAd != ad) {
                                return
                            }
                            if (nativeAdLayout == null) {
                                return
                            }
                            // The caller's container is changed only once the ad is known to be
                            // current and a layout exists, so a stale or failed load leaves it as
                            // it was.
                            container.removeAllViews()
                            container.addView(nativeAdLayout)
                            // Clears earlier registrations before the views are registered again
                            // below.
                            nativeBannerAd?.unregisterView()

                            // Without an fa_option view the lookup is skipped and
                            // nativeOptionContainer keeps the value stored by an earlier load.
                            if (facebookNativeModel.optionViewId != null) {
                                nativeOptionContainer =
                                    nativeAdLayout?.findViewById(facebookNativeModel.optionViewId!!)
                            }
                            // The options view needs the layout root to be a NativeAdLayout,
                            // because of the cast in its constructor call.
                            nativeOptionContainer?.let { container ->
                                nativeAdOptionsView = AdOptionsView(
                                    activity,
                                    nativeBannerAd!!,
                                    nativeAdLayout as NativeAdLayout,
                                    AdOptionsView.Orientation.HORIZONTAL,
                                    20
                                )
                                container.removeAllViews()
                                container.addView(nativeAdOptionsView)
                            }

                            // The layout serves both as the place to find views and as the
                            // container to register.
                            registerNativeBannerAdViews(
                                nativeBannerAd!!,
                                nativeAdLayout as View,
                                facebookNativeModel,
                                nativeAdLayout as ViewGroup
                            )
                            // Reported only after the views are registered, so the listener sees a
                            // fully bound ad.
                            nativeAdsListener?.onNativeLoaded()
                            log("Native is Loaded")
                        }

                    }).build()
            )
        } else {
            // A layout with fa_media gets a full NativeAd; the previous one is released first.
            nativeAd?.unregisterView()
            nativeAd?.destroy()
            nativeAd = null
            nativeAd = NativeAd(activity, nativeId)

            nativeAd?.loadAd(
                nativeAd!!.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onAdClicked(ad: Ad?) {
                        }

                        override fun onMediaDownloaded(ad: Ad?) {
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                        }

                        override fun onError(ad: Ad?, error: AdError?) {
                            log("Native failed to Load, errorMsg = ${error?.errorMessage}")
                            nativeAdsListener?.onNativeFailToLoad(error?.errorMessage.toString())
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // Ignores callbacks from an ad object that a later loadNative call has
                            // already replaced, before they touch any container.
                            if (nativeAd == null || nativeAd != ad) {
                                return
                            }
                            if (nativeAdLayout == null) {
                                return
                            }
                            // Same ordering as the banner-style branch: the container changes only
                            // after the current-ad and layout checks pass.
                            container.removeAllViews()
                            container.addView(nativeAdLayout)
                            nativeAd?.unregisterView()

                            if (facebookNativeModel.optionViewId != null) {
                                nativeOptionContainer =
                                    nativeAdLayout?.findViewById(facebookNativeModel.optionViewId!!)
                            }
                            // The full native ad uses the AdOptionsView constructor with default
                            // orientation and size.
                            nativeOptionContainer?.let { container ->
                                nativeAdOptionsView = AdOptionsView(
                                    activity,
                                    nativeAd!!,
                                    nativeAdLayout as NativeAdLayout,
                                )
                                container.removeAllViews()
                                container.addView(nativeAdOptionsView)
                            }

                            // Registration binds the ad's text and media to the tagged views found
                            // by the layout walk.
                            registerNativeAdViews(
                                nativeAd!!,
                                nativeAdLayout as View,
                                facebookNativeModel,
                                nativeAdLayout as ViewGroup
                            )
                            // Called only on the path that reached registration; the early returns
                            // above report nothing.
                            nativeAdsListener?.onNativeLoaded()
                            log("Native is Loaded")
                        }

                    }).build()
            )
        }
    }

    /**
     * Destroys the six ad objects held in fields; the list layouts, containers, view-id models and
     * clearHandler are left as they are.
     */
    override fun onDestroy() {
        bannerAdView?.destroy()
        bannerAdView = null

        nativeAd?.unregisterView()
        nativeAd?.destroy()
        nativeAd = null

        nativeBannerAd?.unregisterView()
        nativeBannerAd?.destroy()
        nativeBannerAd = null

        listNativeAd?.unregisterView()
        listNativeAd?.destroy()
        listNativeAd = null

        listNativeBannerAd?.unregisterView()
        listNativeBannerAd?.destroy()
        listNativeBannerAd = null

        interstitialAd?.destroy()
        interstitialAd = null

        // Dropping these references releases the native layout and options view for garbage
        // collection.
        nativeAdLayout = null
        nativeAdOptionsView = null
    }

    /**
     * Sets up the ClearHandler that the interstitial callbacks start and cancel; time is passed on
     * unchanged.
     */
    override fun setInterstitialTimer(
        act: Activity,
        time: Int,
        interstitialTimerListener: InterstitialTimerListener
    ) {
        // A time of 0 returns without touching clearHandler, so a handler set by an earlier call
        // stays active.
        if (time == 0) {
            log("don't skip Interstitial")
            return
        }
        // Replaces any earlier handler; it is built with the act argument, which may differ from
        // the activity this instance holds.
        clearHandler = ClearHandler(act, time, interstitialTimerListener)
    }

    /**
     * Turns on the SDK's test mode and sets testMode, which changes what log passes to setLog.
     */
    override fun setTestDevice(testKey: String, useTestId: Boolean) {
        testMode = true
        AdSettings.setTestMode(true)
    }

    /**
     * Inflating with a null parent gives a detached tree whose root layout attributes are not
     * applied until it is added to a container.
     */
    private fun inflateNativeLayout(layoutId: Int) {
        try {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            nativeAdLayout = inflater.inflate(layoutId, null) as ViewGroup
            findNativeViewIds(nativeAdLayout as ViewGroup, layoutId)
        } catch (e: Exception) {
            // On a failure the exception is printed, the walk may not have run, and nativeAdLayout
            // keeps its previous value.
            e.printStackTrace()
        }
    }

    /**
     * Same as inflateNativeLayout, for the list layout and model.
     */
    private fun inflateListNativeLayout(layoutId: Int) {
        try {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listNativeAdLayout = inflater.inflate(layoutId, null) as ViewGroup
            findListNativeViewIds(listNativeAdLayout as ViewGroup, layoutId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when show() was called; every other path returns false and may start a
     * reload.
     */
    override fun showInterstitial(): Boolean {
        log("showInterstitial() Call")

        if (interstitialAd == null) {
            log("interstitial is not loaded")
            return false
        } else if (!interstitialAd!!.isAdLoaded || activity.isFinishing || activity.isDestroyed) {
            log("interstitial is not loaded")
            // The retry happens only after an OPTION_AUTO_LOAD failure stored these fields; for
            // example, after one such failure each showInterstitial call while the ad is not
            // loaded returns false and requests a new load.
            if (interstitialId != null &&
                interstitialOption != null
            ) {
                loadInterstitial(
                    interstitialId!!,
                    interstitialOption!!, interstitialListener
                )
            }
            return false
        }
        interstitialAd?.show()
        return true
    }

    // Walks the layout and records the ids of the views named fa_* in the native model.
    private fun findNativeViewIds(vg: ViewGroup, layoutId: Int) {
        // The model is built with the first walk's layoutId and kept for later walks, which only
        // copy new ids into it.
        if (!::facebookNativeModel.isInitialized) {
            facebookNativeModel =
                FacebookNativeModel(layoutId)
        }
        for (i in 0 until vg.childCount) {
            val child = vg.getChildAt(i)

            // Groups other than MediaView are searched recursively and can match only fa_option; a
            // MediaView is treated as a leaf so it can match fa_media or fa_app_icon.
            if (child is ViewGroup && child !is MediaView) {
                // Views without an id have View.NO_ID (-1), and skipping ids that are not positive
                // keeps getResourceEntryName from being called on them.
                if (child.id > 0
                ) {
                    if (activity.resources.getResourceEntryName(child.id) == "fa_option") {
                        facebookNativeModel = facebookNativeModel.copy(optionViewId = child.id)
                    }
                }
                findNativeViewIds(child, layoutId)
            } else {
                child.apply {
                    if (id <= 0) return@apply
                    // Unrecognised names are ignored; if two views share a name, the one visited
                    // last in depth-first child order wins.
                    when (activity.resources.getResourceEntryName(id)) {
                        "fa_headline" -> facebookNativeModel =
                            facebookNativeModel.copy(headlineViewId = id)
                        "fa_body" -> facebookNativeModel =
                            facebookNativeModel.copy(bodyViewId = id)
                        "fa_call_to_action" -> facebookNativeModel =
                            facebookNativeModel.copy(callToActionId = id)
                        "fa_media" -> facebookNativeModel =
                            facebookNativeModel.copy(mediaViewId = id)
                        "fa_app_icon" -> facebookNativeModel =
                            facebookNativeModel.copy(iconViewId = id)
                        "fa_subtitle" -> facebookNativeModel =
                            facebookNativeModel.copy(subtitleViewId = id)
                    }
                }
            }
        }
    }

    // Same as findNativeViewIds, for the list native model.
    private fun findListNativeViewIds(vg: ViewGroup, layoutId: Int) {
        // Same walk as findNativeViewIds, but it fills facebookListNativeModel, so the two native
        // kinds keep separate view ids.
        if (!::facebookListNativeModel.isInitialized) {
            facebookListNativeModel =
                FacebookNativeModel(layoutId)
        }
        for (i in 0 until vg.childCount) {
            val child = vg.getChildAt(i)

            if (child is ViewGroup && child !is MediaView) {
                if (child.id > 0
                ) {
                    if (activity.resources.getResourceEntryName(child.id) == "fa_option") {
                        facebookListNativeModel = facebookListNativeModel.copy(optionViewId = child.id)
                    }
                }
                findListNativeViewIds(child, layoutId)
            } else {
                child.apply {
                    if (id <= 0) return@apply
                    when (activity.resources.getResourceEntryName(id)) {
                        "fa_headline" -> facebookListNativeModel =
                            facebookListNativeModel.copy(headlineViewId = id)
                        "fa_body" -> facebookListNativeModel =
                            facebookListNativeModel.copy(bodyViewId = id)
                        "fa_call_to_action" -> facebookListNativeModel =
                            facebookListNativeModel.copy(callToActionId = id)
                        "fa_media" -> facebookListNativeModel =
                            facebookListNativeModel.copy(mediaViewId = id)
                        "fa_app_icon" -> facebookListNativeModel =
                            facebookListNativeModel.copy(iconViewId = id)
                        "fa_subtitle" -> facebookListNativeModel =
                            facebookListNativeModel.copy(subtitleViewId = id)
                    }
                }
            }
        }
    }

    /**
     * Looks up the views named in the model, tags them with their component role, fills their text
     * from the ad and registers them with the SDK.
     */
    private fun registerNativeAdViews(
        nativead: NativeAd,
        uiContainer: View,
        nativeViewBinder: FacebookNativeModel,
        container: ViewGroup
    ) {
        // Only the icon, call-to-action button and media view go into the clickable list; the
        // headline, body and subtitle are tagged but not clickable.
        val clickables = arrayListOf<View>()
        var iconView: MediaView? = null
        var headlineView: TextView? = null
        var bodyView: TextView? = null
        var subtitleView: TextView? = null
        var ctaButton: Button? = null
        var mediaView: MediaView? = null
        nativeViewBinder.also { binder ->
            iconView = binder.iconViewId?.let {
                // The cast means the fa_app_icon view has to be a MediaView.
                uiContainer.findViewById(it) as MediaView
            }
            iconView?.let {
                clickables.add(it)
                // Tagging tells the SDK which ad component each view shows.
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_ICON
                )
            }

            headlineView = binder.headlineViewId?.let {
                uiContainer.findViewById(it)
            }
            headlineView?.let {
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_TITLE
                )
            }

            bodyView =
                binder.bodyViewId?.let {
                    uiContainer.findViewById(
                        it
                    )
                }
            bodyView?.let {
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_BODY
                )
            }

            subtitleView = binder.subtitleViewId?.let {
                uiContainer.findViewById(it)
            }
            subtitleView?.let {
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_SOCIAL_CONTEXT
                )
            }

            ctaButton = binder.callToActionId?.let {
                // The cast means the fa_call_to_action view has to be a Button.
                uiContainer.findViewById(it) as Button
            }
            ctaButton?.let {
                clickables.add(it)
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_CALL_TO_ACTION
                )
            }

            mediaView = binder.mediaViewId?.let {
                uiContainer.findViewById(it) as MediaView
            }
            mediaView?.let {
                clickables.add(it)
            }
        }

        // Text is set only on views the layout actually has; any view missing from the model stays
        // null and is skipped.
        subtitleView?.text = nativead.adSocialContext

        ctaButton?.text = nativead.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        ctaButton?.visibility =
            if (nativead.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        // The headline view is filled with the advertiser name, not a separate title.
        headlineView?.text = nativead.advertiserName
        bodyView?.text = nativead.adBodyText

        // without a media view the icon view takes its place
        if (mediaView == null) {
            // The icon already went into clickables above, so in this case it appears twice and is
            // also passed as both the media and the icon view.
            clickables.add(iconView as MediaView)
            mediaView = iconView
        }

        // The SDK binds the ad to the container and the media and icon views, and clicks to the
        // listed views.
        nativead.registerViewForInteraction(
            container,
            mediaView,
            iconView,
            clickables
        )
    }

    /**
     * Same lookup and tagging as registerNativeAdViews, but for a NativeBannerAd, whose
     * registration takes no media view.
     */
    private fun registerNativeBannerAdViews(
        nativead: NativeBannerAd,
        uiContainer: View,
        nativeViewBinder: FacebookNativeModel,
        container: ViewGroup
    ) {
        val clickables = arrayListOf<View>()
        var iconView: MediaView? = null
        var headlineView: TextView? = null
        var bodyView: TextView? = null
        var subtitleView: TextView? = null
        var ctaButton: Button? = null
        var mediaView: MediaView? = null
        nativeViewBinder.also { binder ->
            iconView = binder.iconViewId?.let {
                uiContainer.findViewById(it) as MediaView
            }
            iconView?.let {
                clickables.add(it)
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_ICON
                )
            }

            headlineView = binder.headlineViewId?.let {
                uiContainer.findViewById(it)
            }
            headlineView?.let {
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_TITLE
                )
            }

            bodyView =
                binder.bodyViewId?.let {
                    uiContainer.findViewById(
                        it
                    )
                }
            bodyView?.let {
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_BODY
                )
            }

            subtitleView = binder.subtitleViewId?.let {
                uiContainer.findViewById(it)
            }
            subtitleView?.let {
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_SOCIAL_CONTEXT
                )
            }

            ctaButton = binder.callToActionId?.let {
                uiContainer.findViewById(it) as Button
            }
            ctaButton?.let {
                clickables.add(it)
                NativeComponentTag.tagView(
                    it,
                    NativeComponentTag.AD_CALL_TO_ACTION
                )
            }

            mediaView = binder.mediaViewId?.let {
                uiContainer.findViewById(it) as MediaView
            }
            mediaView?.let { clickables.add(it) }
        }

        subtitleView?.text = nativead.adSocialContext

        ctaButton?.text = nativead.adCallToAction
        ctaButton?.visibility =
            if (nativead.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        headlineView?.text = nativead.advertiserName
        bodyView?.text = nativead.adBodyText

        // loadNative and loadListNative take this path only when the model has no media id, so
        // mediaView is null there and the icon is added to clickables a second time.
        if (mediaView == null) clickables.add(iconView as MediaView)

        // Only the icon view is passed as a view argument; a found media view takes part only
        // through the clickable list.
        nativead.registerViewForInteraction(
            container,
            iconView,
            clickables
        )
    }
}
