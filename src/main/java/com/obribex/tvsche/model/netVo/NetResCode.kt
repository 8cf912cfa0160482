/*
 * Holds only the result code and message of a server reply.
 */
package com.obribex.tvsche.model.netVo

import com.google.gson.annotations.SerializedName

class NetResCode {
    @SerializedName("res_code")
    var res_code: Int? = -1
    @SerializedName("res_msg")
    var res_msg: String=""
}
