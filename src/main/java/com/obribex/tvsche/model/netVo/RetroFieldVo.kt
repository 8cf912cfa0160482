/*
 * Gathers the request parameters sent with network calls: basicDefault reads stored keys from the
 * preference stores and device details from ComApp into string fields.
 */
package com.obribex.tvsche.model.netVo

import android.content.Context
import com.obribex.tvsche.common.ComApp
import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.preference.AdPreference
import com.obribex.tvsche.preference.AppPreference

class RetroFieldVo {
    lateinit var app_key: String
    lateinit var user_key: String
    lateinit var user_id: String
    lateinit var login_key: String
    lateinit var photo_service_key: String
    lateinit var commity_service_key: String
    /**
     * id, updateKey, scheduleUpdateKey and type are not set by basicDefault; reading any of them
     * before the caller assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var id: String
    lateinit var country: String
    lateinit var model: String
    lateinit var updateKey:String
    lateinit var scheduleUpdateKey:String
    lateinit var type:String
    lateinit var lang:String
    lateinit var mac: String
    lateinit var version:String
    lateinit var os_ver:String

    fun basicDefault(context: Context)
    {
        app_key = ComEncrypt.encodeText("APP_KEY_PLACEHOLDER")
        // Throws NullPointerException when no user key is stored, leaving the later fields unset.
        user_key = ComEncrypt.encodeText(AppPreference.readUserKey(context)!!)
        user_id= AdPreference.readGoogleAdId(context)
        // Missing login and service keys become empty strings instead of failing.
        login_key=(AppPreference.readLoginKey(context)?:"")
        photo_service_key=(AppPreference.readPhotoServiceKey(context)?:"")
        commity_service_key=(AppPreference.readCommServiceKey(context)?:"")
        version = ComApp.getAppVersionNo(context).toString()
        mac=(ComApp.getMacAddr(context))
        lang = ComApp.getLanguageCode(context)
        country = ComApp.getCountryCode(context)
        os_ver=ComApp.getAndroidVersionCode().toString()
        model=ComApp.getPhoneModel()
    }
}
