/*
 * Shows a toast, has scheduleManager build time views in timeContainer, then closes the wait
 * dialog.
 */
package com.obribex.tvsche.component.activity

internal fun MainActivity.showNoDataDate() {
    myToast.show("해당 날짜에 데이터가 없습니다.")
    scheduleManager.timeViewCreate(timeContainer)
    waitDialog.dismiss()
}
