/*
 * Keeps ad-related settings in one private SharedPreferences file, whose name is held in
 * sharedPrefsName, through a singleton that has no other state. Each setting is a read/write pair
 * bound to a fixed key. Every pair delegates to the generic typed helpers at the bottom, which
 * open the file again on each call. Most string readers pass a non-empty stored value through
 * ComEncrypt.decodeText, while the writers store their argument unchanged, so the stored form is
 * whatever callers hand in. Int, Long and Boolean settings are stored and returned as they are,
 * and each key falls back to its own default until it is first written.
 */
package com.obribex.tvsche.preference

import android.content.Context
import android.content.SharedPreferences
import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.global.Const

/**
 * A singleton that holds only the file name. Each call takes a Context because the file is opened
 * through it, and any Context of the app reaches the same named file.
 */
object AdPreference {

    /**
     * Every accessor here passes this as the file name. It is private and no member of this object
     * reassigns it, so all keys share the file named by Const.CONFIG_SETUP.
     */
    private var sharedPrefsName: String = Const.CONFIG_SETUP

    /**
     * Returns "" when the key was never written or holds empty text. Otherwise it returns the
     * result of ComEncrypt.decodeText on the stored text. Most string readers below follow this
     * same pattern and differ only in the key.
     */
    fun readNewAdsSubPopup(context: Context): String {
        // The !! relies on getString returning the non-null "" default for a missing key, which
        // makes enCodeStr non-null in the normal case.
        return readStringValue(context, this.sharedPrefsName, "PrefNewSubPop", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    /**
     * Stores value exactly as given, with no encoding. Because readNewAdsSubPopup decodes what it
     * finds, callers must pass text already in the form decodeText accepts. Writing "" makes the
     * reader return "" again.
     */
    fun writeNewAdsSubPopup(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewSubPop", value)
    }

    /**
     * Same decode-if-non-empty read as readNewAdsSubPopup, on its own key, so the two values never
     * overwrite each other.
     */
    fun readNewAdsExitNative(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefNewExitNative", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    /**
     * Stored verbatim. The matching reader decodes it, so the argument must already be encoded
     * text.
     */
    fun writeNewAdsExitNative(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewExitNative", value)
    }

    fun readNewAdsEtcNative(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefNewEtcNative", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeNewAdsEtcNative(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewEtcNative", value)
    }

    /**
     * Decodes the stored start-popup text only when it is non-empty. An unset key yields "".
     */
    fun readNewAdsStartPopup(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefNewStartPop", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeNewAdsStartPopup(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewStartPop", value)
    }

    fun readNewAdsListNative(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefNewListNative", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeNewAdsListNative(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewListNative", value)
    }

