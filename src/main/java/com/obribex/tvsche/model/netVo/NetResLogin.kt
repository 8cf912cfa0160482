/*
 * Login reply filled by Gson; keys missing from the JSON leave res_code and login_type at 0 and
 * the strings empty.
 */
package com.obribex.tvsche.model.netVo

import com.google.gson.annotations.SerializedName

class NetResLogin {
    @SerializedName("res_code")
    var res_code: Int = 0

    @SerializedName("login_type")
    var login_type: Int = 0

    @SerializedName("res_msg")
    var res_msg: String = ""

    @SerializedName("login_key")
    var login_key: String = ""

    @SerializedName("nickname")
    var nickname:String=""

    @SerializedName("user_photo")
    var user_photo:String=""
}
