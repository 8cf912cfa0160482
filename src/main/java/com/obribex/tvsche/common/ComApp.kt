/*
 * Collects device and app facts and returns them as plain values: app version, locale codes,
 * device and advertising IDs, MAC address, model and SDK level. Most lookups catch their
 * exceptions and return an empty string, zero or null instead of throwing.
 */
package com.obribex.tvsche.common

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.net.NetworkInterface
import java.util.Collections

/**
 * Covers the deprecated calls used below: configuration.locale, versionCode and
 * WifiManager.connectionInfo.
 */
@Suppress("DEPRECATION")
object ComApp {
    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
    }
    fun getAppVersionNo(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }
    }

    fun getCountryCode(context: Context): String {
        val currentLocale = context.resources.configuration.locale
        return currentLocale.country.uppercase(currentLocale)
    }

    fun getDeviceId(context: Context): String {
        // Settings.Secure.getString may return null, which is mapped to an empty string.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: ""
    }

    fun getGoogleAdvertisingId(context: Context): String? {
        var advertisingId: String? = null
        var adInfo: AdvertisingIdClient.Info? = null

        try {
            // This is a blocking call. Any exception it throws leaves adInfo null, and the method
            // then returns null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
        } catch (e: Exception) {
        }

        if (adInfo != null) {
            try {
                advertisingId = adInfo.id
            } catch (e: Exception) {
            }

        }
        return advertisingId
    }

    fun getLanguageCode(context: Context): String {
        val currentLocale = context.resources.configuration.locale
        return currentLocale.language.uppercase(currentLocale)
    }

    fun getMACAddress(interfaceName: String?): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            interfaces.forEach { intf ->
                if(interfaceName != null){
                    // With a null interfaceName every interface is accepted, so the first one
                    // listed decides the result.
                    if(!intf.name.equals(interfaceName, true)) return@forEach
                }
                // If a matching interface has no hardware address, the whole search ends with an
                // empty string instead of moving on to the next interface.
                val mac = intf.hardwareAddress ?: return ""
                val buf = StringBuilder()
                mac.forEach {
                    // Each byte becomes two uppercase hex digits plus a colon. For example, bytes
                    // 0x0A and -1 give "0A:FF:", and the trailing colon is cut below.
                    buf.append(String.format("%02X:", it))
                }
                if (buf.isNotEmpty()) buf.deleteCharAt(buf.length - 1)
                return buf.toString()
            }
        } catch (ignored: Exception) { }
        return ""
    }

    fun getMacAddr(context: Context): String {
        var macAddress = ""

        // The order of preference is eth0, then wlan0, then the Wi-Fi connection info. The first
        // non-empty result wins, and if the last step throws, an empty string is returned.
        val ethMacAddress = getMACAddress("eth0")
        if (ethMacAddress.isNotEmpty()) {
            return ethMacAddress
        }
        val wlanMacAddress = getMACAddress("wlan0")
        if (wlanMacAddress.isNotEmpty()) {
            return wlanMacAddress
        }
        macAddress = wlanMacAddress
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            macAddress = wifiManager.connectionInfo.macAddress
        } catch (e: Exception) {
        }
        return macAddress
    }

    fun getPhoneModel(): String {
        return Build.MODEL
    }

    fun getAndroidVersionCode(): Int {
        return Build.VERSION.SDK_INT
    }
}
