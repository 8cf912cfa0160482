package com.lorratix.adfactory.listener

interface InterstitialAdsListener {
    fun onInterstitialLoaded()
    fun onInterstitialOpend()
    fun onInterstitialFailToLoad(errorMessage: String)
    fun onInterstitialClose()
    // Cauly only: the user left the app from the interstitial.
    fun onInterstitialCauly()
}
