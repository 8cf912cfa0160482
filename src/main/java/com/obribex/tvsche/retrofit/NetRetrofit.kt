/*
 * Wraps one Retrofit client for the app's backend and gives each endpoint a method that fills in
 * the shared request values and sends the call. The request methods call basicDefault(context) on
 * the single RetroFieldVo held here. They then read its app_key, user_key, version and related
 * fields into the matching RetrofitService method. Each call is sent asynchronously with enqueue,
 * and its result reaches only the caller's Callback. Methods whose listener is nullable build and
 * send nothing when it is null.
 */
package com.obribex.tvsche.retrofit

import android.content.Context

import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.model.dataVo.MenuVo
import com.obribex.tvsche.model.dataVo.ProgramInfoVo
import com.obribex.tvsche.model.netVo.AppRunVo
import com.obribex.tvsche.model.netVo.NetResAction
import com.obribex.tvsche.model.netVo.NetResCode
import com.obribex.tvsche.model.netVo.NetResCommunityList
import com.obribex.tvsche.model.netVo.NetResLogin
import com.obribex.tvsche.model.netVo.NetResXwAds
import com.obribex.tvsche.model.netVo.RetroFieldVo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import okhttp3.MultipartBody

import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetRetrofit {
    /**
     * Lenient Gson lets the converter accept server JSON that strict parsing would reject, such as
     * unquoted names or single-quoted strings; this same instance is handed to the converter
     * factory below.
     */
    private val gson: Gson = GsonBuilder().setLenient().create()

    /**
     * Relative endpoint paths in RetrofitService, like board/user_login.php, resolve against
     * AppConfig.RETRO_BASIC_URL; Retrofit.Builder rejects a base URL whose path does not end in a
     * slash.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(AppConfig.RETRO_BASIC_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Built once when the object is first used; the proxy creates a new Call on every method
     * invocation, so this one instance serves all requests.
     */
    private val service: RetrofitService = retrofit.create(RetrofitService::class.java)

    /**
     * Returns the same instance as getService, for callers that need an endpoint with no wrapper
     * here, such as getFile.
     */
    fun getRetrofitService() = service

    /**
     * One RetroFieldVo is shared by every method in this object and is never replaced; the request
     * methods call basicDefault(context) on it and read its fields into the request.
     */
    private val retroFields = RetroFieldVo()

    /**
     * GET SERVICE
     */
    fun getService() = service

    /**
     * APP_RUN
     * @ APP RUN 최신 버전 및 실행
     */
    fun appRun(context: Context, listener: Callback<AppRunVo>?) {
        // With a null listener no request is built or sent; otherwise the callback receives either
        // the parsed AppRunVo or the failure.
        listener?.let { callback ->
            retroFields.basicDefault(context)

            // Arguments bind by position to the interface parameters, so this order must match
            // appRun in RetrofitService; the wire names come from its @Field annotations.
            getService().appRun(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.user_id
                , retroFields.version
                , retroFields.mac
                , retroFields.lang
                , retroFields.model
                , retroFields.os_ver
                , retroFields.country
            ).enqueue(callback)
        }
    }

    /**
     * SEND HEART BEAT
     * @ 비젼 전송
     */
    fun sendHearBeat(context: Context, listener: Callback<NetResCode>) {
        // Unlike appRun, the listener here is non-null, so the heartbeat is sent on every call.
        retroFields.basicDefault(context)

        // Same nine values as appRun but in this endpoint's own parameter order (version before
        // user_id, country before os_ver); swapping positions here would send values under the
        // wrong form names.
        getService().sendHeartBeat(
            retroFields.app_key
            , retroFields.user_key
            , retroFields.version
            , retroFields.user_id
            , retroFields.mac
            , retroFields.lang
            , retroFields.country
            , retroFields.os_ver
            , retroFields.model
        ).enqueue(listener)
    }

    /**
     * SEND DRAWER MENU CLICK COUNT
     * @  main_drawer click user count
     */
    fun sendDrawHit(context: Context, nSeq: Int, listener: Callback<JsonObject>) {
        retroFields.basicDefault(context)

        // nSeq is sent as the form field seq, with only the key and version fields beside it; no
        // user_id, device or locale values go with this request.
        getService().sendDrawHit(
            retroFields.app_key
            , retroFields.user_key
            , retroFields.version
            , nSeq
        ).enqueue(listener)
    }

    /**
     * SEND HIT COUNT
     * @ app_hit.php
     */
    fun sendHit1(context: Context, strId: String, strType: String, listener: Callback<JsonObject>) {
        retroFields.basicDefault(context)

        // Differs from sendHit2 only in the endpoint it posts to (app_hit.php versus
        // app_hit2.php); strId and strType go out unchanged as id and type.
        getService().sendHit1(
            retroFields.app_key
            , retroFields.user_key
            , strId
            , strType
            , retroFields.version
        ).enqueue(listener)
    }

    /**
     * SEND HIT COUNT
     * @ app_hit2.php
     */
    fun sendHit2(context: Context, strId: String, strType: String, listener: Callback<JsonObject>) {
        retroFields.basicDefault(context)

        // Same four fields as sendHit1, posted to app_hit2.php instead.
        getService().sendHit2(
            retroFields.app_key
            , retroFields.user_key
            , strId
            , strType
            , retroFields.version
        ).enqueue(listener)
    }

    /**
     * XW ADS URL DATA REQUEST
     * @ GET XW ADS DATA
     */
    fun getXwAdsUrl(context: Context, strUrl: String, strAdId: String, listner: Callback<NetResXwAds>?) {
        listner?.let { callback ->
            val strAppKey = ComEncrypt.decodeText(retroFields.app_key)
            retroFields.basicDefault(context)
            // strUrl is passed through @Url, so this request goes to that address rather than a
            // fixed path under the base URL; the app key is sent after ComEncrypt.decodeText and
            // no user_key is included.
            getService().getXwAdsList(
                strUrl
                , strAppKey
                , retroFields.version
                , strAdId
            ).enqueue(callback)
        }
    }

    /**
     * GET TUBE INFO
     * @ 튜브 정보 조회
     */
    fun getTubeList(context: Context, strUpdateKey: String, listener: Callback<JsonObject>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // strUpdateKey goes out as update_key; the JsonObject reply is left unparsed for the
            // caller to read.
            getService().getTubeList(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , strUpdateKey
            ).enqueue(callback)
        }
    }

    /**
     * GET SCHEDULE
     * @ SCHEDULE 정보 조회
     */
    fun getScheduleList(context: Context, date: String, strUpdateKey: String, listener: Callback<JsonObject>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // date and strUpdateKey are sent exactly as given; no format check on date happens
            // here.
            getService().getSchedule(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , date
                , strUpdateKey
            ).enqueue(callback)

        }
    }

    /**
     * GET PROGRAM INFO
     * @ PROGRAM INFO 정보 조회
     */
    fun getProgramInfo(context: Context, pid: Int, listener: Callback<ProgramInfoVo>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // pid is posted as an Int field, and Gson converts the reply into ProgramInfoVo.
            getService().getProgramInfo(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , pid
            ).enqueue(callback)
        }
    }

    /**
     * GET MENU INFO
     * @ 메뉴 정보 조회
     */
    fun getMenuList(context: Context, listener: Callback<List<MenuVo>>) {
        retroFields.basicDefault(context)
        // The listener is non-null, so the menu request is always sent; the reply must be a JSON
        // array for Gson to build the List<MenuVo>.
        getService().getMenu(
            retroFields.app_key
            , retroFields.user_key
            , retroFields.version
        ).enqueue(listener)
    }

    /**
     * GET USER INFO
     * @ 로그인 정보 조회
     */
    fun getUserInfo(context: Context, nLoginType: Int, listener: Callback<NetResLogin>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // login_key comes from the shared fields, not the caller; nLoginType is the only
            // caller-supplied value.
            getService().getUserInfo(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , retroFields.login_key
                , nLoginType
            ).enqueue(callback)
        }
    }

    /**
     * SIGN OUT
     * @ 로그아웃
     */
    fun signOut(context: Context, listener: Callback<NetResLogin>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // Sends the stored login_key to the logout endpoint; the reply type is NetResLogin,
            // the same as sign-in and getUserInfo.
            getService().logOut(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , retroFields.login_key
            ).enqueue(callback)
        }
    }

    /**
     * SIGN IN with the photo given as text
     * @ 로그인
     */
    fun signIn(context: Context, login_id: String, login_type: String, nickname: String, user_photo: String, listener: Callback<NetResLogin>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // Each value is wrapped by ComEtc.getRequestParam into a RequestBody for the multipart
            // form; login_id is passed through ComEncrypt.encodeText first, and user_photo goes as
            // a plain text part rather than a file.
            getService().signIn(
                ComEtc.getRequestParam(retroFields.app_key)
                , ComEtc.getRequestParam(retroFields.user_key)
                , ComEtc.getRequestParam(retroFields.version)
                , ComEtc.getRequestParam(retroFields.login_key)
                , ComEtc.getRequestParam(ComEncrypt.encodeText(login_id))
                , ComEtc.getRequestParam(login_type)
                , ComEtc.getRequestParam(nickname)
                , ComEtc.getRequestParam(user_photo)
            ).enqueue(callback)
        }
    }

    /**
     * SIGN IN with the photo uploaded as a file part
     * @ 로그인
     */
    fun signIn(context: Context, login_type: String, nickname: String, user_photo: MultipartBody.Part?, listener: Callback<NetResLogin>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // The photo travels as its own MultipartBody.Part, whose name and headers come from
            // the part itself; if user_photo is null Retrofit leaves that part out. This overload
            // takes no login id from the caller.
            getService().signIn(
                ComEtc.getRequestParam(retroFields.app_key)
                , ComEtc.getRequestParam(retroFields.user_key)
                , ComEtc.getRequestParam(retroFields.version)
                , ComEtc.getRequestParam(retroFields.login_key)
                , ComEtc.getRequestParam(retroFields.user_key) // login_id
                , ComEtc.getRequestParam(login_type)
                , ComEtc.getRequestParam(nickname)
                , user_photo    // [photo_image]
            ).enqueue(callback)
        }
    }

    /**
     * GET COMMUNITY LIST
     * @ 유저 글 가져오기
     */
    fun getCommunityList(context: Context, count: String, nKey: Int?, listener: Callback<NetResCommunityList>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // A null nKey is dropped from the form by Retrofit, so nkey is sent only when a value
            // is given; count is sent as the string field cnt.
            getService().getCommunityList(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , retroFields.commity_service_key
                , count
                , retroFields.login_key
                , nKey
            ).enqueue(callback)
        }
    }

    /**
     * DELETE COMMENT
     * @ 유저 글 삭제
     */
    fun deleteCommunity(context: Context, cmm_seq: String, listener: Callback<NetResAction>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // cmm_seq identifies the post to delete and is sent with the stored login_key; the
            // reply is parsed as NetResAction.
            getService().deleteCommunity(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , retroFields.login_key
                , cmm_seq
            ).enqueue(callback)
        }
    }

    /**
     * SEND COMMENT
     * @ 유저 글 쓰기
     */
    fun sendCommunity(context: Context, contentes: String, listener: Callback<NetResAction>?) {
        listener?.let { callback ->
            retroFields.basicDefault(context)
            // Posts contentes unchanged as the form field contents, along with the community
            // service key and login key from the shared fields.
            getService().sendCommunity(
                retroFields.app_key
                , retroFields.user_key
                , retroFields.version
                , retroFields.commity_service_key
                , retroFields.login_key
                , contentes
            ).enqueue(callback)
        }
    }
}
