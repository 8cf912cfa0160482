/*
 * Handles the Retrofit reply to the schedule list request for MainActivity. A network failure or a
 * null body shows the network error dialog. Otherwise a coroutine in the activity's context shows
 * the wait dialog and turns the body into schedule text with loadScheduleText. Empty text builds
 * the time data and shows the no-data view. Any other text is parsed, and restoreScheduleDate then
 * decides between applying the date and opening channel selection, with every UI call switched to
 * Dispatchers.Main.
 */
package com.obribex.tvsche.component.activity

import com.obribex.tvsche.R
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetroScheduleListCallback(private val activity: MainActivity) : Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {

        activity.waitDialog.dismiss()
        val msg = activity.resources.getString(R.string.dlg_msg_network_error)
        activity.openErrorDlg(msg)
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        val responseData = response.body()

        // launch runs only for a non-null body, so a null body leaves job null for the check
        // below.
        val job = responseData?.let { CoroutineScope(activity.coroutineContext).launch(activity.exceptionHandler) {

            withContext(Dispatchers.Main) {
                activity.waitDialog.show()
            }

            // async followed at once by await runs the work as a child of this coroutine, so its
            // failures reach activity.exceptionHandler.
            val textDeferred = async {
                activity.loadScheduleText(it.toString())

            }
            val data:String = textDeferred.await()

            if (data.isEmpty() == true) {

                activity.scheduleManager.timeDataCreate(activity.timeContainer)

                //테이터 준비 완료
                withContext(Dispatchers.Main) {
                    activity.showNoDataDate()  // 편성표 없음
                }
                // Stops here so empty text never reaches parseScheduleJson.
                return@launch
            }

            activity.parseScheduleJson(data)

            val channelCheckDeferred = async {
                activity.restoreScheduleDate()
            }
            val channelChecked = channelCheckDeferred.await()
            if (channelChecked) {
                //테이터 준비 완료
                withContext(Dispatchers.Main) {
                    activity.applyDate(this)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // This branch hides the wait dialog before channel selection opens.
                    activity.waitDialog.dismiss()
                    activity.openChannelSelect()
                }
            }
        }}

        // Reached only when the body was null, for example on a non-2xx status, and it reuses the
        // network error message.
        job?: let {
            val msg = activity.resources.getString(R.string.dlg_msg_network_error)
            activity.openErrorDlg(msg)
        }
    }
}
