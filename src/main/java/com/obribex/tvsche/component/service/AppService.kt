/*
 * Runs short network commands in a background service. Callers use start, sendLiveHit or
 * sendLiveHit2, which pack a command number and two string parameters into an intent.
 * onStartCommand reads these and hands them to a new DataThread, whose run picks the heartbeat or
 * hit request and then posts to ExitHandler, which stops the service on the thread that created
 * the handler. Heartbeat results go to AppPreference, where AppReceiver.heartBeatCheck reads the
 * stored times to decide when the next check is due.
 */
package com.obribex.tvsche.component.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log

import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.model.netVo.NetResCode
import com.obribex.tvsche.preference.AppPreference
import com.obribex.tvsche.retrofit.NetRetrofit

import com.google.gson.JsonObject

import java.lang.ref.WeakReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppService : Service() {
    /**
     * Created in onCreate; each DataThread posts to it once its command method returns.
     */
    internal lateinit var exitHandler: ExitHandler

    override fun onCreate() {
        exitHandler = ExitHandler(this)
    }

    override fun onDestroy() {

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (intent != null) {
                // 0 is both the default for a missing extra and "no command", so such intents
                // start no thread.
                val nCmd = intent.getIntExtra(EXTRA_CMD, 0)
                if (nCmd != 0) {
                    // sendCommand always puts both parameters, using empty strings for heartbeat,
                    // so they are present for intents built there; if one is missing this throws
                    // and the empty catch drops the command.
                    val param1 = intent.getStringExtra(EXTRA_PARAM1)!!
                    val param2 = intent.getStringExtra(EXTRA_PARAM2)!!
                    DataThread(nCmd, param1, param2).start()
                }
            }
        } catch (e: Exception) {
        }
        // Not sticky: if the process is killed, the system does not recreate the service to
        // redeliver a command.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    inner class DataThread(nCmd: Int, strParam1: String, strParam2: String) : Thread() {
        private val cmd: Int = nCmd
        private val param1: String = strParam1
        private val param2: String = strParam2

        @SuppressLint("CheckResult")
        fun cmdHeartbeat() {
            NetRetrofit.sendHearBeat(this@AppService, object : Callback<NetResCode> {
                override fun onResponse(call: Call<NetResCode>, response: Response<NetResCode>) {
                    try {
                        val res = response.body()

                        val checkTime = ComTime.getCurrentTime()
                        // The check time is stored on every response, successful or not, so
                        // heartBeatCheck waits HEARTBEAT_EITV before trying again even after a
                        // failed result.
                        AppPreference.writeLastHeartbeatCheckTime(applicationContext, checkTime)

                        // A missing body or code, or any nonzero code, counts as failure. For
                        // example, res_code 3 stores false and leaves the success time unchanged,
                        // so the HEARTBEAT_ITV skip in heartBeatCheck does not apply.
                        if (res?.res_code == null || res.res_code != 0) {
                            // 생동성 점검 결과 실패
                            AppPreference.writeLastHeartbeatCheckResult(applicationContext, false)
                        } else {
                            // 생동성 점검 결과 성공
                            AppPreference.writeLastHeartbeatCheckResult(applicationContext, true)
                            // Only a zero code moves forward the success time that heartBeatCheck
                            // compares against HEARTBEAT_ITV.
                            AppPreference.writeLastHeartbeatSuccessTime(applicationContext, checkTime)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "heartBeat Fail")
                    }

                }

                override fun onFailure(call: Call<NetResCode>, t: Throwable) {
                    Log.e(TAG, "heartBeat Fail")
                }
            }
            )

        }

        fun cmdHitSend() {
            try {
                // param1 and param2 come from sendLiveHit as the decimal text of nSeq and nType;
                // for example 12 and 1 become "12" and "1".
                NetRetrofit.sendHit1(this@AppService, param1, param2, object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.d(TAG, "fail to hitsend")
                    }
                })
            } catch (e: Exception) {
                Log.d(TAG, "cmdHitSend: " + e.message)
            }

        }

        fun cmdHitSend2() {
            try {
                NetRetrofit.sendHit2(this@AppService, param1, param2, object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.d(TAG, "fail to hitsend2")
                    }
                })
            } catch (e: Exception) {
                Log.d(TAG, "cmdHitSend: " + e.message)
            }

        }

        override fun run() {
            when (cmd) {
                CMD_HEARTBEAT -> cmdHeartbeat()
                CMD_HIT_SEND -> cmdHitSend()
                CMD_HIT_SEND2 -> cmdHitSend2()
            }
            // Sent after the selected command method returns, for every command, including an
            // unknown number that matched no branch.
            exitHandler.sendEmptyMessage(0)
        }

    }



    /**
     * Holds the service weakly so a pending stop message does not keep a destroyed service alive;
     * a cleared reference just skips stopSelf.
     */
    class ExitHandler(service: AppService) : Handler() {
        private val serviceRef: WeakReference<AppService>

        init {
            serviceRef = WeakReference(service)
        }

        override fun handleMessage(msg: Message) {
            try {
                val service = serviceRef.get()
                service?.stopSelf()
            } catch (e: Exception) {
            }

        }
    }

    companion object {
        const val EXTRA_CMD = "CMD"
        const val CMD_HEARTBEAT = 1
        const val CMD_HIT_SEND = 2
        const val CMD_HIT_SEND2 = 3

        const val EXTRA_PARAM1 = "PARAM1"
        const val EXTRA_PARAM2 = "PARAM2"

        val TAG: String = AppService::class.java.simpleName

        fun start(context: Context, nCmd: Int) {
            sendCommand(context, nCmd, "", "")
        }

        fun sendLiveHit(context: Context, nSeq: Int, nType: Int) {
            sendCommand(context, CMD_HIT_SEND, nSeq.toString(), nType.toString())
        }

        fun sendLiveHit2(context: Context, nSeq: Int, nType: Int) {
            sendCommand(context, CMD_HIT_SEND2, nSeq.toString(), nType.toString())
        }

        private fun sendCommand(context: Context, cmd: Int, param1: String, param2: String) {
            val intent = Intent(context, AppService::class.java)
            intent.putExtra(EXTRA_CMD, cmd)
            intent.putExtra(EXTRA_PARAM1, param1)
            intent.putExtra(EXTRA_PARAM2, param2)
            context.startService(intent)
        }
    }
}
