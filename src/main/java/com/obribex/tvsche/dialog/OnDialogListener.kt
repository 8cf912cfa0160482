/*
 * Callback that receives a BaseDialog's single result code and parameter.
 */
package com.obribex.tvsche.dialog

interface OnDialogListener {
    fun onDialogResult(dlg: BaseDialog, nRes: Int, nParam: Int)
}
