/*
 * Collects stateless app helpers: network checks, screen transitions, unit formatting, nickname
 * patterns, ad code lookups and URL launching. Each call reads what it needs from the Context it
 * is given. initApp creates the Icon, Temp and Schedule folders through ComFile and subscribes the
 * device to the FCM topic from AppConfig. sendLiveHit and sendLiveHit2 report a hit through
 * AppService, then store the current time as the play time for that link in DaoPlayInfo.
 */
package com.obribex.tvsche.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast

import com.obribex.tvsche.R
import com.obribex.tvsche.component.service.AppService
import com.obribex.tvsche.dao.DaoPlayInfo
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.global.Const
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.util.regex.Pattern

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object ComEtc {

    /**
     * Only a connected Wi-Fi network gives true; a missing Wi-Fi entry or an exception during the
     * lookup gives false.
     */
    private fun isWifiConnected(context: Context) : Boolean {
        // get connectivity

        try {
            val cm          = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val wifi        = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

            if( wifi != null ) {
                return wifi.isConnected()
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }

    /**
     * Tries Wi-Fi first, then Wi-Fi or mobile. The network error toast is shown only when both
     * checks fail, so a true result never shows anything.
     */
    fun checkNetWork(context:Context):Boolean {

        if(isWifiConnected(context)) {
            return true
        }

        if(isNetworkConnected(context)) {
            return true
        }

        Toast.makeText(context, context.getString(R.string.dlg_msg_network_error), Toast.LENGTH_SHORT).show()

        return false

    }

    fun closePopupAnimation(act:Activity) {
        act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Uses the system display density, not the Context's; for example 10 dp at density 2.75 gives
     * 27.5 px.
     */
    fun  dpToPx(dp:Int): Float = dp * Resources.getSystem().displayMetrics.density

    /**
     * Reads the whole asset date.txt as UTF-8. A missing asset throws IOException to the caller,
     * and use closes the reader on both paths.
     */
    @Throws(IOException::class)
    fun getDateString(context: Context) : String {

        val inputStream = context.resources.assets.open("date.txt")
        val bufferedReader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))

        return bufferedReader.use(BufferedReader::readText)

    }

    /**
     * Picks the power of 1024 from log base 1024 of the size: 1536 gives about 1.06, so group 1,
     * and 1536 / 1024 = 1.5 is shown as "1.5 kB". A size of zero or less gives "0" with no unit.
     */
    fun getFileSize(size: Long): String {
        if (size <= 0) return "0"

        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    fun getRequestParam(strParam : String) : RequestBody {
        return strParam.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    fun initApp(context:Context) {
        // 아이콘 저장 디렉토리 생성
        ComFile.makeIconDir(context)

        ComFile.makeTempDir(context)

        ComFile.makeScheduleDir(context)

        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.FCM_TOPIC_NAME)

        FirebaseInstanceId.getInstance().token

    }

    /**
     * Unlike isWifiConnected, this also accepts a connected mobile network; any exception counts
     * as not connected.
     */
    fun isNetworkConnected(context:Context):Boolean
    {
        try {
            val cm = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (wifiNetwork != null && wifiNetwork.isConnected) {
                return true
            } else return mobileNetwork != null && mobileNetwork.isConnected
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * getPackageInfo throws when the package is not installed, so a missing package lands in the
     * catch and gives false.
     */
    fun isPackageInstalled(context: Context, strPackage:String) : Boolean{
        val pm = context.getPackageManager()
        val pi:PackageInfo

        try {
            pi = pm.getPackageInfo(strPackage, 0)

            if( pi != null ) {
                return true
            }
        } catch( e : Exception ) {
            return false
        }

        return false
    }

    /**
     * The whole string must be Latin letters, digits, hiragana, katakana, the long vowel mark,
     * three single ideographic marks or CJK ideographs up to U+9FA5. Because of the *, an empty
     * string also passes.
     */
    fun isValidNicknameVerJapan(strNickname:String) : Boolean {

        return Pattern.matches("^[a-zA-Z0-9\u3041-\u3094\u30a1-\u30f4\u30fc\u3005\u3006\u3024\u4e00-\u9fa5]*$", strNickname)
    }

    // 유니코드 범위
    // 자음 : 3131 ~ 314E
    // 모음 : 314F ~ 3163
    // 완성된 글자(11,172개) : AC00 ~ D7A3
    fun isValidNicknameVerKorea(strNickname:String) : Boolean {
        // Only Hangul jamo, complete Hangul syllables, digits and Latin letters are allowed; an
        // empty string also matches.
        return Pattern.matches("^[\u3131-\u314e\uac00-\ud7a3\u3131-\u314e\u314f-\u31630-9a-zA-Z]*$", strNickname)
    }

    fun openPopupAnimation(act:Activity) {
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Returns true only when the first startActivity succeeds. On failure it tries a Play Store
     * details page for the URL's id and returns false even if that page opens.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start either intent.
     */
    fun openUrl(context : Context, strUrl : String) : Boolean {

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
        catch(e:Exception) {
            val intent = Intent(Intent.ACTION_VIEW)
            // A market URL's store id is its id parameter; a URL without one goes as it is.
            val storeId = Uri.parse(strUrl).run { if (isHierarchical) getQueryParameter("id") else null } ?: strUrl
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$storeId")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Without this check, a device with nothing able to open the page would throw here,
            // outside the try.
            if (intent.resolveActivity(context.packageManager) != null)
                context.startActivity(intent)

            return false
        }

        return true
    }

    /**
     * Maps an ad size code to a width:height string; any code outside 1 to 5 falls back to the
     * same value as code 2.
     */
    fun parseAdsSizeType(nType:Int) : String {

        when(nType) {
            1 ->  return "320:50"
            2 ->  return "320:100"
            3 ->  return "300:250"
            4 ->  return "250:250"
            5 ->  return "100:100"
            else ->  return "320:100"
        }
    }

    /**
     * Codes are compared ignoring case, so "am" gives ADTYPE_ADMOB. "NO" and any unknown code both
     * give ADTYPE_NOAD.
     */
    fun parseAdTypeString(strType:String) : Int {

        var nType           = Const.ADTYPE_NOAD

        if(strType.equals("AM",true))
            nType = Const.ADTYPE_ADMOB
        else if(strType.equals("ST",true))
            nType = Const.ADTYPE_STARTAPP
        else if(strType.equals("IN",true))
            nType = Const.ADTYPE_INMOBI
        else if(strType.equals("UT",true))
            nType = Const.ADTYPE_UNITY
        else if(strType.equals("MX",true))
            nType = Const.ADTYPE_MIX
        else if(strType.equals("AN",true))
            nType = Const.ADTYPE_APPNEXT
        else if(strType.equals("AF",true))
            nType = Const.ADTYPE_ADFIT
        else if(strType.equals("CA",true))
            nType = Const.ADTYPE_CAULY
        else if(strType.equals("FA",true))
            nType = Const.ADTYPE_FACEBOOk
        else if(strType.equals("NO",true))
            nType = Const.ADTYPE_NOAD

        return nType
    }

    /**
     * Reports the hit first, then records the current time against the link id.
     */
    fun sendLiveHit(context:Context, nHitType:Int, nAppLinkId:Int) {
        AppService.sendLiveHit(context, nAppLinkId, nHitType)
        DaoPlayInfo.setPlayTime(context, nAppLinkId, ComTime.getCurrentTime())
    }

    fun sendLiveHit2(context:Context, nHitType:Int, nAppLinkId:Int) {
        AppService.sendLiveHit2(context, nAppLinkId, nHitType)
        DaoPlayInfo.setPlayTime(context, nAppLinkId, ComTime.getCurrentTime())
    }

}
