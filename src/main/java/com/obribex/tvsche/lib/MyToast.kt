/*
 * Shows a short toast built from the app's toast layout. Before each show, it sets the text of
 * that layout's tv_toast view from either a string or a string resource id.
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.obribex.tvsche.R

class MyToast(context: Context): Toast(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.toast, null)
        setView(view)
        duration = LENGTH_SHORT
    }

    fun show(msg: String) {
        view?.findViewById<TextView>(R.id.tv_toast)?.text = msg
        super.show()
    }

    fun show(msgId: Int) {
        view?.findViewById<TextView>(R.id.tv_toast)?.text = view?.context?.resources?.getString(msgId)
        super.show()
    }
}
