/*
 * Immutable community post filled by Gson from the JSON keys named in each SerializedName
 * annotation; every field defaults to an empty string.
 */
package com.obribex.tvsche.model.dataVo

import com.google.gson.annotations.SerializedName

data class CommunityVo(
    @SerializedName("cmm_id") val cmm_id: String = "",
    @SerializedName("login_key") val login_key: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("user_photo") val user_photo: String = "",
    @SerializedName("contents") val contents: String = "",
    @SerializedName("create_time") val create_time: String = ""
)
