/*
 * Holds one ad entry read from JSON by Gson. Each field is bound to its JSON key by
 * @SerializedName, and the class only carries data.
 */
package com.obribex.tvsche.model.dataVo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep -1 or an empty string, which
 * stays distinct from a sent 0. strPackage takes the key package, a hard keyword in Kotlin.
 */
data class XwAds(
        @SerializedName("ad_seq")
        var ad_seq:Int = -1,

        @SerializedName("title")
        var title:String = "",

        @SerializedName("stitle")
        var stitle:String = "",

        @SerializedName("ad_type")
        var ad_type:Int = -1,

        @SerializedName("action")
        var action:Int = -1,

        @SerializedName("size_type")
        var size_type:Int = -1,

        @SerializedName("weight")
        var weight:Int = -1,

        @SerializedName("icon_url")
        var icon_url:String = "",

        @SerializedName("image_url")
        var image_url:String = "",

        @SerializedName("click_url")
        var click_url:String = "",

        @SerializedName("package")
        var strPackage:String = "",

        @SerializedName("min_os")
        var min_os:Int = -1,

        @SerializedName("max_os")
        var max_os:Int = -1,

        @SerializedName("min_ver")
        var min_ver:Int = -1,

        @SerializedName("max_ver")
        var max_ver:Int = -1
)
