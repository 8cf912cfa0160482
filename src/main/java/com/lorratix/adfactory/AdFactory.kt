/*
 * Maps an ad network code to an Ads implementation and prepares it before returning, so callers
 * work only through the Ads type. getAds builds a new object on every call and runs that network's
 * setup on it. ADTYPE_NOAD, STARTAPP, INMOBI, MIX and unknown codes yield RdNone, which answers
 * every load request with a failure callback.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.view.ViewGroup
import com.appnext.base.Appnext
import com.lorratix.adfactory.listener.BannerAdsListener
import com.lorratix.adfactory.listener.InterstitialAdsListener
import com.lorratix.adfactory.listener.ListNativeAdsListener
import com.lorratix.adfactory.listener.NativeAdsListener

object AdFactory {
    /*광고 타입*/
    const val ADTYPE_NOAD: Int = 1 //광고없음
    const val ADTYPE_ADMOB: Int = 2 //admob
    const val ADTYPE_STARTAPP: Int = 3 //startapp
    const val ADTYPE_INMOBI: Int = 4 //Inmobi
    const val ADTYPE_UNITY: Int = 5 //unity
    const val ADTYPE_APPNEXT: Int = 6
    const val ADTYPE_ADFIT: Int = 7
    const val ADTYPE_CAULY: Int = 8
    const val ADTYPE_FACEBOOK: Int = 9
    const val ADTYPE_MIX: Int = 99


    private var admobInitialized = false
    private var appnextInitialized = false
    /* getInstance */
    fun getAds(adType : Int, activity: Activity, appId : String = ""): Ads {
        return when(adType){
            ADTYPE_ADMOB -> {
                RdAdmob(activity).apply {
                    if(!admobInitialized) {
                        initialize(appId)
                    }
                }

            }
            ADTYPE_UNITY -> {
                RdUnity(activity).apply {
                    this.setAppId(appId)
                }
            }
            ADTYPE_APPNEXT -> {
                RdAppNext(activity).apply {
                    if(!appnextInitialized) {
                        Appnext.init(activity)
                    }
                }
            }
            ADTYPE_ADFIT -> RdAdFit(activity)
            ADTYPE_CAULY -> RdCauly(activity).apply {
                this.initialize(appId)
            }
            ADTYPE_FACEBOOK -> {
                RdFacebook(activity).apply {
                    initialize()
                }
            }

            else -> RdNone()
        }
    }


    /**
     * Null-object Ads: each load reports failure at once through its listener with the message No
     * Ads, showInterstitial returns false, and the lifecycle calls do nothing.
     */
    class RdNone : Ads() {
        /**
         * log routes each message to setLog with true as the first argument.
         */
        override val log: (String) -> Any
            get() = { setLog(true, it) }

        /**
         * Keeps the base class setLog unchanged.
         */
        override val setLog: (Boolean, String) -> Unit
            get() = super.setLog

        override fun loadBanner(container: ViewGroup, bannerId: String, bannerAdsListener: BannerAdsListener?) {
            log("No Ads, check the adType of getAds")
            // The banner and native listeners are nullable, so a missing one is skipped; the list
            // native listener is required and always called.
            bannerAdsListener?.onBannerFailToLoad("No Ads")
        }

        override fun onDestroy() {}
        override fun onPause() {}
        override fun onResume() {}

        override fun loadInterstitial(interstitialId: String, option: PopUpOption, interstitialAdsListener: InterstitialAdsListener?) {
            interstitialAdsListener?.onInterstitialFailToLoad("No Ads")
        }

        override fun showInterstitial(): Boolean {
            return false
        }

        override fun setTestDevice( testKey : String, useTestId: Boolean) {
            log("No Ads, check the adType of getAds")
        }

        override fun loadListNative(lostNativeId: String, listNativeAdsListener: ListNativeAdsListener) {
            listNativeAdsListener.onListNativeFail("No Ads")
        }

        override fun loadNative(container: ViewGroup, nativeId: String, nativeAdsListener: NativeAdsListener?) {
            nativeAdsListener?.onNativeFailToLoad("No Ads")
        }

    }

}
