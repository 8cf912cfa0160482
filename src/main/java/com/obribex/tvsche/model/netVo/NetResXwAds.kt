/*
 * Ad list reply; res_code starts at -1 and the list empty, so unset keys keep those defaults.
 */
package com.obribex.tvsche.model.netVo

import com.obribex.tvsche.model.arr.XwAdsArray
import com.google.gson.annotations.SerializedName

data class NetResXwAds(
        @SerializedName("res_code") val res_code:Int=-1,
        @SerializedName("res_msg") val res_msg:String="",
        @SerializedName("list") val arrAdsList: XwAdsArray = XwAdsArray()
)
