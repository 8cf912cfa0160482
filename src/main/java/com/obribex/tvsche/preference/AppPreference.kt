/*
 * Stores app settings as key/value pairs in private SharedPreferences files. Four typed read/write
 * helper pairs and a generic pair (readValue and writeValue) take the file name, key and default.
 * Every named accessor below calls them with the file name "CONFIG" and a fixed key. Writes are
 * queued with apply(), and reads return the caller's default until the key has been written. The
 * object holds no fields, so the preferences file is the only state shared between callers.
 */
package com.obribex.tvsche.preference

import android.content.Context
import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.global.Const
import org.json.JSONArray
import org.json.JSONException
import java.util.Objects

/**
 * Each call looks the preferences file up by name, and Android keeps one in-memory instance per
 * name, so every component in the process reads what any other has written.
 */
object AppPreference {

    /** 어플리케이션 폴더에 데이터 입출력 */
    fun readStringValue(context: Context, strName :String, strKey : String, strDefValue: String) : String? {
        // Returns strDefValue when the key is absent. If the key holds a non-string value,
        // SharedPreferences throws ClassCastException rather than returning the default.
        return context.getSharedPreferences(strName, Context.MODE_PRIVATE).getString(strKey, strDefValue)
    }

    fun writeStringValue(context: Context, strName: String, strKey: String, strValue: String){
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read that follows right away already sees strValue.
        context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putString(strKey, strValue).apply()
    }

    fun readIntValue(context: Context, strName :String, strKey : String, nDefValue: Int) : Int {
        // Keys are typed: a key written with writeLongValue or writeBooleanValue cannot be read
        // here without a ClassCastException.
        return context.getSharedPreferences(strName, Context.MODE_PRIVATE).getInt(strKey, nDefValue)
    }

    fun writeIntValue(context: Context, strName: String, strKey: String, nValue: Int){
        context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putInt(strKey, nValue).apply()
    }

    fun readLongValue(context: Context, strName :String, strKey : String, `val`: Long) : Long {
        // Same miss and type rules as readIntValue, for Long values; the time accessors below use
        // this with a 0L default.
        return context.getSharedPreferences(strName, Context.MODE_PRIVATE).getLong(strKey, `val`)
    }

    fun writeLongValue(context: Context, strName: String, strKey: String, `val`: Long){
        context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putLong(strKey, `val`).apply()
    }

    fun readBooleanValue(context: Context, strName :String, strKey : String, `val`: Boolean) : Boolean {
        // Same miss and type rules as readIntValue, for Boolean values.
        return context.getSharedPreferences(strName, Context.MODE_PRIVATE).getBoolean(strKey, `val`)
    }

    fun writeBooleanValue(context: Context, strName: String, strKey: String, `val`: Boolean){
        context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putBoolean(strKey, `val`).apply()
    }

    fun <T> readValue(context: Context, strName :String, strKey : String, value: T): T {
        // Picks the getter from the runtime type of the default value. For example, readValue(ctx,
        // "CONFIG", "Volume", 0) takes the Int branch. A default of any other type, or null,
        // matches no branch and is returned unchanged without reading storage.
        var item: T = value
        if (value is String) {
            // The cast to T is unchecked because T is erased; it succeeds here because the getter
            // returns the same boxed type as the default that selected the branch.
            item = context.getSharedPreferences(strName, Context.MODE_PRIVATE).getString(strKey,value) as T
        } else if (value is Int) {
            item = context.getSharedPreferences(strName, Context.MODE_PRIVATE).getInt(strKey, value) as T
        } else if (value is Long) {
            item = context.getSharedPreferences(strName, Context.MODE_PRIVATE).getLong(strKey, value) as T
        } else if (value is Boolean) {
            item = context.getSharedPreferences(strName, Context.MODE_PRIVATE).getBoolean(strKey, value) as T
        }

        return item
    }

    fun <T> writeValue(context: Context, strName: String, strKey: String, value: T) {
        // Only String, Int, Long and Boolean are written. Any other type, including null, matches
        // no branch and nothing is stored.
        if (value is String) {
            context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putString(strKey, value).apply()
        } else if (value is Int) {
            context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putInt(strKey, value).apply()
        } else if (value is Long) {
            context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putLong(strKey, value).apply()
        } else if (value is Boolean) {
            context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putBoolean(strKey, value).apply()
        }
    }

    fun readFirstExecute(context: Context):Boolean{
        // Returns false until writeFirstExecute stores a value.
        return AppPreference.readBooleanValue(context, "CONFIG", "FirstLogin", false)
    }

