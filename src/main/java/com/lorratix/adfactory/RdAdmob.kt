/*
 * Wraps the Mobile Ads SDK behind the Ads base class so callers can load banner, interstitial and
 * native app-install ads into their own views. initialize must succeed first, because every load
 * method checks isInitialize and otherwise reports failure through its listener. A test device id
 * set by setTestDevice is added to every request; while isUseTestId stays true it also swaps in
 * the fixed test ad unit ids and lets an empty unit id pass validation. Native ads come from a
 * caller layout: it is inflated once to find child views by resource entry name, those ids are
 * kept in an AdmobNativeModel, and a fresh copy of the layout is inflated and bound for each ad.
 * onPause, onResume and onDestroy pass the lifecycle on to the banner and native ads.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener
import com.lorratix.adfactory.model.AdmobNativeModel

/**
 * The activity is the Context for every SDK object and inflater, and its isFinishing/isDestroyed
 * state is checked before an interstitial is shown.
 */
class RdAdmob(mActivity: Activity) : Ads() {


    /**
     * The single interstitial: loadInterstitial replaces it on each call, and showInterstitial
     * reads it.
     */
    private var interstitial: InterstitialAd? = null
    /**
     * Current banner view. It is destroyed before a new banner replaces it, and onPause, onResume
     * and onDestroy drive it.
     */
    private var bannerAd: AdView? = null


    /**
     * Last ad rendered by loadNative, kept only so onDestroy can destroy it.
     */
    private var nativeAd: NativeAppInstallAd? = null

    /**
     * Last ad rendered by loadListNative, kept only so onDestroy can destroy it.
     */
    private var listNativeAd: NativeAppInstallAd? = null
    /**
     * Lazily inflated wrapper that loadListNative fills and hands to its listener. It is reused
     * across calls, so it only ever holds the latest list ad.
     */
    private var listNativeContainer: ViewGroup? = null
    /**
     * Null means production mode. When set, it is added to every AdRequest and, together with
     * isUseTestId, selects the test ad unit ids.
     */
    private var testDeviceId: String? = null
    /**
     * View-id maps built by fillNativeModel and fillListNativeModel. Once created they stay
     * non-null and are only updated through copy.
     */
    private var nativeModel: AdmobNativeModel? = null
    private var listNativeModel: AdmobNativeModel? = null

    /**
     * Created by setInterstitialTimer. It is started when an interstitial opens and cancelled when
     * it closes.
     */
    private var clearHandler: ClearHandler? = null
    /**
     * Set by onDestroy so that native ads arriving after destruction are dropped in the
     * forAppInstallAd callbacks. Nothing clears these flags again.
     */
    private var isNativeDestrod = false
    private var islistNativeDestrod = false

    /**
     * Filled only when an OPTION_AUTO_LOAD interstitial fails to load, so that showInterstitial
     * can repeat the same request.
     */
    private var interstitialId: String? = null
    private var interstitialOption: PopUpOption? = null
    private var interstitialListener: InterstitialAdsListener? = null

    private val activity = mActivity

    /**
     * Starts true. setTestDevice can switch it off but never back on.
     */
    private var isUseTestId: Boolean = true
    private val testAdmobId = "ca-app-pub-3940256099942544/6300978111"
    private val testAdmobInterstitialId = "ca-app-pub-3940256099942544/1033173712"
    private val testAdmhobNativeId = "ca-app-pub-3940256099942544/2247696110"

    /**
     * Every log message goes through LogForwarder, which adds the test-mode flag.
     */
    override val log: (String) -> Unit = LogForwarder()

    override val setLog: (Boolean, String) -> Unit = super.setLog

    /**
     * An empty appId is logged and isInitialize stays false, so every later load fails at once
     * with "is not initialize". On success, ads are also muted app-wide.
     */
    internal fun initialize(appId: String) {
        if (appId.isEmpty()) {
            setLog(true, "App Id is Empty")
            return
        }

        MobileAds.initialize(activity, appId)
        MobileAds.setAppMuted(true)
        isInitialize = true
    }

