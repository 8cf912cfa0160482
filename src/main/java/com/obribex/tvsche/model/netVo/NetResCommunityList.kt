/*
 * Server reply carrying a community list under the JSON key "list", with status fields and an nkey
 * value that may be null.
 */
package com.obribex.tvsche.model.netVo

import com.obribex.tvsche.model.arr.CommunityArray
import com.google.gson.annotations.SerializedName

data class NetResCommunityList(
        @SerializedName("res_code") val res_code:Int?=-1,
        @SerializedName("res_msg") val res_msg:String?="",
        @SerializedName("list") val arrCommunity: CommunityArray =CommunityArray(),
        @SerializedName("nkey")
        var nKey: Int? = null
)
