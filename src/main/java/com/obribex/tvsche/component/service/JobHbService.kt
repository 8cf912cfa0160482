/*
 * Runs a heartbeat request as a scheduled job, throttled by timestamps kept in AppPreference.
 * onStartJob compares the current time with the last success and last check times, and returns
 * false with no network call while an interval has not yet passed. Otherwise it hands the request
 * to NetRetrofit.sendHearBeat and returns true. The callback records the check time, the result
 * and, on res_code 0, the success time, then ends the job with jobFinished, so the next run sees
 * the new timestamps.
 */
package com.obribex.tvsche.component.service

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.model.netVo.NetResCode
import com.obribex.tvsche.preference.AppPreference
import com.obribex.tvsche.retrofit.NetRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@TargetApi(21)
class JobHbService : JobService() {
    internal val TAG: String = JobHbService::class.java.simpleName

    @SuppressLint("CheckResult")
    override fun onStartJob(params: JobParameters): Boolean {
        val context = applicationContext
        val currentTime = ComTime.getCurrentTime()

        val nLastCheckTime = AppPreference.readLastHeartbeatCheckTime(context)
        val nLastSuccessTime = AppPreference.readLastHeartbeatSuccessTime(context)
        // 成功から１２時間
        if (0 < nLastSuccessTime) {
            if (currentTime - nLastSuccessTime < AppConfig.HEARTBEAT_ITV) return false
        }

        // 成功から１２時間経過後は１時間間隔
        if (0 < nLastSuccessTime) {
            if (currentTime - nLastCheckTime < AppConfig.HEARTBEAT_EITV) return false
        }

        NetRetrofit.sendHearBeat(this, object : Callback<NetResCode> {
            override fun onResponse(call: Call<NetResCode>, response: Response<NetResCode>) {
                try {
                    val vo = response.body()

                    val checkTime = ComTime.getCurrentTime()
                    AppPreference.writeLastHeartbeatCheckTime(applicationContext, checkTime)

                    // A missing body makes vo null, and null == 0 is false, so that case is
                    // recorded as a failure.
                    if (vo?.res_code == 0) {
                        AppPreference.writeLastHeartbeatCheckResult(applicationContext, true)
                        // Stores currentTime, taken before the request was sent, not checkTime.
                        AppPreference.writeLastHeartbeatSuccessTime(applicationContext, currentTime)
                    } else {
                        AppPreference.writeLastHeartbeatCheckResult(applicationContext, false)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "heartBeat Fail")
                }

                jobFinished(params,false)
            }

            override fun onFailure(call: Call<NetResCode>, t: Throwable) {
                Log.e(AppService.TAG, "heartBeat Fail")
                jobFinished(params,false)
            }
        })

        // True keeps the job open until a callback calls jobFinished; both callbacks pass false,
        // so a finished run is not rescheduled.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }
}
