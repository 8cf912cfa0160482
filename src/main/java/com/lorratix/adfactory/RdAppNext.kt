/*
 * Wraps the Appnext SDK behind the Ads base class to load banner, interstitial, single native and
 * list native ads. Each kind keeps one live SDK object in a field, and every load call destroys
 * and replaces it. Banner and native loads put the ad view into the caller's container only once
 * the SDK reports success, while list native passes its inflated layout to the listener instead.
 * Native layouts are inflated from a layout resource and scanned recursively for views whose
 * resource entry names match fixed tags; the ids found go into an AppnextNativeModel that
 * bindNativeAd uses to fill those views. Interstitial behaviour follows PopUpOption, and an
 * optional ClearHandler is started when an interstitial opens and cancelled when it closes.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.appnext.ads.interstitial.Interstitial
import com.appnext.banners.BannerAdRequest
import com.appnext.banners.BannerListener
import com.appnext.banners.BannerSize
import com.appnext.banners.BannerView
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError
import com.appnext.core.callbacks.OnAdError
import com.appnext.core.callbacks.OnAdOpened
import com.appnext.nativeads.MediaView
import com.appnext.nativeads.NativeAd
import com.appnext.nativeads.NativeAdListener
import com.appnext.nativeads.NativeAdRequest
import com.appnext.nativeads.NativeAdView
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener
import com.lorratix.adfactory.model.AppnextNativeModel

@Suppress("unused", "PrivatePropertyName")
class RdAppNext(private val activity: Activity) : Ads() {

    override val setLog: (Boolean, String) -> Unit = super.setLog

    /**
     * Every message is sent to setLog together with the current testMode flag, so what setLog does
     * with it can change after setTestDevice runs.
     */
    override val log: (String) -> Any = { setLog(testMode, it) }

    private var interstitial: Interstitial? = null
    private var mAdBanner: BannerView? = null
    private var nativeAd: NativeAd? = null
    private var nativeAdLayout: ViewGroup? = null
    /**
     * Created on the first layout scan and never reset. Later scans replace it with copies of the
     * existing model, so ids found earlier stay unless a later scan overwrites them.
     */
    private lateinit var appnextNativeModel: AppnextNativeModel

    // list native
    private var listNativeAd: NativeAd? = null
    private var listNativeAdLayout: ViewGroup? = null
    /**
     * Same lifecycle as appnextNativeModel, but only list native scans and binds use it.
     */
    private lateinit var appnextListNativeModel: AppnextNativeModel


    //? extra config
    private var testMode: Boolean = false
    /**
     * Stays null until setInterstitialTimer gets a nonzero time. The interstitial callbacks reach
     * it through ?., so timing is skipped when it is absent.
     */
    private var clearHandler: ClearHandler? = null
    /**
     * These three fields are filled only when an OPTION_AUTO_LOAD interstitial fails to load, so
     * showInterstitial can repeat that same load request.
     */
    private var interstitialId: String? = null
    private var interstitialOption: PopUpOption? = null
    private var interstitialListenenr: InterstitialAdsListener? = null

    /**
     * The ad view is added to the container only from onAdLoaded. An empty id reports failure at
     * once and creates no view.
     */
    override fun loadBanner(container: ViewGroup, bannerId: String, listener: BannerAdsListener?) {
        log("loadBanner() Call")

        if (bannerId.isEmpty()) {
            log("Banner Id is Empty")
            listener?.onBannerFailToLoad("Banner ID Is Empty")
            return
        }

        // The old banner is destroyed before a new one is built, so at most one banner is held at
        // a time.
        mAdBanner?.destroy()
        mAdBanner = null

        mAdBanner = BannerView(activity)
        mAdBanner?.setPlacementId(bannerId)
        mAdBanner?.setBannerSize(BannerSize.BANNER)
        mAdBanner?.loadAd(BannerAdRequest())

        mAdBanner?.setBannerListener(object : BannerListener() {
            override fun onError(error: AppnextError?) {
                super.onError(error)
                log("Banner is Loaded")
                log("Banner Failed to Load, errorCode = ${error?.errorMessage}")
                // A null error message becomes the text "null" here, because toString on a
                // nullable receiver never throws.
                listener?.onBannerFailToLoad(error?.errorMessage.toString())
            }

            override fun onAdLoaded(bannerId: String?, adSize: AppnextAdCreativeType?) {
                super.onAdLoaded(bannerId, adSize)
                log("Banner is Loaded")
                // The container is cleared first, so after each successful load it holds only this
                // banner.
                container.removeAllViews()
                container.addView(mAdBanner)
                listener?.onBannerLoaded()
            }
        })
    }

    /**
     * A load failure reports the SDK message to the listener. Under OPTION_AUTO_LOAD it also
     * stores the arguments that showInterstitial needs to retry.
     */
    override fun loadInterstitial(
        interstitialId: String,
        option: PopUpOption,
        listener: InterstitialAdsListener?
    ) {
        log("loadInterstitial() Call")

        if (interstitialId.isEmpty()) {
            log("Interstitial ID is Empty")
            listener?.onInterstitialFailToLoad("Interstitial ID is Empty")
            return
        }

        interstitial?.destroy()
        interstitial = null

        // A new Interstitial is created on every call, so its callbacks capture this call's option
        // and listener.
        interstitial = Interstitial(activity, interstitialId)

        interstitial?.apply {
            setMute(true)
            setOnAdLoadedCallback { _, _ ->
                if (option == PopUpOption.OPTION_AUTO_SHOW) {
                    showAd()
                }
                listener?.onInterstitialLoaded()
                log("interstitial is Loaded")
            }

            setOnAdErrorCallback(object : OnAdError {
                override fun adError(msg: String) {
                    listener?.onInterstitialFailToLoad(msg)
                    log("interstitial Failed To Load, $msg")
                    if (option == PopUpOption.OPTION_AUTO_LOAD) {
                        this@RdAppNext.interstitialId = interstitialId
                        this@RdAppNext.interstitialOption = option
                        this@RdAppNext.interstitialListenenr = listener
                    }
                }
            })

            // The timer is cancelled first. Under OPTION_AUTO_LOAD the same Interstitial then
            // loads its next ad, so a later showInterstitial may find one ready.
            setOnAdClosedCallback {
                clearHandler?.cancelTimeout()
                if (option == PopUpOption.OPTION_AUTO_LOAD) {
                    loadAd()
                }
                listener?.onInterstitialClose()
                log("interstitial is Closed")
            }

            setOnAdOpenedCallback(object : OnAdOpened {
                override fun adOpened() {
                    listener?.onInterstitialOpend()
                    log("interstitial is Open")
                    // The timer starts only after the SDK reports the ad opened, and it is paired
                    // with cancelTimeout in the close callback.
                    clearHandler?.startTime()
                }
            })
            loadAd()
        }
    }

    /**
     * Unlike loadNative, no container is touched here. The bound layout is handed to the listener,
     * which decides where to place it.
     */
    override fun loadListNative(nativeId: String, listNativeAdsListener: ListNativeAdsListener) {
        log("loadListNative() call")
        if (nativeId.isEmpty()) {
            log("List Native ID is Empty")
            listNativeAdsListener.onListNativeFail("List Native ID is Empty")
            return
        }

        listNativeAd?.destroy()
        listNativeAd = null
        // The layout is inflated and scanned before the ad is requested, so the model's ids are
        // ready when onAdLoaded binds the ad.
        inflateListNativeLayout(appnextListNativeLayout)

        listNativeAd = NativeAd(activity, nativeId)
        listNativeAd?.setAdListener(object : NativeAdListener() {
            override fun onAdLoaded(ad: NativeAd?, creativeType: AppnextAdCreativeType?) {
                super.onAdLoaded(ad, creativeType)
                log("List Native is Loaded")
                bindNativeAd(ad, appnextListNativeModel, listNativeAdLayout)
                // The listener is called only when a layout exists.
                listNativeAdLayout?.let { listNativeAdsListener.onListNativeLoaded(it) }
            }

            override fun onError(ad: NativeAd?, error: AppnextError?) {
                super.onError(ad, error)
                log("ListNative failed to Load, errorMsg = ${error?.errorMessage}")
                listNativeAdsListener.onListNativeFail(error?.errorMessage.toString())
            }
        })

        // Both caching and creative type are limited to static content.
        listNativeAd?.loadAd(
            NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
        )
    }

    /**
     * The listener hears onNativeLoaded before the ad is bound and placed, so it runs while the
     * container still holds its earlier content.
     */
    override fun loadNative(container: ViewGroup, nativeId: String, listener: NativeAdsListener?) {
        log("loadNative() call")

        if (nativeId.isEmpty()) {
            log("Native ID is Empty")
            listener?.onNativeFailToLoad("Native ID is Empty")
            return
        }

        nativeAd?.destroy()
        nativeAd = null
        inflateNativeLayout(appnextNativeLayout)

        nativeAd = NativeAd(activity, nativeId)
        nativeAd?.setAdListener(object : NativeAdListener() {
            override fun onAdLoaded(ad: NativeAd?, creativeType: AppnextAdCreativeType?) {
                super.onAdLoaded(ad, creativeType)
                listener?.onNativeLoaded()
                log("Native is Loaded")
                bindNativeAd(ad, appnextNativeModel, nativeAdLayout)
                container.removeAllViews()
                container.addView(nativeAdLayout)
            }

            override fun onError(ad: NativeAd?, error: AppnextError?) {
                super.onError(ad, error)
                log("Native failed to Load, errorMsg = ${error?.errorMessage}")
                listener?.onNativeFailToLoad(error?.errorMessage.toString())
            }
        })

        nativeAd?.loadAd(
            NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
        )
    }

    /**
     * Neither resume nor pause has any work here; ad objects are released only in onDestroy.
     */
    override fun onResume() {
    }

    override fun onPause() {
    }

    /**
     * Releases the banner, the interstitial and both native ads and drops their references.
     */
    override fun onDestroy() {
        mAdBanner?.destroy()
        mAdBanner = null
        interstitial?.destroy()
        interstitial = null
        nativeAd?.destroy()
        nativeAd = null
        listNativeAd?.destroy()
        listNativeAd = null
    }

    override fun setInterstitialTimer(
        act: Activity,
        time: Int,
        interstitialTimerListener: InterstitialTimerListener
    ) {
        // A zero time returns early and creates no new handler, leaving any earlier clearHandler
        // in place.
        if (time == 0) {
            log("don't skip Interstitial")
            return
        }
        clearHandler = ClearHandler(act, time, interstitialTimerListener)
    }

    /**
     * testMode only changes from false to true here, so once set it stays true for the life of
     * this instance.
     */
    override fun setTestDevice(testKey: String, useTestId: Boolean) {
        this.testMode = true
    }

    /**
     * Returns true only when a loaded ad is shown. For example, with no interstitial it returns
     * false. With a loaded one it shows the ad and returns true. With one not yet loaded it
     * returns false, and if remembered arguments exist it first starts a fresh loadInterstitial.
     */
    override fun showInterstitial(): Boolean {
        log("showInterstitial() Call")
        return if (interstitial != null) {
            if (interstitial!!.isAdLoaded) {
                interstitial!!.showAd()
                true
            } else {
                log("Interstitial is Not loading")
                if (interstitialId != null && interstitialOption != null) {
                    loadInterstitial(interstitialId!!, interstitialOption!!, interstitialListenenr)
                }
                false
            }
        } else {
            log("call showInterstitial after loadInterstitial")
            false
        }
    }

    /**
     * The layout is inflated with a null parent, so the view stays detached until loadNative adds
     * it to a container. An exception is printed and swallowed, which leaves nativeAdLayout with
     * its previous value.
     */
    private fun inflateNativeLayout(layout: Int) {
        try {
            val inflater = activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            nativeAdLayout = inflater.inflate(layout, null) as ViewGroup
            collectNativeViewIds(nativeAdLayout!!, layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks the view tree depth first and records ids by resource entry name. Only NativeAdView or
     * MediaView groups can match an_root or an_media, and only non-group views can match
     * an_headline, an_body, an_rating or an_app_icon. For example, a TextView whose id entry name
     * is an_body sets bodyViewId to that id.
     */
    private fun collectNativeViewIds(viewGroup: ViewGroup, layout: Int) {
        if (!::appnextNativeModel.isInitialized)
            appnextNativeModel = AppnextNativeModel(rootLayout = layout)
        // The loop below checks only children, so the group passed in is checked here. The
        // layout's own root can therefore also be an_root.
        if (viewGroup is NativeAdView || viewGroup is MediaView) {
            // Views without an id have a non-positive id and are skipped, because
            // getResourceEntryName needs a real resource id.
            if (viewGroup.id > 0) {
                when (activity.resources.getResourceEntryName(viewGroup.id)) {
                    "an_root" -> appnextNativeModel =
                        appnextNativeModel.copy(rootLayoutId = viewGroup.id)

                    "an_media" -> appnextNativeModel =
                        appnextNativeModel.copy(mediaViewId = viewGroup.id)
                }
            }
        }

        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                if (child is NativeAdView || child is MediaView) {
                    if (child.id > 0) {
                        when (activity.resources.getResourceEntryName(child.id)) {
                            "an_root" -> appnextNativeModel =
                                appnextNativeModel.copy(rootLayoutId = child.id)

                            "an_media" -> appnextNativeModel =
                                appnextNativeModel.copy(mediaViewId = child.id)
                        }
                    }
                }

                // The walk goes into every child group, including ones that matched, so nested
                // tagged views are still found.
                collectNativeViewIds(child, layout)
            } else {
                if (child.id > 0) {
                    when (activity.resources.getResourceEntryName(child.id)) {
                        "an_headline" -> appnextNativeModel =
                            appnextNativeModel.copy(headlineViewId = child.id)

                        "an_body" -> appnextNativeModel =
                            appnextNativeModel.copy(bodyViewId = child.id)

                        "an_rating" -> appnextNativeModel =
                            appnextNativeModel.copy(ratingViewId = child.id)

                        "an_app_icon" -> appnextNativeModel =
                            appnextNativeModel.copy(iconViewId = child.id)
                    }
                }
            }
        }
    }

    /**
     * Same as inflateNativeLayout, but the result goes to listNativeAdLayout and is scanned into
     * the list model.
     */
    private fun inflateListNativeLayout(layout: Int) {
        try {
            val inflater = activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            listNativeAdLayout = inflater.inflate(layout, null) as ViewGroup
            collectListNativeViewIds(listNativeAdLayout!!, layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same matching rules as collectNativeViewIds and writes to
     * appnextListNativeModel. If a tag appears more than once, the last match found in the walk
     * wins.
     */
    private fun collectListNativeViewIds(viewGroup: ViewGroup, layout: Int) {
        if (!::appnextListNativeModel.isInitialized)
            appnextListNativeModel = AppnextNativeModel(rootLayout = layout)
        if (viewGroup is NativeAdView || viewGroup is MediaView) {
            if (viewGroup.id > 0) {
                when (activity.resources.getResourceEntryName(viewGroup.id)) {
                    "an_root" -> appnextListNativeModel =
                        appnextListNativeModel.copy(rootLayoutId = viewGroup.id)

                    "an_media" -> appnextListNativeModel =
                        appnextListNativeModel.copy(mediaViewId = viewGroup.id)
                }
            }
        }

        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                if (child is NativeAdView || child is MediaView) {
                    if (child.id > 0) {
                        when (activity.resources.getResourceEntryName(child.id)) {
                            "an_root" -> appnextListNativeModel =
                                appnextListNativeModel.copy(rootLayoutId = child.id)

                            "an_media" -> appnextListNativeModel =
                                appnextListNativeModel.copy(mediaViewId = child.id)
                        }
                    }
                }

                collectListNativeViewIds(child, layout)
            } else {
                if (child.id > 0) {
                    when (activity.resources.getResourceEntryName(child.id)) {
                        "an_headline" -> appnextListNativeModel =
                            appnextListNativeModel.copy(headlineViewId = child.id)

                        "an_body" -> appnextListNativeModel =
                            appnextListNativeModel.copy(bodyViewId = child.id)

                        "an_rating" -> appnextListNativeModel =
                            appnextListNativeModel.copy(ratingViewId = child.id)

                        "an_app_icon" -> appnextListNativeModel =
                            appnextListNativeModel.copy(iconViewId = child.id)
                    }
                }
            }
        }
    }

    /**
     * Fills only the views whose ids the model holds, so a layout without, say, an_rating leaves
     * the rating unbound. A null ad or view turns each step into a no-op through ?.
     */
    private fun bindNativeAd(nativeAd: NativeAd?, model: AppnextNativeModel, view: ViewGroup?) {
        with(model) {
            var icon: ImageView? = null
            var headline: TextView? = null
            var media: MediaView? = null
            var rating: TextView? = null
            var body: TextView? = null
            var root: NativeAdView? = null

            if (iconViewId != null) {
                icon = view?.findViewById(iconViewId)
                // The icon is fetched from nativeAd.iconURL and drawn into the ImageView by the
                // SDK.
                nativeAd?.downloadAndDisplayImage(activity, icon, nativeAd.iconURL)
            }

            if (headlineViewId != null) {
                headline = view?.findViewById(headlineViewId)
                headline?.text = nativeAd?.adTitle
            }

            if (mediaViewId != null) {
                media = view?.findViewById(mediaViewId)
                nativeAd?.setMediaView(media)
                // Media is muted and does not start playing by itself.
                media?.setMute(true)
                media?.setAutoPLay(false)
            }

            if (ratingViewId != null) {
                rating = view?.findViewById(ratingViewId)
                rating?.text = nativeAd?.storeRating
            }

            if (bodyViewId != null) {
                body = view?.findViewById(bodyViewId)
                body?.text = nativeAd?.adDescription
            }

            // The root NativeAdView is registered for clicks and set as the ad's view after its
            // child views are filled.
            if (rootLayoutId != null) {
                root = view?.findViewById(rootLayoutId)
                nativeAd?.registerClickableViews(root)
                nativeAd?.setNativeAdView(root)
            }
        }
    }
}
