/*
 * Schedule reply: the channel list from ch_list, and sc_list kept as a raw, nullable string.
 */
package com.obribex.tvsche.model.netVo

import com.obribex.tvsche.model.arr.ChannelArray
import com.google.gson.annotations.SerializedName

data class NetResScheduleList(
        @SerializedName("ch_list") val chArr: ChannelArray = ChannelArray(),
        @SerializedName("sc_list") val scArr:String? = ""
)
