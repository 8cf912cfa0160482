/*
 * Gson maps program details from JSON onto this class by the keys named in @SerializedName. Every
 * property has a default, so Kotlin generates a no-argument constructor. When Gson uses that
 * constructor, a key missing from the JSON keeps its default of 0 or an empty string.
 */
package com.obribex.tvsche.model.dataVo

import com.google.gson.annotations.SerializedName

data class ProgramInfoVo(
    @SerializedName("res_code")
    var res_code: Int = 0,
    @SerializedName("res_msg")
    var res_msg: String = "",
    @SerializedName("pname")
    var pname: String = "",
    @SerializedName("state")
    var state: Int = 0,
    @SerializedName("image_url")
    var image_url: String = "",
    @SerializedName("home_url")
    var home_url: String = "",
    @SerializedName("time")
    var time: String = "",
    @SerializedName("actor")
    var actor: String = "",
    @SerializedName("productor")
    var productor: String = "",
    @SerializedName("sdate")
    var sdate: String = "",
    @SerializedName("desc")
    var desc: String = "",
)