    fun writeFirstExecute(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "FirstLogin", `val`)
    }

    fun readNoticeCheck(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "play_notice", false)
    }

    fun writeNoticeCheck(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "play_notice", `val`)
    }

    fun readShowHidden(context: Context):Int{
        // Returns 2 when nothing has been stored under this key.
        return AppPreference.readIntValue(context, "CONFIG", "shon", 2)
    }

    fun writeShowHidden(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "shon", `val`)
    }

    /** 플레이어 타입 */
    fun writePlayerType(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "prtype", `val`)
    }

    /**  기본 플레이어 타입 */
    fun readDefaultPlayerType(context: Context):Int{
        // Falls back to AppConfig.DEFAULT_PLAYER_TYPE. This key is separate from the one
        // writePlayerType sets, so writing one never changes the other.
        return AppPreference.readIntValue(context, "CONFIG", "dpmode", AppConfig.DEFAULT_PLAYER_TYPE)
    }

    fun writeDefaultPlayerType(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "dpmode", `val`)
    }

    /**라디오 컬럼*/
    fun readLastRadioIdx(context: Context):Int{
        return AppPreference.readIntValue(context, "CONFIG", "radioIdx", 0)
    }

    fun writeLastRadioIdx(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "radioIdx", `val`)
    }

    fun readCommServiceKey(context: Context):String?{
        // Like the other string readers here, this returns "" when the key is absent, so callers
        // test for emptiness rather than null.
        return AppPreference.readStringValue(context, "CONFIG", "CommServiceKey", "")
    }

    fun writeCommServiceKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context, "CONFIG", "CommServiceKey", `val`)
    }

    fun readPhotoServiceKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "PhotoServiceKey", "")
    }

    fun writePhotoServiceKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context, "CONFIG", "PhotoServiceKey", `val`)
    }

    fun readLoginKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "LoginKey", "")
    }

    fun writeLoginKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context, "CONFIG", "LoginKey", `val`)
    }

    fun readUseReconnection(context: Context):Boolean{
        // Defaults to true, so the feature is on until writeUseReconnection(false) is stored.
        return AppPreference.readBooleanValue(context, "CONFIG", "UseReconnection", true)
    }

    fun writeUseReconnection(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "UseReconnection", `val`)
    }

    fun readReservedStopTime(context: Context):Long{
        // Returns 0L when no stop time has been stored.
        return AppPreference.readLongValue(context, "CONFIG", "ReservedStopTime", 0L)
    }

    fun writeReservedStopTime(context: Context, `val`: Long){
        AppPreference.writeLongValue(context, "CONFIG", "ReservedStopTime", `val`)
    }

    fun readListUpdateKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "ListUpdateKey", "")
    }

    fun writeListUpdateKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context, "CONFIG", "ListUpdateKey", `val`)
    }

    fun readInitAppVersionCode(context: Context):Int{
        return AppPreference.readIntValue(context, "CONFIG", "InitAppVer", 0)
    }

    fun writeInitAppVersionCode(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "InitAppVer", `val`)
    }

    fun <E> getJsonArrayList(context: Context): List<E>? {
        val jsonArray : JSONArray
        // Reads the JSON text that setJsonArrayList stored under ScheduleCheck.
        val s = AppPreference.readStringValue(context, "CONFIG", "ScheduleCheck", "")
        // Throws NullPointerException, which nothing below catches, if the read returned null.
        Objects.requireNonNull<Any?>(s)
        val arrayList: MutableList<E> = ArrayList<E>()
        try {
            // The whole text is parsed here, before the loop. Text that is not a JSON array,
            // including the "" stored for an empty list, throws JSONException, and the catch
            // leaves the list empty. The result therefore holds either every element or none.
            jsonArray = JSONArray(s)
            var i = 0
            val imax = jsonArray.length()
            while (i < imax) {
                // opt returns each element as org.json parsed it. For example, "[3,7]" yields
                // Integer values 3 and 7, and strings come back as String. The cast to E is
                // unchecked, so a type mismatch only shows up where the caller uses the element.
                arrayList.add(jsonArray.opt(i) as E)
                i++
            }
        } catch (e: JSONException) {
        }
        // Always returns a list, possibly empty, even though the declared return type is nullable.
        return arrayList
    }

    fun <E> setJsonArrayList(context: Context, valueList: List<E>) {
        // Each element goes into the array through put, and the array is serialized with toString.
        // For example, listOf(3, 7) is stored as "[3,7]".
        val jsonArray = JSONArray()
        for (v in valueList) {
            jsonArray.put(v)
        }
        // An empty list is stored as "" rather than "[]". Either way, getJsonArrayList reads it
        // back as an empty list.
        if (!valueList.isEmpty()) {
            val json = jsonArray.toString()
            AppPreference.writeStringValue(context, "CONFIG", "ScheduleCheck", json)
        } else {
            AppPreference.writeStringValue(context, "CONFIG", "ScheduleCheck", "")
        }
    }

    /** 내장 전체 볼륨 */
    fun readVolume(context: Context):Int{
        // Falls back to Const.DEFAULT_VOLUME when no volume has been saved.
        return AppPreference.readIntValue(context, "CONFIG", "Volume", Const.DEFAULT_VOLUME)
    }

    fun writeVolume(context: Context, `val`: Int) {
        AppPreference.writeIntValue(context, "CONFIG", "Volume", `val`)
    }

    /*Menu List*/
    fun readMenuList(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "MenuList", "")
    }

    fun writeMenuList(context: Context, `val`: String){
        AppPreference.writeStringValue(context, "CONFIG", "MenuList", `val`)
    }

    /*App-Version*/
    fun readAppVersionCode(context: Context):Int{
        return AppPreference.readIntValue(context, "CONFIG", "AppVersionCode", 0)
    }

    fun writeAppVersionCode(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "AppVersionCode", `val`)
    }

    /*App-Version*/
    fun readAppVersionName(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "AppVersionName", "")
    }

    fun writeAppVersionName(context: Context, str: String){
        AppPreference.writeStringValue(context, "CONFIG", "AppVersionName", str)
    }

    /** 사용자 타입 */
    fun readUserType(context: Context):Int{
        // Falls back to Const.USERTYPE_NORMAL until a user type is written.
        return AppPreference.readIntValue(context, "CONFIG", "UserType", Const.USERTYPE_NORMAL)
    }

    fun writeUserType(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "UserType", `val`)
    }

    fun readUserKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "UserKey", "")
    }

    fun writeUserKey(context: Context, str: String){
        AppPreference.writeStringValue(context, "CONFIG", "UserKey", str)
    }

    /** 사용자 NickName */
    fun readUserNickName(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "NickName", "")
    }

    fun writeUserNickName(context: Context, `val`: String?){
        // A null nickname is stored as "", so a later read cannot tell null from an empty or
        // never-set name.
        AppPreference.writeStringValue(context, "CONFIG", "NickName", `val` ?: "")
    }

    /** 사용자 이미지 */
    fun readUserPhoto(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "UserPhoto", "")
    }

    fun writeUserPhoto(context: Context, `val`: String){
        AppPreference.writeStringValue(context, "CONFIG", "UserPhoto", `val`)
    }

    /** 스케쥴 채널 */
    fun readScheduleChannelcheck(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "ScheduleChannelcheck", false)
    }

    fun writeScheduleChannelcheck(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "ScheduleChannelcheck", `val`)
    }

    /**Tube 기본 URL */
    fun readTubeUrl(context: Context):String{
        val s = AppPreference.readStringValue(context, "CONFIG", "val1", "")
        // The stored text goes through ComEncrypt.decodeText before it is returned. The !! relies
        // on the non-null "" default passed to readStringValue.
        return ComEncrypt.decodeText(s!!)
    }

    fun writeTubeUrl(context: Context, `val`: String){
        // Stores the argument unchanged, with no ComEncrypt call, so readTubeUrl only returns the
        // expected result if the stored text is already in the form decodeText accepts.
        AppPreference.writeStringValue(context, "CONFIG", "val1", `val`)
    }

    fun readPlayRepeat(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "PlayRepeat", false)
    }

    fun writePlayRepeat(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "PlayRepeat", `val`)
    }

    fun readPlayRandom(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "PlayRandom", false)
    }

    fun writePlayRandom(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "PlayRandom", `val`)
    }

    // Shares its key with UseAlarm
    fun readDragStateCheck(context: Context):Boolean{
        // When the key is absent this returns false, while readUseAlarm returns true for the same
        // key. Once either writer stores a value, both readers return it.
        return AppPreference.readBooleanValue(context, "CONFIG", "UseAlarm", false)
    }

    fun writeDragStateCheck(context: Context, `val`:Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "UseAlarm", `val`)
    }

    fun readHitSend(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "HitSend", false)
    }

    fun writeHitSend(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "HitSend", `val`)
    }

    fun readUseRadioKeepPlay(context: Context):Boolean{
        // Defaults to true. Its writer is spelled wrtieUseRadioKeepPlay.
        return AppPreference.readBooleanValue(context, "CONFIG", "UseRadioKeepPlay", true)
    }

    fun wrtieUseRadioKeepPlay(context: Context, `val`: Boolean){
        // Callers must use this exact spelling; there is no writeUseRadioKeepPlay.
        AppPreference.writeBooleanValue(context, "CONFIG", "UseRadioKeepPlay", `val`)
    }

    fun readRadioPlayCheck(context: Context):Boolean {
        return AppPreference.readBooleanValue(context, "CONFIG", "RadioPlayCheck", false)
    }

    fun writeRadioPlayCheck(context: Context, `val`: Boolean) {
        AppPreference.writeBooleanValue(context, "CONFIG", "RadioPlayCheck", `val`)
    }

    /** 이전 보던 라디오 채널 */
    fun readLastRadioDid(context: Context):Int{
        // Stored under radioDid, separate from the radioIdx value kept by readLastRadioIdx and
        // writeLastRadioIdx.
        return AppPreference.readIntValue(context, "CONFIG", "radioDid", 0)
    }

    fun writeLastRadioDid(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "radioDid", `val`)
    }

    /** 이전 등록한 푸시키  */
    fun readRegGcmId(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "RegGcmId", "")
    }

    fun writeRegGcmId(context: Context, str: String){
        AppPreference.writeStringValue(context,"CONFIG", "RegGcmId", str)
    }

    /** 마지막으로 검색한 키워드  */
    fun readLastSearch(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "LastSearchString", "")
    }

    fun writeLastSearch(context: Context, str: String){
        AppPreference.writeStringValue(context,"CONFIG", "LastSearchString", str)
    }

    fun readScheduleUpdateKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "ScheduleUpdateKey", "")
    }

    fun writeScheduleUpdateKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "ScheduleUpdateKey", `val`)
    }

    /** 스케쥴 범위  */
    fun readScheduleRange(context: Context):Int{
        // Returns 5 when no range has been stored.
        return AppPreference.readIntValue(context, "CONFIG", "ScheduleRange", 5)
    }

    fun writeScheduleRange(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "ScheduleRange", `val`)
    }

    /** Tube 카테고리 Key  */
    fun readLiveTvUpdateKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "LiveTvUpdateKey", "")
    }

    fun writeLiveTvUpdateKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "LiveTvUpdateKey", `val`)
    }

    /** Live Tube 카테고리 보임/안보임  */
    fun readLiveTvVisible(context: Context):Boolean{
        // The key is spelled LiveTvTvVisible. Every key string here must stay byte-for-byte the
        // same, or values saved under the old key are no longer found.
        return AppPreference.readBooleanValue(context, "CONFIG", "LiveTvTvVisible", false)
    }

    fun writeLiveTvVisible(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context,"CONFIG", "LiveTvTvVisible", `val`)
    }

    /** 그룹 Key  */
    fun readGroupListUpdateKey(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "GroupListUpdateKey", "")
    }

    fun writeGroupListUpdateKey(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "GroupListUpdateKey", `val`)
    }

    /**그룹 사용여부   */
    fun readUseGroup(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "UGroup", false)
    }

    fun writeUseGroup(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context,"CONFIG", "UGroup", `val`)
    }

    /** NoriImei  */
    fun readNoriImei(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "NoriImei", "")
    }

    fun writeNoriImei(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "NoriImei", `val`)
    }

    fun readUpdateType(context: Context):Int{
        // Falls back to Const.UPDATETYPE_NORMAL.
        return AppPreference.readIntValue(context, "CONFIG", "UpdateType", Const.UPDATETYPE_NORMAL)
    }

    fun writeUpdateType(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "UpdateType", `val`)
    }

    fun readMarketUrl(context: Context):String?{
        return AppPreference.readStringValue(context, "CONFIG", "MarketUrl", "")
    }

    fun writeMarketUrl(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "MarketUrl", `val`)
    }

    /** 마지막 업데이트 팝업 표시 버전 */
    fun readLastNewVersionPopup(context: Context):Int{
        return AppPreference.readIntValue(context, "CONFIG", "LastNewVersionPopup", 0)
    }

    fun writeLastNewVersionPopup(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "LastNewVersionPopup", `val`)
    }

    /** 마지막 업데이트 팝업 표시 시간 */
    fun readLastNewVersionPopupTime(context: Context):Long{
        // The key NewVersionPopupTime does not match the method name; search by the key string
        // when tracing stored data.
        return AppPreference.readLongValue(context, "CONFIG", "NewVersionPopupTime", 0L)
    }

    fun writeLastNewVersionPopupTime(context: Context, `val`: Long){
        AppPreference.writeLongValue(context,"CONFIG", "NewVersionPopupTime", `val`)
    }

    fun readLastHeartbeatSuccessTime(context: Context):Long{
        // Stays 0L until a success time is written.
        return AppPreference.readLongValue(context, "CONFIG", "LastHeartbeatSuccessTime", 0L)
    }

    fun writeLastHeartbeatSuccessTime(context: Context, `val`: Long){
        AppPreference.writeLongValue(context,"CONFIG", "LastHeartbeatSuccessTime", `val`)
    }

    /** 마지막 heartbeat 체크 시간 */
    fun readLastHeartbeatCheckTime(context: Context):Long{
        return AppPreference.readLongValue(context, "CONFIG", "LastHeartbeatCheckTime", 0L)
    }

    fun writeLastHeartbeatCheckTime(context: Context, `val`: Long){
        AppPreference.writeLongValue(context,"CONFIG", "LastHeartbeatCheckTime", `val`)
    }

    /** 마지막 heartbeat 체크 결과 (true: 성공, false: 실패) */
    fun readLastHeartbeatCheckResult(context: Context):Boolean{
        // An absent key also reads as false, so "never checked" looks like a failure. Only
        // readLastHeartbeatCheckTime returning 0L tells the two apart.
        return AppPreference.readBooleanValue(context, "CONFIG", "LastHeartbeatCheckResult", false)
    }

    fun writeLastHeartbeatCheckResult(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context,"CONFIG", "LastHeartbeatCheckResult", `val`)
    }

    /** 로그인 데이터  */
    fun writeLoginState(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context,"CONFIG", "LoginState", `val`)
    }

    fun readLoginState(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "LoginState", false)
    }

    fun writeLoginType(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "LoginType", `val`)
    }

    fun readLoginType(context: Context):Int{
        // Falls back to Const.LOGINTYPE_NO when no login type has been stored.
        return AppPreference.readIntValue(context, "CONFIG", "LoginType", Const.LOGINTYPE_NO)
    }

    fun writeInitExecute(context: Context, `val`:Boolean) {
        // The unqualified call resolves to this object's writeBooleanValue, the same as the
        // AppPreference-qualified calls above.
        writeBooleanValue(context, "CONFIG", "InitExecute", `val`)
    }

    fun readInitExecute(context: Context) : Boolean{
        // Defaults to true, unlike readFirstExecute, which defaults to false.
        return readBooleanValue(context, "CONFIG", "InitExecute", true)
    }

    /** 푸시 알림 수신 여부 **/
    fun writeNotifyReceive(context: Context, `val`:Boolean){
        writeBooleanValue(context, "CONFIG", "RecvNotify", `val`)
    }

    fun readNotifyReceive(context: Context) : Boolean{
        // Push notifications count as enabled until false is written.
        return readBooleanValue(context, "CONFIG", "RecvNotify", true)
    }

    /**
     * Player 설정관련
     */
    fun writeUseDataNetwork(context: Context, `val`: Boolean){
        writeBooleanValue(context, "CONFIG", "UseDataNetwork", `val`)
    }

    // 데이터 네트워크 사용에 관련한 변수
    fun readUseDataNetwork(context: Context) : Boolean{
        // Defaults to true until writeUseDataNetwork stores a value.
        return  readBooleanValue(context, "CONFIG", "UseDataNetwork", true)
    }

    fun writeUseNotification(context: Context, `val`: Boolean){
        writeBooleanValue(context, "CONFIG", "UseNotification", `val`)
    }

    // 노티피케이션 사용에 관련한 변수
    fun readUseNotification(context: Context) : Boolean{
        return readBooleanValue(context, "CONFIG", "UseNotification", true)
    }

    fun writeUseAlarm(context: Context, `val`: Boolean){
        writeBooleanValue(context, "CONFIG", "UseAlarm", `val`)
    }

    // 잔행큐에 의해 노티피케이션 사용에 관련한 변수
    fun readUseAlarm(context: Context) : Boolean{
        // Defaults to true. It shares its stored value with readDragStateCheck, which defaults to
        // false.
        return readBooleanValue(context, "CONFIG", "UseAlarm", true)
    }

    fun writeUseAlwaysPlay(context: Context, `val`: Boolean){
        writeBooleanValue(context, "CONFIG", "UseAlwaysPlay", `val`)
    }

    // 백그라운드에서 재생될 때 종료여부에 관련한 변수
    fun readUseAlwaysPlay(context: Context) : Boolean{
        // Defaults to true until writeUseAlwaysPlay stores a value.
        return readBooleanValue(context, "CONFIG", "UseAlwaysPlay", true)
    }

    /**
     * 리뷰 팝업 관련
     */
    fun readLastReviewPopupTime(context: Context):Long{
        // Returns 0L until a review popup time is recorded.
        return AppPreference.readLongValue(context, "CONFIG", "LastReviewPopupTime", 0L)
    }

    fun writeLastReviewPopupTime(context: Context, `val`: Long){
        AppPreference.writeLongValue(context,"CONFIG", "LastReviewPopupTime", `val`)
    }

    fun readReviewClicked(context: Context):Boolean{
        return AppPreference.readBooleanValue(context, "CONFIG", "ReviewClicked", false)
    }

    fun writeReviewClicked(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context,"CONFIG", "ReviewClicked", `val`)
    }

    fun readEnableReviewPopup(context: Context):Boolean{
        // Defaults to false, so the review popup stays off until writeEnableReviewPopup(true) is
        // stored.
        return AppPreference.readBooleanValue(context, "CONFIG", "EnableReviewPopup", false)
    }

    fun writeEnableReviewPopup(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context,"CONFIG", "EnableReviewPopup", `val`)
    }

    /**
     * Line Notice 관련
     */
    fun readLineNoticeText(context: Context):String?{
        // Returns "" when no notice text has been stored.
        return AppPreference.readStringValue(context, "CONFIG", "LineNoticeText", "")
    }

    fun writeLineNoticeText(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "LineNoticeText", `val`)
    }

    fun readLineNoticeLink(context: Context):String?{
        // Returns "" when no notice link has been stored.
        return AppPreference.readStringValue(context, "CONFIG", "LineNoticeLink", "")
    }

    fun writeLineNoticeLink(context: Context, `val`: String){
        AppPreference.writeStringValue(context,"CONFIG", "LineNoticeLink", `val`)
    }

    fun writeDeviceSizeX(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "DeviceSizeX", `val`)
    }

    fun writeDeviceSizeY(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "DeviceSizeY", `val`)
    }

    fun writePopupVerCode(context: Context, `val`: Int){
        AppPreference.writeIntValue(context,"CONFIG", "PopupVerCode", `val`)
    }

    fun writeAppPopupVersionCode(context: Context, ver: Int){
        // AppPopupVersion is a different key from PopupVerCode; the two version values are stored
        // independently.
        AppPreference.writeIntValue(context,"CONFIG", "AppPopupVersion", ver)
    }

    fun readAppPopupVersionCode(context: Context):Int{
        // Returns 0 when no popup version has been stored.
        return AppPreference.readIntValue(context, "CONFIG", "AppPopupVersion", 0)
    }

    fun readPopupVerCode(context: Context):Int{
        // Returns 1 when absent, unlike readAppPopupVersionCode, which returns 0.
        return AppPreference.readIntValue(context, "CONFIG", "PopupVerCode", 1)
    }

    fun writeHideRadioNoticePopup(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "HideRadioNoticePopup", `val`)
    }

    fun readHideRadioNoticePopup(context: Context):Boolean{
        // Returns false until writeHideRadioNoticePopup stores a value.
        return AppPreference.readBooleanValue(context, "CONFIG", "HideRadioNoticePopup", false)
    }

    fun writeHideTubeNoticePopup(context: Context, `val`: Boolean){
        AppPreference.writeBooleanValue(context, "CONFIG", "HideTubeNoticePopup", `val`)
    }

    fun readHideTubeNoticePopup(context: Context):Boolean{
        // Returns false until writeHideTubeNoticePopup stores a value.
        return AppPreference.readBooleanValue(context, "CONFIG", "HideTubeNoticePopup", false)
    }

    fun readTubeNoticeCount(context: Context) :Int{
        // Starts at 0. There is no increment helper, so updating the count takes a separate read
        // and write.
        return AppPreference.readIntValue(context, "CONFIG", "TubeNoticeCount", 0)
    }

    fun writeTubeNoticeCount(context: Context, `val`: Int){
        AppPreference.writeIntValue(context, "CONFIG", "TubeNoticeCount", `val`)
    }
}
