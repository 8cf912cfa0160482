/*
 * Banner load callbacks: success, or failure with a message.
 */
package com.lorratix.adfactory.listener

interface BannerAdsListener {
    fun onBannerLoaded()
    fun onBannerFailToLoad(errorMessage: String)
}
