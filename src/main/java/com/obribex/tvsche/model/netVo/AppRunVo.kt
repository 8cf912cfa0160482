/*
 * Carries one JSON reply decoded by Gson into a single flat object: a result code and message,
 * version and update fields, user and login values, and many string keys for ad slots. Nothing
 * here checks or changes the values, and callers read the fields after decoding.
 */
package com.obribex.tvsche.model.netVo

import com.google.gson.annotations.SerializedName

class AppRunVo {
    /**
     * res_code and res_msg default to 0 and an empty string, so a reply without them reads the
     * same as code 0 with no message, and callers cannot tell an absent code from a sent 0.
     */
    @SerializedName("res_code") var res_code : Int = 0
    @SerializedName("res_msg")
    var res_msg : String = ""

    /**
     * The version codes are plain Ints with no check that min_ver_code is at most app_ver_code, so
     * any comparison with the installed version happens wherever this object is read.
     */
    @SerializedName("min_ver_code")
    var min_ver_code : Int = 0
    @SerializedName("app_ver_code")
    var app_ver_code : Int = 0
    @SerializedName("app_ver_name")
    var app_ver_name : String = ""
    @SerializedName("update_type")
    var update_type : Int = 0
    @SerializedName("pop_ver_code")
    var pop_ver_code : Int = 0
    @SerializedName("market_url")
    var market_url : String = ""

    @SerializedName("rmode")
    var rmode : Int = 0
    @SerializedName("user_key")
    var user_key : String = ""

    /**
     * Fields with no declared type, from first_login through max_day, are inferred as Int from
     * their 0 initializer, so Gson expects JSON numbers for them.
     */
    @SerializedName("first_login")
    var first_login = 0
    @SerializedName("hit_send")
    var hit_send = 0

    @SerializedName("review")
    var review = 0
    @SerializedName("group")
    var group = 0
    @SerializedName("allup")
    var allup = 0
    @SerializedName("utype")
    var utype = 0
    @SerializedName("dpmode")
    var dpmode = 0

    @SerializedName("login_type")
    var login_type = 0

    @SerializedName("gl")
    var gl = 0

    @SerializedName("etc_native")
    var etc_native : String = ""
    @SerializedName("max_day")
    var max_day = 0

    @SerializedName("login_key")
    var login_key : String = ""

    @SerializedName("sp_pitv")
    var sp_pitv = 0
    @SerializedName("sp_sptype")
    var sp_sptype = 0

    @SerializedName("sp_type")
    var sp_type :String = ""
    @SerializedName("sp_ext")
    var sp_ext :String = ""
    @SerializedName("sp_am_id")
    var sp_am_id :String = ""
    @SerializedName("sp_am_ban1")
    var sp_am_ban1 :String = ""
    @SerializedName("sp_am_ban2")
    var sp_am_ban2 :String = ""
    @SerializedName("sp_am_pop1")
    var sp_am_pop1 :String = ""
    @SerializedName("sp_am_pop2")
    var sp_am_pop2 :String = ""
    @SerializedName("sp_am_pop3")
    var sp_am_pop3 :String = ""
    @SerializedName("sp_am_nat1")
    var sp_am_nat1 :String = ""
    @SerializedName("sp_am_nat2")
    var sp_am_nat2 :String = ""
    @SerializedName("sp_am_nat3")
    var sp_am_nat3 :String = ""
    @SerializedName("sp_an_pop1")
    var sp_an_pop1 :String = ""
    @SerializedName("sp_an_pop2")
    var sp_an_pop2 :String = ""
    @SerializedName("sp_ba_gkey1")
    var sp_ba_gkey1 :String = ""
    @SerializedName("sp_po_gkey1")
    var sp_po_gkey1 :String = ""

    @SerializedName("val1")
    var val1 :String = ""

    @SerializedName("new_ad_type")
    var new_ad_type :String = ""

    @SerializedName("ad_id")
    var ad_id :String = ""
    @SerializedName("main_banner")
    var main_banner :String = ""
    @SerializedName("start_popup")
    var start_popup :String = ""
    @SerializedName("sub_popup")
    var sub_popup :String = ""
    /**
     * The JSON key native is stored under the name list_native.
     */
    @SerializedName("native")
    var list_native :String = ""
    @SerializedName("exit_native")
    var exit_native :String = ""

    @SerializedName("ph_servic_key")
    var ph_servic_key :String = ""
    @SerializedName("cm_servic_key")
    var cm_servic_key :String = ""
    @SerializedName("ad_key")
    var ad_key :String = ""
}
