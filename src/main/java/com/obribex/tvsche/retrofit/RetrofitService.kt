/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation from these
 * annotations at runtime. Most methods are form-encoded POSTs whose @Field names become the wire
 * names; the two signIn methods send multipart/form-data instead. Two methods take their address
 * at call time through @Url. Each method only returns a Call that sends nothing until it is
 * executed or enqueued, which NetRetrofit does with enqueue. The declared response type picks the
 * Gson conversion, from typed objects down to raw JsonObject, while getFile skips conversion
 * entirely.
 */
package com.obribex.tvsche.retrofit

import com.obribex.tvsche.model.dataVo.MenuVo
import com.obribex.tvsche.model.dataVo.ProgramInfoVo
import com.obribex.tvsche.model.netVo.AppRunVo
import com.obribex.tvsche.model.netVo.NetResAction
import com.obribex.tvsche.model.netVo.NetResCode
import com.obribex.tvsche.model.netVo.NetResCommunityList
import com.obribex.tvsche.model.netVo.NetResLogin
import com.obribex.tvsche.model.netVo.NetResXwAds
import com.google.gson.JsonObject

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface RetrofitService {

    /**
     * APP RUN
     * @ 앱 실행 정보 조회
     */
    @FormUrlEncoded
    @POST("app_run.php")
    fun appRun(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("user_id") user_id: String,
        @Field("version") version: String,
        @Field("mac") mac: String,
        @Field("lang") lang: String,
        @Field("model") model: String,
        @Field("os_ver") os_ver: String,
        @Field("country") country: String
    ): Call<AppRunVo>

    /**
     * HEART BEAT
     * @ 비젼 전송
     */
    @FormUrlEncoded
    @POST("app_check.php")
    fun sendHeartBeat(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("user_id") user_id: String,
        @Field("mac") mac: String,
        @Field("lang") lang: String,
        @Field("country") country: String,
        @Field("os_ver") os_ver: String,
        @Field("model") model: String
    ): Call<NetResCode>

    /**
     * MENU CLICK SEND COUNT
     * @ main_drawer 메뉴 클릭시 신호 전송
     */
    @FormUrlEncoded
    @POST("drawer_hit.php")
    fun sendDrawHit(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("seq") seq: Int
    ): Call<JsonObject>

    /**
     * HIT SEND COUNT
     * @ app_hit.php 전송
     */
    @FormUrlEncoded
    @POST("app_hit.php")
    fun sendHit1(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("id") id: String,
        @Field("type") type: String,
        @Field("version") version: String
    ): Call<JsonObject>

    /**
     * HIT SEND COUNT
     * @ app_hit2.php 전송
     */
    @FormUrlEncoded
    @POST("app_hit2.php")
    fun sendHit2(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("id") id: String,
        @Field("type") type: String,
        @Field("version") version: String
    ): Call<JsonObject>

    /**
     * XW ADS URL DATA REQUEST
     * @ advertising API 호출
     */
    @FormUrlEncoded
    @POST
    fun getXwAdsList(
        @Url strUrl: String,
        @Field("app_key") app_key: String,
        @Field("version") version: String,
        @Field("adid") adid: String
    ): Call<NetResXwAds>

    /**
     * TUBE LIST
     * @ 튜브 정보를 불러온다.
     */
    @FormUrlEncoded
    @POST("get_list.php")
    fun getTubeList(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("update_key") update_key: String
    ): Call<JsonObject>

    /**
     * SCHEDULE LIST
     * @ 스케줄 정보를 불러온다.
     */
    @FormUrlEncoded
    @POST("get_sche.php")
    fun getSchedule(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("date") date: String,
        @Field("update_key") update_key: String
    ): Call<JsonObject>

    /**
     * PROGRAM INFO
     * @ 프로그램의 특징정보를 불러온다
     */
    @FormUrlEncoded
    @POST("get_prog.php")
    fun getProgramInfo(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("pid") programId: Int
    ): Call<ProgramInfoVo>

    /**
     * GET MENU
     * @ 메뉴 정보 조회
     */
    @FormUrlEncoded
    @POST("drawer_menu.php")
    fun getMenu(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String
    ): Call<List<MenuVo>>

    /**
     * @ USER SIGN IN
     * @ Membership Login, First Login
     */
    @Multipart
    @POST("board/user_login.php")
    fun signIn(
        @Part("app_key") app_key: RequestBody,
        @Part("user_key") user_key: RequestBody,
        @Part("version") version: RequestBody,
        @Part("login_key") login_key: RequestBody,
        @Part("login_id") login_id: RequestBody,
        @Part("login_type") login_type: RequestBody,
        @Part("nickname") nickname: RequestBody,
        @Part("user_photo") user_photo: RequestBody
    ): Call<NetResLogin>

    /**
     * @ USER SIGN IN
     * @ Membership Login, First Login
     */
    @Multipart
    @POST("board/user_login.php")
    fun signIn(
        @Part("app_key") app_key: RequestBody,
        @Part("user_key") user_key: RequestBody,
        @Part("version") version: RequestBody,
        @Part("login_key") login_key: RequestBody,
        @Part("login_id") login_id: RequestBody,
        @Part("login_type") login_type: RequestBody,
        @Part("nickname") nickname: RequestBody,
        @Part user_photo: MultipartBody.Part?
    ): Call<NetResLogin>

    /**
     * @ USER SIGN OUT
     * @ 로그아웃
     */
    @FormUrlEncoded
    @POST("board/user_logout.php")
    fun logOut(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("login_key") login_key: String
    ): Call<NetResLogin>

    /**
     * @ USER INFO
     * @ 로그인 체크
     */
    @FormUrlEncoded
    @POST("board/get_user_login.php")
    fun getUserInfo(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("login_key") login_key: String,
        @Field("login_type") login_type: Int
    ): Call<NetResLogin>

    /**
     * GET COMMUNITY LIST
     * @ 유저 글 가져오기
     */
    @FormUrlEncoded
    @POST("board/get_community_list.php")
    fun getCommunityList(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("service_key") service_key: String,
        @Field("cnt") cnt: String,
        @Field("login_key") login_key: String,
        @Field("nkey") nkey: Int?
    ): Call<NetResCommunityList>

    /**
     * DELETE COMMENT
     * @ 유저 글 삭제
     */
    @FormUrlEncoded
    @POST("board/del_community.php")
    fun deleteCommunity(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("login_key") login_key: String,
        @Field("cmm_seq") cmm_seq: String
    ): Call<NetResAction>

    /**
     * SEND COMMENT
     * @ 유저 글 쓰기
     */
    @FormUrlEncoded
    @POST("board/write_community.php")
    fun sendCommunity(
        @Field("app_key") app_key: String,
        @Field("user_key") user_key: String,
        @Field("version") version: String,
        @Field("service_key") service_key: String,
        @Field("login_key") login_key: String,
        @Field("contents") contents: String
    ): Call<NetResAction>

    @GET
    fun getFile(@Url url: String): Call<ResponseBody>
}
