/*
 * Groups a required root layout with six optional ids, each null unless passed in.
 */
package com.lorratix.adfactory.model

/**
 * rootLayoutId may be null, but rootLayout is always set.
 */
data class AppnextNativeModel(
        val rootLayout : Int,
        val rootLayoutId : Int?=null,
        val mediaViewId: Int?=null,
        val headlineViewId: Int?=null,
        val ratingViewId: Int?=null,
        val bodyViewId: Int?=null,
        val iconViewId:Int?=null
)
