/*
 * Gson maps the server's reply to a user action onto these fields by their JSON keys; keys absent
 * from the reply keep the initial values, -1 for res_code and empty strings elsewhere.
 */
package com.obribex.tvsche.model.netVo

import com.google.gson.annotations.SerializedName

class NetResAction {
    @SerializedName("res_code")
    var res_code: Int? = -1
    @SerializedName("res_msg")
    var res_msg: String=""
    @SerializedName("action")
    var action: String = ""
    @SerializedName("fav_state")
    var fav_state: String = ""
    @SerializedName("fav_count")
    var fav_count: String = ""
    @SerializedName("share_count")
    var share_count: String = ""
    @SerializedName("comm_cnt")
    var comm_cnt: String = ""

    @SerializedName("comm_seq")
    var comm_seq: String = ""

    @SerializedName("cmm_seq")
    var cmm_seq: String= ""
}