    /**
     * Follows the same read path. An empty or missing value comes back as "" rather than as
     * decoded output.
     */
    fun readNewAdsMainBanner(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefNewMainBanner", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeNewAdsMainBanner(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewMainBanner", value)
    }

    /**
     * Returns decoded text, or "" when nothing non-empty was stored under PrefNewAppId.
     */
    fun readNewAdsAppId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefNewAppId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeNewAdsAppId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefNewAppId", value)
    }

    /**
     * The integer is stored raw and returned without decoding. Until a value is written, it reads
     * as Const.ADTYPE_NOAD. Its key, NewAdType, is separate from the AdType key used by
     * readAdType, so the two settings change independently.
     */
    fun readNewAdsType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "NewAdType", Const.ADTYPE_NOAD)
    }

    fun writeNewAdsType(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "NewAdType", value)
    }

    /**
     * Same decode-if-non-empty pattern. The result is "" until writeBannerGroupKey1 stores
     * non-empty text.
     */
    fun readBannerGroupKey1(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "Prefbagkey1", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeBannerGroupKey1(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "Prefbagkey1", value)
    }

    /**
     * Unlike its neighbours, this reader does no decoding and returns the stored text exactly. It
     * uses ?: "" rather than !!, so a null lookup becomes "" instead of throwing.
     */
    fun readXwAdsKey(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "XwAdsKey", "") ?: ""
    }

    /**
     * The value is read back unchanged by readXwAdsKey, so plain text is stored here, not encoded
     * text.
     */
    fun writeXwAdsKey(context: Context, value: String) {
        writeStringValue(context , this.sharedPrefsName, "XwAdsKey", value)
    }

    /**
     * The default is 1 when the key has never been written, rather than Const.ADTYPE_NOAD as in
     * the NewAdType and AdType readers.
     */
    fun readStartPopupAdType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "StPopAdType", 1)
    }

    fun writeStartPopupAdType(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "StPopAdType", value)
    }

    /**
     * Decodes the stored popup group key when it is non-empty. Otherwise it returns "".
     */
    fun readPopupGroupKey1(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "Prefpogkey1", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writePopupGroupKey1(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "Prefpogkey1", value)
    }

    /**
     * Same pattern on key PrefInId. An empty stored value short-circuits to "" before decodeText
     * runs.
     */
    fun readInmobiId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefInId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeInmobiId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefInId", value)
    }

    /**
     * Reads key PrefInUtId. It returns "" when unset, and otherwise the decoded text.
     */
    fun readUnityAdId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefInUtId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeUnityAdId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefInUtId", value)
    }

    /**
     * The writer takes a String but this reader returns a Long. An empty or missing value gives
     * 0L. Otherwise the decoded text is parsed, so stored text that decodes to "4821" yields
     * 4821L.
     */
    fun readInmobiPopupId(context: Context): Long {
        return readStringValue(context, this.sharedPrefsName, "PrefInPopId", "") !!.let { entext ->
            if(entext.isEmpty()) {
                0L
            } else {
                // decodeText's result is parsed with toLong. A stored value that decodes to text
                // that is not a whole number within Long range, including the "" of a failed
                // decode, throws instead of falling back to 0.
                ComEncrypt.decodeText(entext).toLong()
            }
        }
    }

    /**
     * Stores the text verbatim. readInmobiPopupId later decodes it and parses the result as a
     * Long, so value must be encoded text whose decoded form is a decimal integer.
     */
    fun writeInmobiPopupId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefInPopId", value)
    }

    fun readAppnextPopup2(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefInAnPop2", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAppnextPopup2(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefInAnPop2", value)
    }

    fun readAppnextPopup1(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefInAnPop1", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAppnextPopup1(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefInAnPop1", value)
    }

    /**
     * Same decode-then-parse path as readInmobiPopupId. An unset key returns 0L, and stored text
     * decoding to "90" returns 90L. Decoded text that is not a whole number in Long range throws
     * NumberFormatException from toLong.
     */
    fun readInmobiBannerId(context: Context): Long {
        return readStringValue(context, this.sharedPrefsName, "PrefInBanId", "") !!.let { entext ->
            if(entext.isEmpty()) {
                0L
            } else {
                ComEncrypt.decodeText(entext).toLong()
            }
        }
    }

    /**
     * Stored as text. readInmobiBannerId turns it back into a Long after decoding.
     */
    fun writeInmobiBannerId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefInBanId", value)
    }

    /**
     * Stores value verbatim under PrefAmPlayNat3, a key distinct from the two other PrefAmPlayNat
     * keys.
     */
    fun writeAdmobNative3(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmPlayNat3", value)
    }

    /**
     * Decode-if-non-empty read of PrefAmPlayNat2. It returns "" until a non-empty value is
     * written.
     */
    fun readAdmobNative2(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmPlayNat2", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobNative2(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmPlayNat2", value)
    }

    fun readAdmobNative1(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmPlayNat1", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobNative1(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmPlayNat1", value)
    }

    /**
     * Decodes the stored second banner value when it is non-empty, and otherwise returns "".
     */
    fun readAdmobBanner2(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmBan2", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobBanner2(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmBan2", value)
    }

    fun readAdmobBanner1(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmBan1", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobBanner1(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmBan1", value)
    }

    /**
     * Reads PrefAmPop3. Each of the three popup slots has its own key, so writing one leaves the
     * others unchanged.
     */
    fun readAdmobPopup3(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmPop3", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobPopup3(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmPop3", value)
    }

    fun readAdmobPopup2(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmPop2", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobPopup2(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmPop2", value)
    }

    fun readAdmobPopup1(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefAmPop1", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobPopup1(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefAmPop1", value)
    }

    /**
     * Same pattern on PrefDownId. An empty stored value returns "" without decoding.
     */
    fun readAdmobDownPopupId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefDownId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobDownPopupId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefDownId", value)
    }

    fun readAdmobListNativeId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefListNativeId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobListNativeId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefListNativeId", value)
    }

    /**
     * Returns the decoded value of PrefMainId, or "" when nothing non-empty is stored.
     */
    fun readAdmobMainBannerId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefMainId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobMainBannerId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefMainId", value)
    }

    /**
     * The key PrefSpId differs from the PrefNewAppId key read by readNewAdsAppId, so the two
     * app-id readers see separate values.
     */
    fun readAdmobAppId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefSpId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobAppId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefSpId", value)
    }

    fun readAdmobPlayNativeId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefPlayId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobPlayNativeId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefPlayId", value)
    }

    fun readAdmobStartPopupId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefStartId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeAdmobStartPopupId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefStartId", value)
    }

    /**
     * Decode-if-non-empty read of PrefGAId, giving "" until it is written.
     */
    fun readGoogleAdId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefGAId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeGoogleAdId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefGAId", value)
    }

    fun readStartAppId(context: Context): String {
        return readStringValue(context, this.sharedPrefsName, "PrefStId", "")!!.let { enCodeStr ->
            if(enCodeStr.isNotEmpty()) {
                ComEncrypt.decodeText(enCodeStr)
            } else {
                enCodeStr
            }
        }
    }

    fun writeStartAppId(context: Context, value: String) {
        writeStringValue(context, this.sharedPrefsName, "PrefStId", value)
    }

    /**
     * Stored as a plain Int. It reads as AppConfig.DEFAULT_POPUP_AD_INTERVAL until
     * writePopupAdInterval stores a value.
     */
    fun readPopupAdInterval(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "PAdInterval", AppConfig.DEFAULT_POPUP_AD_INTERVAL)
    }

    fun writePopupAdInterval(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "PAdInterval", value)
    }

    /**
     * Returns Const.RUN_MODE_NORMAL until a run mode is written. After that it returns the stored
     * Int unchanged.
     */
    fun readRunMode(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "RMode", Const.RUN_MODE_NORMAL)
    }

    fun writeRunMode(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "RMode", value)
    }

    /**
     * The default is 1 when unset. The value is stored and returned without any decoding.
     */
    fun readAdSpType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "AdSpType", 1)
    }

    fun writeAdSpType(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "AdSpType", value)
    }

    /**
     * Key AdType, independent of NewAdType. Both default to Const.ADTYPE_NOAD.
     */
    fun readAdType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "AdType", Const.ADTYPE_NOAD)
    }

    fun writeAdType(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "AdType", value)
    }

    /**
     * The exit ad type has its own key and reads as Const.ADTYPE_NOAD until it is written.
     */
    fun readExitAdType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "ExAdType", Const.ADTYPE_NOAD)
    }

    fun writeExitAdType(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "ExAdType", value)
    }

    /**
     * The default is 1 for a banner ad type that has never been written.
     */
    fun readBannerAdType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "BAdType", 1)
    }

    fun writeBannerAdType(context: Context, value: Int) {
        writeIntValue(context, this.sharedPrefsName, "BAdType", value)
    }

    /**
     * A Long stored as is, reading 0 until writeLastPopupTime stores one. Callers comparing
     * against it therefore see 0 on first use.
     */
    fun readLastPopupTime(context: Context): Long {
        return readLongValue(context, this.sharedPrefsName, "LastPopupTime", 0)
    }

    fun writeLastPopupTime(context: Context, value: Long) {
        writeLongValue(context , this.sharedPrefsName, "LastPopupTime", value)
    }

    /**
     * A separate key from LastPopupTime, so the two timestamps are kept apart. It also defaults to
     * 0.
     */
    fun readLastPlayPopupTime(context: Context): Long {
        return readLongValue(context, this.sharedPrefsName, "LastPlayPopupTime", 0)
    }

    fun writeLastPlayPopupTime(context: Context, value: Long) {
        writeLongValue(context, this.sharedPrefsName, "LastPlayPopupTime", value)
    }

    /**
     * Uses its own key with a 0 default, like the other popup timestamps, so this value is
     * independent of them.
     */
    fun readLastDownloadAdPopupTime(context: Context): Long {
        return readLongValue(context, this.sharedPrefsName, "LastDownloadAdPopupTime", 0)
    }

    /**
     * Defaults to 1 when no popup ad type has been recorded yet.
     */
    fun readLastPopupAdType(context: Context): Int {
        return readIntValue(context, this.sharedPrefsName, "LastPopupAdType", 1)
    }

    fun writeLastPopupAdType(context: Context, value: Int) {
        writeIntValue(context , this.sharedPrefsName, "LastPopupAdType", value)
    }

    /**
     * Key FirstLogin reads false until writeFirstExecute stores true.
     */
    fun readFirstExecute(context: Context): Boolean {
        return readBooleanValue(context, this.sharedPrefsName, "FirstLogin", false)
    }

    fun writeFirstExecute(context: Context, value: Boolean) {
        writeBooleanValue(context, this.sharedPrefsName, "FirstLogin", value)
    }

    /**
     * Opens the file named strName in MODE_PRIVATE and returns strDefValue for a missing key. If
     * the key holds a value of another type, getString throws ClassCastException. The reader
     * methods above handle the nullable return type with !! or ?:.
     */
    fun readStringValue(context: Context, strName: String, strKey: String, strDefValue: String) : String? {
        return context.getSharedPreferences(strName, Context.MODE_PRIVATE).getString(strKey, strDefValue)
    }

    /**
     * Works for any file name, although every caller in this object passes sharedPrefsName.
     */
    fun writeStringValue(context: Context, strName: String, strKey: String, strValue: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)
        // apply() updates the in-memory copy at once and writes to disk in the background without
        // reporting failure. A read right after this call in the same process therefore already
        // sees strValue.
        sharedPref.edit().putString(strKey, strValue).apply()
    }

    // The passed default is not used; a missing key always reads as false.
    fun readBooleanValue(context: Context, strName: String, strKey: String, value: Boolean): Boolean {
        // The same named file is returned for every call with the same strName, so the readers and
        // writers share one store.
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)
        return sharedPref.getBoolean(strKey, false)
    }

    /**
     * Commits with apply(), so the new flag is visible to readBooleanValue right away in this
     * process.
     */
    fun writeBooleanValue(context: Context, strName: String, strKey: String, value: Boolean) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)
        sharedPref.edit().putBoolean(strKey, value).apply()
    }

    /**
     * Returns nDefValue only when strKey is absent. A key written with another type makes getInt
     * throw ClassCastException rather than return the default.
     */
    fun readIntValue(context: Context, strName: String, strKey: String, nDefValue: Int): Int {
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)

        return sharedPref.getInt(strKey, nDefValue)
    }

    /**
     * Writes through apply(). Storing the same key again replaces the earlier Int.
     */
    fun writeIntValue(context: Context, strName: String, strKey: String, nValue: Int) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)
        sharedPref.edit().putInt(strKey, nValue).apply()
    }

    /**
     * Returns the passed default for a missing key, which the timestamp readers set to 0.
     */
    fun readLongValue(context: Context, strName: String, strKey: String, value: Long): Long {
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)
        return sharedPref.getLong(strKey, value)
    }

    /**
     * Saves a Long with apply(). It pairs with readLongValue, and both use the same file name and
     * key.
     */
    fun writeLongValue(context: Context, strName: String, strKey: String, value: Long) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE)
        sharedPref.edit().putLong(strKey, value).apply()
    }
}
