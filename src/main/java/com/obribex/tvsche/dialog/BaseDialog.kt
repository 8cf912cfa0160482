/*
 * A dialog that delivers at most one result code to an OnDialogListener; a back press counts as
 * RES_CANCEL.
 */
package com.obribex.tvsche.dialog

import android.app.Dialog
import android.content.Context
import com.obribex.tvsche.R

open class BaseDialog : Dialog {
    private var listener: OnDialogListener? = null
    /**
     * Set on the first sendResult even when no listener is set, so a listener registered
     * afterwards never receives a result.
     */
    private var resultSent: Boolean = false

    constructor(context: Context) : super(context, R.style.FullScreenDialogTheme)

    constructor(context: Context, nTheme: Int) : super(context, nTheme)

    /**
     * Super is not called, so the dialog stays open until the listener dismisses it.
     */
    override fun onBackPressed() {
        sendResult(RES_CANCEL, 0)
    }

    fun sendResult(nRes: Int, nParam: Int) {
        if (resultSent) {
            return
        }

        resultSent = true
        listener?.onDialogResult(this, nRes, nParam)
    }

    fun setOnDialogResult(h: OnDialogListener) {
        this.listener = h
    }

    companion object {
        const val RES_OK = 0
        const val RES_CANCEL = 1
        const val RES_REVIEW = 2
    }
}
