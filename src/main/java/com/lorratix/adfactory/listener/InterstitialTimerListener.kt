/*
 * One callback, fired when an interstitial timer runs out.
 */
package com.lorratix.adfactory.listener

interface InterstitialTimerListener {
    fun onInterstitialTimeOut()
}
