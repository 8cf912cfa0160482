/*
 * Describes a native ad layout as a required rootLayout and seven optional view ids, each
 * defaulting to null.
 */
package com.lorratix.adfactory.model

/**
 * The generated copy() changes one id and keeps the others.
 */
data class FacebookNativeModel(
        val rootLayout : Int,
        val mediaViewId: Int?=null,
        val headlineViewId: Int?=null,
        val subtitleViewId: Int?=null,
        val callToActionId: Int?=null,
        val optionViewId:Int?=null,
        val bodyViewId: Int?=null,
        val iconViewId:Int?=null
)
