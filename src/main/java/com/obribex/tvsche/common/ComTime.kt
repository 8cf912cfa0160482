/*
 * Reads the system clock and formats the current moment into strings. Every formatter is built
 * fresh inside its own call, so no formatter state is shared between calls. Output follows the
 * device's default time zone and locale.
 */
package com.obribex.tvsche.common

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ComTime {
    fun getCurrentTime(): Long = System.currentTimeMillis()

    /**
     * The expiry check is inclusive. With nLastTime 1000, nExpireTime 500 and a current time of
     * 1500, the difference is 500, which is not below 500, so the result is true.
     */
    fun isExpired(context: Context, nLastTime: Long, nExpireTime: Long): Boolean {
        return getCurrentTime() - nLastTime >= nExpireTime
    }

    /**
     * Gives eight digits, year then month then day, zero-padded.
     */
    val date: String
        get() {
            val mCurrentTime =  Date(System.currentTimeMillis())
            val simpleDateFormat =  SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return simpleDateFormat.format(mCurrentTime)
        }


    /**
     * timeInMillis is epoch milliseconds, which do not depend on time zone, so this equals
     * getCurrentTime.
     */
    fun getLocalTime(): Long {
            val cal = Calendar.getInstance(TimeZone.getDefault())
            return cal.timeInMillis
        }

    /**
     * Gives a two-digit, zero-padded day of month, such as "05".
     */
    fun getLocalDay(): String {
            val cal = Calendar.getInstance()
            val date =cal.time
            val sdf =  SimpleDateFormat("dd", Locale.getDefault())
            return sdf.format(date)
        }

    /**
     * HH is the 24-hour clock, so the result runs from "00" to "23".
     */
    fun getLocalHour(): String {
            val cal = Calendar.getInstance()
            val date =cal.time
            val sdf =  SimpleDateFormat("HH", Locale.getDefault())
            return sdf.format(date)
        }

    /**
     * Lowercase mm means minutes; uppercase MM would give the month.
     */
    fun getLocalMinute(): String {
            val cal = Calendar.getInstance()
            val date = cal.time
            val sdf =  SimpleDateFormat("mm", Locale.getDefault())
            return sdf.format(date)
        }



    fun getLocalMonth(): String {
            val cal = Calendar.getInstance()
            val date = cal.time
            val sdf =  SimpleDateFormat("MM", Locale.getDefault())
            return sdf.format(date)
        }

    fun getLocalYear(): String {
            val cal = Calendar.getInstance()
            val date = cal.time
            val sdf =  SimpleDateFormat("yyyy", Locale.getDefault())
            return sdf.format(date)
        }

    /**
     * EE gives an abbreviated weekday name in the default locale, so that part changes with the
     * device language while the month and day labels stay fixed.
     */
    fun getCurrentDate(newDate:Date): String {
        val simpleDateFormat =  SimpleDateFormat("MM월 dd일 (EE)", Locale.getDefault())
        return simpleDateFormat.format(newDate)
    }
    fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        val mCurrentTime = calendar.time
        val simpleDateFormat = SimpleDateFormat("MM월 dd일 (EE)", Locale.getDefault())
        return simpleDateFormat.format(mCurrentTime)
    }

}
