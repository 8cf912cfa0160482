/*
 * Launches other apps from this one: it opens store and web links, shares a recommendation message
 * and checks whether a package can be launched. Each share path builds the same text:
 * reco_message, a CRLF, and a store details link ending in AppConfig.PACKAGE_NAME. Most methods
 * report failure by returning false or showing a toast instead of throwing.
 */
package com.obribex.tvsche.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.obribex.tvsche.R
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.lib.MyToast

import java.net.URLEncoder

object ComDrawer {
    /**
     * Returns true only when the package has a launch intent. A null name or any exception gives
     * false.
     */
    fun checkInstallPackage(context: Context, strPackage: String?): Boolean {
        if(strPackage != null){
            try {
                if(context.packageManager.getLaunchIntentForPackage(strPackage) != null) return true
            } catch (e: Exception) { }
        }
        return false
    }
    fun openMarketUrl(context: Context, strUrl: String): Boolean {
        return try {
            val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(strUrl))
            // NEW_TASK lets the activity start from a non-activity context such as the application
            // context.
            openURL.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(openURL)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun openOnlyDefaultWeb(context: Context, strUrl: String): Boolean {
        var intent = Intent(Intent.ACTION_VIEW)
        val pm = context.packageManager
        val uri = Uri.parse(strUrl)
        intent.setDataAndType(uri, "text/html")
        try {
            // Picks the first resolved activity whose class name contains BrowserActivity or
            // SBrowserLauncherActivity. If none matches, the plain text/html intent built above is
            // started unchanged.
            val list = pm.queryIntentActivities(intent, 0)
            for (ri in list) {
                val strPackageName = ri.activityInfo.name
                if (strPackageName.contains("BrowserActivity")) {
                    // If the package has no launch intent, the !! throws, and the catch turns that
                    // into false.
                    intent = pm.getLaunchIntentForPackage(ri.activityInfo.packageName)!!
                } else if (strPackageName.contains("SBrowserLauncherActivity")) {
                    intent = pm.getLaunchIntentForPackage(ri.activityInfo.packageName)!!
                } else {
                    continue
                }
                val componentName = ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // The explicit component sends the link straight to the matched activity, with no
                // chooser.
                intent.component = componentName
                intent.data = uri
                break
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun openOnlyVenderMarket(context: Context, strUrl: String): Boolean {
        return try {
            val market = Intent(Intent.ACTION_VIEW)
            market.data = Uri.parse(strUrl)
            // Restricting the intent to Const.GOOGLE_MARKET_PACKAGE makes startActivity throw when
            // that store is absent, so the method returns false instead of opening another app.
            market.setPackage(Const.GOOGLE_MARKET_PACKAGE)
            context.startActivity(market)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun openShareActivity(context: Context) {
        val sintent = Intent(Intent.ACTION_SEND)
        var msg = context.resources.getString(R.string.reco_message)
        msg += "\r\n"
        msg += "https://play.google.com/store/apps/details?id="
        msg += AppConfig.PACKAGE_NAME
        sintent.addCategory(Intent.CATEGORY_DEFAULT)
        sintent.type = "text/plain"
        sintent.putExtra(Intent.EXTRA_SUBJECT, "" + context.resources.getString(R.string.app_title))
        sintent.putExtra(Intent.EXTRA_TITLE, "" + context.resources.getString(R.string.app_title))
        sintent.putExtra(Intent.EXTRA_TEXT, "" + msg)
        // The chooser lets the user pick any app that accepts plain text.
        context.startActivity(Intent.createChooser(sintent, context.resources.getString(R.string.share)))
    }

    fun sendToKakaoTalk(context: Context) {
        var msg = context.resources.getString(R.string.reco_message)
        msg += "\r\n"
        msg += "https://play.google.com/store/apps/details?id="
        msg += AppConfig.PACKAGE_NAME
        try {
            val sintent = context.packageManager.getLaunchIntentForPackage(Const.PACKAGE_KAKAO_TALK)
            // When the app named by Const.PACKAGE_KAKAO_TALK is not installed, the launch intent
            // is null, the !! throws, and the catch shows toast_kakao_not_install.
            sintent!!.action = Intent.ACTION_SEND
            sintent.putExtra(Intent.EXTRA_TEXT, "$msg")
            sintent.type = "text/plain"
            context.startActivity(sintent)
        } catch (e: Exception) {
            MyToast(context).show(R.string.toast_kakao_not_install)
        }
    }

    fun sendToLine(context: Context) {
        // Checks installation first, so a missing app gets a long toast instead of a send attempt.
        if(!checkInstallPackage(context, Const.PACKAGE_LINE_TALK)){
            Toast.makeText(context, context.resources?.getString(R.string.toast_line_not_install), Toast.LENGTH_LONG).show()
            return
        }
        try {
            context.packageManager.getLaunchIntentForPackage(Const.PACKAGE_LINE_TALK)
            var msg = context.resources.getString(R.string.reco_message)
            msg += "\r\n"
            msg += "https://play.google.com/store/apps/details?id="
            msg += AppConfig.PACKAGE_NAME
            // URL-encoding in UTF-8 turns spaces into + and the CRLF into %0D%0A, so the message
            // stays one path segment.
            val url = "http://line.me/R/msg/text/" + URLEncoder.encode(msg, "UTF-8")
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(url)
            context.startActivity(intent)

        } catch (e: Exception) {
            Toast.makeText(context, context.resources?.getString(R.string.toast_line_not_install), Toast.LENGTH_LONG).show()
        }
    }
}
