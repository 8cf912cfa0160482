/*
 * Gson maps a JSON menu entry onto this class, matching each key named in @SerializedName. Each
 * entry carries res_code and res_msg next to its menu fields. package_name is the only nullable
 * field, and menu_id is the only one that can be reassigned.
 */
package com.obribex.tvsche.model.dataVo

import com.google.gson.annotations.SerializedName

data class MenuVo(
    @SerializedName("res_code")
    val res_code: Int,
    @SerializedName("res_msg")
    val res_msg: String,
    @SerializedName("seq")
    val seq: Int,
    @SerializedName("menu_name")
    val menu_name: String,
    @SerializedName("icon_url")
    val icon_url: String,
    @SerializedName("act")
    val act: Int,
    @SerializedName("click_link")
    val click_link: String,
    @SerializedName("package_name")
    val package_name: String?,
    @SerializedName("sort_key")
    val sort_key: Int,
    @SerializedName("menu_id")
    var menu_id: Int
)
