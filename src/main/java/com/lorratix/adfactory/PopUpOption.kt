package com.lorratix.adfactory

/**
 * What loadInterstitial does once the ad has loaded: nothing, show it at once, or keep it for
 * showInterstitial and load again after it closes.
 */
enum class PopUpOption {
    OPTION_AUTO_NONE,
    OPTION_AUTO_SHOW,
    OPTION_AUTO_LOAD
}
