/*
 * Abstract base for the ad wrappers such as RdAdmob, RdCauly and RdFacebook. It keeps the native
 * and list-native layout resource ids that its two setters fill. It also supplies do-nothing
 * defaults for the banner, native, interstitial and timer calls, which subclasses override. setLog
 * prints each message with a tag picked from the runtime subclass.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.view.ViewGroup
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.InterstitialTimerListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener

abstract class Ads {


    /**
     * Every layout id stays 0 until its setter is called; subclasses read these when inflating
     * native ads.
     */
    protected var admobListNativeLayout = 0
    protected var caulyListNativeLayout = 0
    protected var facebookListNativeLayout = 0
    protected var appnextListNativeLayout = 0

    protected var admobNativeLayout = 0
    protected var caulyNativeLayout = 0
    protected var facebookNativeLayout = 0
    protected var appnextNativeLayout = 0

    fun setListNativeLayout(
        admobListNativeLayout: Int,
        caulyListNativeLayout: Int,
        facebookListNativeLayout: Int,
        appnextListNativeLayout: Int
    ) {
        this.admobListNativeLayout = admobListNativeLayout
        this.caulyListNativeLayout = caulyListNativeLayout
        this.facebookListNativeLayout = facebookListNativeLayout
        this.appnextListNativeLayout = appnextListNativeLayout
    }

    fun setNativeLayout(
        admobNativeLayout: Int,
        caulyNativeLayout: Int,
        facebookNativeLayout: Int,
        appnextNativeLayout: Int
    ) {
        this.admobNativeLayout = admobNativeLayout
        this.caulyNativeLayout = caulyNativeLayout
        this.facebookNativeLayout = facebookNativeLayout
        this.appnextNativeLayout = appnextNativeLayout
    }


    /**
     * Each subclass supplies its own log function.
     */
    protected abstract val log: (String) -> Any

    /**
     * Prints only when isLog is true. For example, an RdCauly with "loaded" prints "XwAds_Cauly :
     * loaded". The when has no else branch, so a subclass not listed prints nothing.
     */
    protected open val setLog: (Boolean, String) -> Unit = { isLog, text ->

        if (isLog) {
            when (this) {
                is RdAdmob -> {
                    println("XwAds_Admob : $text")
                }
                is RdUnity -> {
                    println("XwAds_Unity : $text")
                }
                is RdAdFit -> {
                    println("XwAds_AdFit : $text")
                }
                is RdAppNext -> {
                    println("XwAds_AppNext : $text")
                }
                is RdCauly -> {
                    println("XwAds_Cauly : $text")
                }
                is RdFacebook -> {
                    println("XwAds_Facebook : $text")
                }
                is AdFactory.RdNone -> {
                    println("XwAds_None : $text")
                }
            }
        }

    }


    open fun setTestDevice(testKey:String="", useTestId:Boolean = false){

    }

    /**
     * False until a subclass marks its SDK as set up.
     */
    protected open var isInitialize: Boolean = false

    /**
     * This default and the other load defaults ignore the call, so a subclass that does not
     * override one silently shows nothing.
     */
    open fun loadBanner(
        container: ViewGroup,
        bannerId: String,
        bannerAdsListener: BannerAdsListener? = null
    ) {

    }

    open fun loadNative(
        container: ViewGroup,
        nativeId: String,
        nativeAdsListener: NativeAdsListener? = null
    ) {

    }


    open fun loadListNative(
        lostNativeId: String,
        listNativeAdsListener: ListNativeAdsListener
    ) {

    }

    /**
     * Without an option, OPTION_AUTO_NONE is used.
     */
    open fun loadInterstitial(
        interstitialId: String,
        option: PopUpOption = PopUpOption.OPTION_AUTO_NONE,
        interstitialAdsListener: InterstitialAdsListener? = null
    ) {

    }

    /**
     * The base reports false, meaning no interstitial was shown.
     */
    open fun showInterstitial(): Boolean {
        return false
    }

    /**
     * A time of 0 is passed on when the caller gives none.
     */
    open fun setInterstitialTimer(
        act: Activity,
        time: Int = 0,
        interstitialTimerListener: InterstitialTimerListener
    ) {

    }

    /**
     * Every subclass must handle these lifecycle calls.
     */
    abstract fun onResume()

    abstract fun onPause()

    abstract fun onDestroy()


}
