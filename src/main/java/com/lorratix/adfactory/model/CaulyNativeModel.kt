/*
 * Stores a required root layout and seven nullable ids for a native ad view; any id not passed
 * stays null.
 */
package com.lorratix.adfactory.model

/**
 * copy() can replace single ids and keep the rest.
 */
data class CaulyNativeModel(
        val rootLayout : Int,
        val rootLayoutId : Int?=null,
        val callToAcion: Int?=null,
        val mediaViewId: Int?=null,
        val headlineViewId: Int?=null,
        val subtitleViewId: Int?=null,
        val bodyViewId: Int?=null,
        val iconViewId:Int?=null
)
