/*
 * Passes the message to Android's debug log under the tag.
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.util.Log

object ZkLog {
    fun d(context: Context, tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
