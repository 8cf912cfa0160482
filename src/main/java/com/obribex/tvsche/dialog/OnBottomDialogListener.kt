/*
 * Callback through which BaseBottomDialog reports its result code and parameter to its owner.
 */
package com.obribex.tvsche.dialog

interface OnBottomDialogListener {
    fun onBottomResult(dlg: BaseBottomDialog, nRes: Int, nParam: Int)
}
