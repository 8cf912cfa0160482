package com.obribex.tvsche.component.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.obribex.tvsche.common.ComJob
import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.component.service.AppService
import com.obribex.tvsche.global.AppConfig
import com.obribex.tvsche.preference.AppPreference

/**
 * Handles system broadcasts. On API 21 and above onReceive returns at once, so nothing after the
 * version check runs there.
 */
class AppReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // 안드로이드 버전 5.0이상인 경우 실행 중지
        if (Build.VERSION.SDK_INT >= 21) {
            return
        }

        // USER_PRESENT 시스템 이벤트 전송 후 heartbeatCheck
        if (action == Intent.ACTION_USER_PRESENT) {
            // Unlocking the device may start a heartbeat request if the time limits in
            // heartBeatCheck allow it.
            heartBeatCheck(context)
            return
        }

        // 업데이트 인 경우, 작업 스케줄을 점검함
        if (action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            if (Build.VERSION.SDK_INT >= 21) ComJob.checkJobSchedule(context)
        }
    }

    /**
     * 1시간 1회 호출된 경우를 판단하여 생동성 점검
     * @param context
     */
    fun heartBeatCheck(context: Context) {
        val currentTime = ComTime.getCurrentTime()
        val lastCheckTime = AppPreference.readLastHeartbeatCheckTime(context) // 마지막 1시간 판단 시간
        val successCheckTime = AppPreference.readLastHeartbeatSuccessTime(context) // 마지막 12시간 판단 시간
        // A success within the last 12 hours (43,200,000 ms) skips the check. A stored time of 0
        // or less means there has been no success yet.
        if (successCheckTime > 0 && (currentTime - successCheckTime) < AppConfig.HEARTBEAT_ITV) {
            // 마지막 성공한 시간이 12시간 미만인 경우, 체크하지 않음
            return
        }
        // At most one attempt per hour (3,600,000 ms) after the last response, whether that
        // response succeeded or failed.
        if (lastCheckTime > 0 && (currentTime - lastCheckTime) < AppConfig.HEARTBEAT_EITV) {
            // 마지막 체크시간이 현재시간 기준 1시간 미만인경우 체크하지 않음
            return
        }

        // Starts AppService with empty params.
        AppService.start(context, AppService.CMD_HEARTBEAT)
    }
}
