/*
 * Native ad load callbacks: success, or failure with a message.
 */
package com.lorratix.adfactory.listener

interface NativeAdsListener {
    fun onNativeLoaded()
    fun onNativeFailToLoad(errorMessage: String)
}