    override fun loadBanner(
        container: ViewGroup,
        bannerId: String,
        listener: BannerAdsListener?
    ) {

        log("loadBanner() Call")
        if (!isInitialize) {
            log("is not initialize")
            listener?.onBannerFailToLoad("is not initialize")
            return
        }

        // An empty banner id is rejected only when no test device is set, since test mode may
        // substitute the test unit id.
        if (bannerId.isEmpty() && testDeviceId == null) {
            log("Banner Id is Empty")
            listener?.onBannerFailToLoad("Banner ID Is Empty")
            return
        }

        val lp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val adView: AdView = AdView(activity)


        // The test unit id wins only when a test device is set and isUseTestId is still true.
        // Otherwise the caller's id is used as given.
        when {
            testDeviceId != null && isUseTestId ->
                adView.adUnitId = testAdmobId
            else -> adView.adUnitId = bannerId
        }

        // Full-width banner with a fixed height of 50 dp.
        adView.adSize = AdSize(AdSize.FULL_WIDTH, 50)
        val adRequest: AdRequest = AdRequest.Builder().apply {
            testDeviceId?.let {
                addTestDevice(it)
            }
        }.build()

        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                val error = getErrorMessage(errorCode)
                log("Banner Failed to Load, errorCode = $error")
                listener?.onBannerFailToLoad(error)
            }

