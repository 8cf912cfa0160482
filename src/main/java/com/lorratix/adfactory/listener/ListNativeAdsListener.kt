/*
 * Delivers a loaded list native as a ViewGroup, or a failure message.
 */
package com.lorratix.adfactory.listener

import android.view.ViewGroup

interface ListNativeAdsListener {
    fun onListNativeLoaded(viewGroup: ViewGroup)
    fun onListNativeFail(errorMessage: String)
}
