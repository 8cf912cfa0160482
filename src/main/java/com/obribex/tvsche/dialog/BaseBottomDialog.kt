/*
 * A bottom sheet that reports outcomes to one OnBottomDialogListener as a result code and a
 * parameter. A back press reports RES_CANCEL instead of closing the sheet.
 */
package com.obribex.tvsche.dialog

import android.content.Context
import com.obribex.tvsche.R
import com.google.android.material.bottomsheet.BottomSheetDialog

open class BaseBottomDialog : BottomSheetDialog {
    private var listener: OnBottomDialogListener? = null

    constructor(context: Context) : super(context, R.style.MyBottomSheetDialogTheme)

    constructor(context: Context, nTheme: Int) : super(context, nTheme)

    /**
     * Super is not called, so the sheet stays open until the listener dismisses it.
     */
    override fun onBackPressed() {
        sendResult(RES_CANCEL, 0)
    }

    /**
     * With no listener set, the result is dropped; unlike BaseDialog, it may be sent any number of
     * times.
     */
    fun sendResult(nRes: Int, nParam: Int) {
        listener?.onBottomResult(this, nRes, nParam)
    }

    fun setOnDialogResult(h: OnBottomDialogListener) {
        listener = h
    }

    companion object {

        const val RES_OKEY = 0
        const val RES_PLAY = 1
        const val RES_CANCEL = 2
    }
}