            override fun onAdLoaded() {
                listener?.onBannerLoaded()
                log("Banner is Loaded")
            }

        }
        // The previous banner is destroyed before the new view replaces it. Together with
        // removeAllViews below, this leaves only one live banner in the container.
        bannerAd?.destroy()
        bannerAd = null
        bannerAd = adView
        bannerAd?.loadAd(adRequest)

        container.removeAllViews()
        container.addView(adView, lp)
    }

    /**
     * Builds a new interstitial per call. The PopUpOption decides whether it shows itself on load
     * (OPTION_AUTO_SHOW) or reloads after closing or failing (OPTION_AUTO_LOAD).
     */
    override fun loadInterstitial(
        interstitialId: String,
        option: PopUpOption,
        listener: InterstitialAdsListener?
    ) {

        log("loadInterstitial() Call")
        if (!isInitialize) {
            log("is not initialize")
            listener?.onInterstitialFailToLoad("is not initialize")
            return
        }

        if (interstitialId.isEmpty() && testDeviceId == null) {
            log("Interstitial ID is Empty")
            listener?.onInterstitialFailToLoad("Interstitial ID is Empty")
            return
        }

        // The previous InterstitialAd object is just dropped, not destroyed, before the new one is
        // created.
        interstitial = null
        interstitial = InterstitialAd(activity)

        when {
            testDeviceId != null && isUseTestId -> interstitial?.adUnitId =
                testAdmobInterstitialId
            else -> interstitial?.adUnitId = interstitialId
        }

        val adRequest = AdRequest.Builder().apply {
            testDeviceId?.let {
                addTestDevice(it)
            }
        }.build()

        interstitial?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Under OPTION_AUTO_SHOW the ad shows as soon as it loads, unless the activity is
                // finishing or destroyed. The listener is told about the load either way.
                if (option == PopUpOption.OPTION_AUTO_SHOW && !activity.isFinishing && !activity.isDestroyed)
                    interstitial?.show()
                listener?.onInterstitialLoaded()
                log("Interstitial is Loaded")
            }

            // Cancels any skip timer. Under OPTION_AUTO_LOAD the same request is reloaded right
            // away, so the next showInterstitial finds an ad ready.
            override fun onAdClosed() {
                clearHandler?.cancelTimeout()
                if (option == PopUpOption.OPTION_AUTO_LOAD)
                    interstitial?.loadAd(adRequest)
                listener?.onInterstitialClose()
                log("Interstitial is Closed")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                val error = getErrorMessage(errorCode)
                log("Interstitial failed to Load, errorCode = $error")
                listener?.onInterstitialFailToLoad(error)
                // Saving the arguments lets showInterstitial call loadInterstitial again later,
                // but only in auto-load mode.
                if (option == PopUpOption.OPTION_AUTO_LOAD) {
                    this@RdAdmob.interstitialId = interstitialId
                    interstitialOption = option
                    interstitialListener = listener
                }
            }

            override fun onAdOpened() {
                // Starts the countdown configured by setInterstitialTimer, if any.
                clearHandler?.let { it.startTime() }
                log("interstitial is Open")
                listener?.onInterstitialOpend()
            }
        }

        interstitial?.loadAd(adRequest)
    }


    /**
     * Same flow as loadNative, but the ad goes into the library-owned listNativeContainer. That
     * container is passed to the listener on success instead of filling a caller's container.
     */
    override fun loadListNative(lostNativeId: String, listener: ListNativeAdsListener) {

        // The container is inflated before the initialize and id checks, so it exists even when
        // this call then fails.
        if (listNativeContainer == null) {
            val inflater =
                (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            listNativeContainer = inflater.inflate(
                R.layout.ad_list_native_container, null
            ) as ViewGroup
        }

        log("loadListNative() Call")
        if (!isInitialize) {
            log("is not initialize")
            listener.onListNativeFail("is not initialize")
            return
        }

        if (lostNativeId.isEmpty() && testDeviceId == null) {
            log("List Native ID is Empty")
            listener.onListNativeFail("List Native ID is Empty")
            return
        }

        // A negative layout id counts as no layout set.
        if (admobListNativeLayout < 0) {
            log("ListNative layoutId is Empty")
            listener.onListNativeFail("List Native layoutId is Empty")
            return
        }

        // The returned model is ignored. The callback below reads the listNativeModel field that
        // this call fills.
        loadListNativeModel(admobListNativeLayout)


        val builder = when {
            testDeviceId != null && isUseTestId -> AdLoader.Builder(activity, testAdmhobNativeId)
            else -> AdLoader.Builder(activity, lostNativeId)
        }

        // Runs for each app-install ad. It inflates a fresh root layout, binds the ad to it and
        // swaps it into the shared container.
        builder.forAppInstallAd { controlAppInstallAd: NativeAppInstallAd ->
            if (islistNativeDestrod) return@forAppInstallAd

            listNativeAd = controlAppInstallAd

            val inflater =
                (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            // listNativeModel is non-null here because loadListNativeModel, which asserts it,
            // returned earlier in this call.
            val adView = inflater.inflate(
                listNativeModel!!.rootLayout, null
            ) as NativeAppInstallAdView

            bindNativeAd(controlAppInstallAd, adView, listNativeModel!!)

            listNativeContainer?.removeAllViews()
            listNativeContainer?.addView(adView)

        }


        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {

                val error = getErrorMessage(errorCode)
                log("List Native failed to Load, errorCode = $error")
                listener.onListNativeFail(error)
            }

            override fun onAdLoaded() {
                // The listener gets the container holding the just-bound ad view.
                listNativeContainer?.let { listener.onListNativeLoaded(it) }
                log("List Native is Loaded")
            }

            override fun onAdClosed() {

            }

        })
            .build()

        // The request is tagged with the test device only when one is set.
        val adRequest = AdRequest.Builder().apply {
            testDeviceId?.let {
                addTestDevice(it)
                    .build()
            }
        }.build()
        adLoader.loadAd(adRequest)


    }


    /**
     * Checks initialization, the unit id and the layout id in that order, each failure reported
     * through the listener. It then builds the view-id model, loads one app-install ad and renders
     * it into the caller's container.
     */
    override fun loadNative(
        container: ViewGroup,
        nativeId: String,
        listener: NativeAdsListener?
    ) {
        log("loadNative() Call")
        if (!isInitialize) {
            log("is not initialize")
            listener?.onNativeFailToLoad("is not initialize")
            return
        }

        if (nativeId.isEmpty() && testDeviceId == null) {
            log("Native ID is Empty")
            listener?.onNativeFailToLoad("Native ID is Empty")
            return
        }

        if (admobNativeLayout < 0) {
            log("Native layoutId is Empty")
            listener?.onNativeFailToLoad("Native layoutId is Empty")
            return
        }

        // Inflates admobNativeLayout once to collect asset view ids into nativeModel before any ad
        // arrives.
        loadNativeModel(admobNativeLayout)


        val builder = when {
            testDeviceId != null && isUseTestId -> AdLoader.Builder(activity, testAdmhobNativeId)
            else -> AdLoader.Builder(activity, nativeId)
        }

        builder.forAppInstallAd { controlAppInstallAd: NativeAppInstallAd ->
            if (isNativeDestrod) return@forAppInstallAd

            nativeAd = controlAppInstallAd

            val inflater =
                (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            val adView = inflater.inflate(
                nativeModel?.rootLayout!!, null
            ) as NativeAppInstallAdView

            bindNativeAd(controlAppInstallAd, adView, nativeModel!!)

            // The container ends up holding only the newly bound ad view.
            container.removeAllViews()
            container.addView(adView)

        }


        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                val error = getErrorMessage(errorCode)
                log("Native failed to Load, errorCode = $error")
                listener?.onNativeFailToLoad(error)
            }

            override fun onAdLoaded() {
                // onNativeLoaded passes no view, because the ad is already in the caller's
                // container.
                listener?.onNativeLoaded()
                log("Native is Loaded")
            }

            override fun onAdClosed() {

            }

        })
            .build()

        // Same test-device tagging as the other requests.
        val adRequest = AdRequest.Builder().apply {
            testDeviceId?.let {
                addTestDevice(it)
                    .build()
            }
        }.build()
        adLoader.loadAd(adRequest)

    }

    /**
     * Each destroyed flag is set before its ad is destroyed, so callbacks still pending drop late
     * ads. A flag is set only if that kind of ad had been rendered. Interstitials are not touched
     * here.
     */
    override fun onDestroy() {
        bannerAd?.destroy()
        bannerAd = null

        nativeAd?.let {
            isNativeDestrod = true
            it.destroy()
            nativeAd = null
        }

        listNativeAd?.let {
            islistNativeDestrod = true
            it.destroy()
            listNativeAd = null
        }
    }

    /**
     * Only the banner takes part in pause and resume.
     */
    override fun onPause() {
        bannerAd?.pause()
    }

    override fun onResume() {
        bannerAd?.resume()
    }

    override fun setInterstitialTimer(
        act: Activity,
        time: Int,
        listener: InterstitialTimerListener
    ) {
        // A time of 0 disables skipping: no handler is created, and any handler set earlier stays
        // in place.
        if (time == 0) {
            log("don't skip Interstitial")
            return
        }
        clearHandler = ClearHandler(act, time, listener)
    }

    /**
     * Only the first effective call sets the device id; once testDeviceId is set, later calls
     * return before touching isUseTestId. If the key is empty and none is set yet, a built-in key
     * is used.
     */
    override fun setTestDevice(testKey: String, isUseTestId: Boolean) {

        when {
            testKey.isEmpty() && testDeviceId == null -> testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB"
            testDeviceId == null -> testDeviceId = testKey
            else -> return
        }

        // Passing false switches test ad unit ids off while keeping the device tag on requests.
        if (!isUseTestId) {
            this.isUseTestId = false
        }

        // The test device is stored whether or not initialize has run; this only logs.
        if (!isInitialize) {
            log("setTestDevice() call, but is not initialize")
        }
    }

    /**
     * Returns true only when the ad is actually shown. A not-yet-loaded ad returns false and, if
     * an auto-load failure saved its arguments, starts a new load for a later call.
     */
    override fun showInterstitial(): Boolean {
        log("showInterstitial() Call")
        if (!isInitialize) {
            log("is not initialize")
            return false
        }

        if (interstitial == null) {
            log("call showInterstitial after loadInterstitial")
            return false
        }

        // Shows only a loaded ad, and only while the activity is neither finishing nor destroyed.
        if (interstitial?.isLoaded!! && !activity.isFinishing && !activity.isDestroyed) {
            interstitial?.show()
            return true
        } else {
            log("interstitial is not loaded")
            if (interstitialId != null && interstitialOption != null)
                loadInterstitial(interstitialId!!, interstitialOption!!, interstitialListener)
            return false
        }
    }

    /**
     * Walks the inflated layout depth-first, matching each leaf view's resource entry name to an
     * asset field. For example, a TextView with id ad_headline nested in a LinearLayout sets
     * headlineViewId to that view's id. MediaView is a ViewGroup but is treated as a leaf so its
     * own id can be recorded. Because the model is created only when null, a later layout
     * overwrites matched ids but keeps the first rootLayout.
     */
    private fun fillListNativeModel(group: ViewGroup, rootLayout: Int) {

        if (listNativeModel == null)
            listNativeModel = AdmobNativeModel(rootLayout)

        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup && child !is MediaView) {
                fillListNativeModel(child, rootLayout)
                continue
            }

            // Views with View.NO_ID or other non-positive ids have no resource entry name to look
            // up, so they are skipped.
            if (child.id <= 0) continue
            activity.resources.getResourceEntryName(child.id)?.let { viewName ->
                when (viewName) {
                    "ad_headline" -> listNativeModel = listNativeModel!!.copy(
                        headlineViewId = child.id
                    )
                    "ad_body" -> listNativeModel = listNativeModel!!.copy(
                        bodyViewId = child.id
                    )
                    "ad_call_to_action" -> listNativeModel = listNativeModel!!.copy(
                        callToActionViewId = child.id
                    )
                    "ad_app_icon" -> listNativeModel = listNativeModel!!.copy(
                        iconViewId = child.id
                    )
                    "ad_price" -> listNativeModel = listNativeModel!!.copy(
                        priceViewId = child.id
                    )
                    "ad_stars" -> listNativeModel = listNativeModel!!.copy(
                        startRatingViewId = child.id
                    )
                    "ad_store" -> listNativeModel = listNativeModel!!.copy(
                        storeViewId = child.id
                    )
                    "ad_media" -> listNativeModel = listNativeModel!!.copy(
                        mediaViewId = child.id
                    )

                }
            }
        }
    }

    /**
     * Same recursive id collection as fillListNativeModel, but writes to nativeModel for
     * loadNative.
     */
    private fun fillNativeModel(group: ViewGroup, rootLayout: Int) {

        if (nativeModel == null)
            nativeModel = AdmobNativeModel(rootLayout)


        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup && child !is MediaView) {
                fillNativeModel(child, rootLayout)
                continue
            }

            if (child.id <= 0) continue
            activity.resources.getResourceEntryName(child.id)?.let { viewName ->
                when (viewName) {
                    "ad_headline" -> nativeModel = nativeModel!!.copy(
                        headlineViewId = child.id
                    )
                    "ad_body" -> nativeModel = nativeModel!!.copy(
                        bodyViewId = child.id
                    )
                    "ad_call_to_action" -> nativeModel = nativeModel!!.copy(
                        callToActionViewId = child.id
                    )
                    "ad_app_icon" -> nativeModel = nativeModel!!.copy(
                        iconViewId = child.id
                    )
                    "ad_price" -> nativeModel = nativeModel!!.copy(
                        priceViewId = child.id
                    )
                    "ad_stars" -> nativeModel = nativeModel!!.copy(
                        startRatingViewId = child.id
                    )
                    "ad_store" -> nativeModel = nativeModel!!.copy(
                        storeViewId = child.id
                    )
                    "ad_media" -> nativeModel = nativeModel!!.copy(
                        mediaViewId = child.id
                    )
                }
            }
        }
    }

    /**
     * Inflates a throwaway copy of the layout only to read its view ids. Any exception is printed
     * and swallowed, and the final non-null assertion is what ends the call if the model was never
     * created.
     */
    private fun loadListNativeModel(rootLayout: Int): AdmobNativeModel {

        try {
            val inflater =
                (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            val view = inflater.inflate(rootLayout, null)
            fillListNativeModel(view as ViewGroup, rootLayout)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return listNativeModel!!
    }

    /**
     * Counterpart of loadListNativeModel that fills nativeModel.
     */
    private fun loadNativeModel(rootLayout: Int): AdmobNativeModel {

        try {
            val inflater =
                (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            val view = inflater.inflate(rootLayout, null)
            fillNativeModel(view as ViewGroup, rootLayout)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return nativeModel!!
    }

    /**
     * For each asset id present in the model, registers the matching view on the ad view and fills
     * it from the ad. Missing or empty assets hide their view with GONE. setNativeAd comes last so
     * the SDK sees every registered asset view.
     */
    private fun bindNativeAd(
        nativeAd: NativeAppInstallAd,
        adView: NativeAppInstallAdView,
        model: AdmobNativeModel
    ) {

        // The media view is only registered; the SDK supplies its content.
        model.mediaViewId?.let { adView.mediaView = adView.findViewById(it) }

        model.headlineViewId?.let { id ->
            adView.headlineView = adView.findViewById(id)
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        model.bodyViewId?.let { id ->
            adView.bodyView = adView.findViewById(id)

            when {
                // A null or empty body hides the body view. Otherwise the text is set.
                nativeAd.body == null || nativeAd.body?.isEmpty() == true -> adView.bodyView.visibility =
                    View.GONE
                else -> {

                    if (adView.bodyView != null) {

                        if (adView.bodyView.visibility == View.VISIBLE) {
                            adView.bodyView.visibility = View.VISIBLE
                        }

                        (adView.bodyView as TextView).text = nativeAd.body
                    }
                }
            }
        }

        model.callToActionViewId?.let { id ->
            adView.callToActionView = adView.findViewById(id)

            when {
                // Only a null call-to-action hides the view. The text is set only when the view is
                // a TextView.
                nativeAd.callToAction == null -> adView.callToActionView.visibility = View.GONE
                else -> {
                    if (adView.callToActionView != null && adView.callToActionView.visibility == View.VISIBLE) {
                        adView.callToActionView.visibility = View.VISIBLE
                    }
                    (adView.callToActionView as? TextView)?.text = nativeAd.callToAction
                }
            }

        }

        model.iconViewId?.let { id ->
            adView.iconView = adView.findViewById(id)
            when {
                // A null icon hides the icon view. Otherwise its drawable goes into the ImageView.
                nativeAd.icon == null -> adView.iconView.visibility = View.GONE
                else -> {

                    adView.iconView?.let {
                        (it as ImageView).setImageDrawable(nativeAd.icon?.drawable)
                        if (it.visibility == View.VISIBLE) {
                            it.visibility = View.VISIBLE
                        }
                    }

                }
            }

        }

        model.priceViewId?.let { id ->
            adView.priceView = adView.findViewById(id)

            when {
                // A null or empty price hides the price view.
                nativeAd.price == null || nativeAd.price?.isEmpty() == true -> adView.priceView.visibility =
                    View.GONE
                else -> {
                    adView.priceView?.let {
                        (it as TextView).text = nativeAd.price
                        if (it.visibility == View.VISIBLE) {
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }


        model.startRatingViewId?.let { id ->
            adView.starRatingView = adView.findViewById(id)

            when {
                // A null rating hides the bar. Otherwise the rating is set, and a rating of 0 or
                // less hides it too, so a 0.0 rating ends up GONE.
                nativeAd.starRating == null -> adView.starRatingView.visibility = View.GONE
                else -> {
                    adView.starRatingView?.let {
                        (it as RatingBar).rating = nativeAd.starRating!!.toFloat()
                        if (it.visibility == View.VISIBLE) {
                            it.visibility = View.VISIBLE
                        }

                        if (nativeAd.starRating!!.toFloat() <= 0)
                            it.visibility = View.GONE
                    }
                }
            }
        }


        model.storeViewId?.let { id ->
            adView.storeView = adView.findViewById(id)

            when {
                // A null or empty store name hides the store view.
                nativeAd.store == null || nativeAd.store?.isEmpty() == true -> adView.storeView.visibility =
                    View.GONE
                else -> {

                    adView.storeView?.let {
                        (adView.storeView as TextView).text = nativeAd.store
                        if (it.visibility == View.VISIBLE) {
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }


        // Attaches the ad to the populated view. This must follow all the asset-view assignments
        // above.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Turns the SDK's integer load error into readable text. Unmapped codes, such as 4, give
     * "Unknown ErrorCode".
     */
    private fun getErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            0 -> "Something happened internally; for instance, an invalid response was received from the ad server."
            1 -> "The ad request was invalid; for instance, the ad unit ID was incorrect."
            2 -> "The ad request was unsuccessful due to network connectivity."
            3 -> "The ad request was successful, but no ad was returned due to lack of ad inventory."
            8 -> "The ad request was not made due to a missing app ID."
            else -> "Unknown ErrorCode"
        }
    }

    // Passes messages to setLog, flagged with whether a test device is set
    private inner class LogForwarder : (String) -> Unit {
        /**
         * testDeviceId is read on each call, so the flag follows a later setTestDevice.
         */
        override fun invoke(message: String) {
            setLog(testDeviceId != null, message)
        }
    }
}
