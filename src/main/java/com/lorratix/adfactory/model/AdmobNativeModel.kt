/*
 * Holds one required root layout value and eight optional integer view ids for a native ad; every
 * id defaults to null when omitted.
 */
package com.lorratix.adfactory.model

/**
 * As a data class, equality and hashCode compare all nine properties.
 */
data class AdmobNativeModel(
        val rootLayout : Int,
        val mediaViewId : Int?=null,
        val headlineViewId: Int?=null,
        val bodyViewId: Int?=null,
        val callToActionViewId:Int?=null,
        val iconViewId:Int?=null,
        val priceViewId:Int?=null,
        val startRatingViewId:Int?=null,
        val storeViewId:Int?=null
)
