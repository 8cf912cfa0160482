/*
 * Plays one radio stream at a time through one of three player objects, picked by a numeric type
 * code, and reports state, title and errors to one registered listener. play() stops every player,
 * resets the retry count and title, wires this manager's callbacks into the chosen player and
 * starts it. A failed start queues delayed retries on ReconnectHandler. A successful start clears
 * those retries, and for plain http streams on types other than 33 it starts an InfoThread. That
 * thread polls stream metadata and posts titles to SongInfoHandler, which passes on only titles
 * whose seq matches the current stream.
 */
package com.privania.radioplayer

import android.content.Context
import android.os.Handler
import android.os.Message
import com.google.android.exoplayer2.util.Log
import com.privania.radioplayer.data.RadioConst
import com.privania.radioplayer.meta.IcyStreamMeta
import com.privania.radioplayer.player.XwBasePlayer
import com.privania.radioplayer.player.XwDefaultMPlayer
import com.privania.radioplayer.player.XwExoPlayer
import com.privania.radioplayer.player.XwVitamioMPlayer
import io.vov.vitamio.Vitamio
import java.lang.ref.WeakReference
import java.net.URL

/**
 * Initialized must run before any other method, because the three player fields are lateinit and
 * are read directly by getPlayer, stop and onDestroyed.
 */
class RadioPlayerMgr {

    companion object {
        val TAG = RadioPlayerMgr::class.java.simpleName
    }

    lateinit var context: Context
    lateinit var vitamioPlayer: XwVitamioMPlayer
    lateinit var defaultPlayer: XwDefaultMPlayer
    lateinit var exoPlayer: XwExoPlayer

    /**
     * Created in play() for types other than 33 and set to null for type 33, so InfoThread's null
     * check stops a running poller from posting into an exo session.
     */
    internal var songInfoHandler: SongInfoHandler? = null

    internal var infoThread: InfoThread? = null

    internal var url = ""
    /**
     * Identifies the current stream; polled titles carry the seq they were started with, and
     * SongInfoHandler compares it to this value.
     */
    internal var seq = 0
    internal var reconnectHelper: ReconnectHandler? = null
    internal var listener: OnRadioMgrListener? = null
    /**
     * Shared by ReconnectHandler, which counts up to RadioConst.RECONNTED_MAX_COUNT, and by the
     * success callback, which resets it to zero.
     */
    internal var reconnectCount: Int = 0
    internal var playerType = 32//수신 방법(필요한 플레이어를 선행으로 쓸수 있게 하기 위해)
    internal var playMode = 1//플레이 타입(라디오, 마이크)
    internal var title: String = ""

    fun Initialized(context: Context){
        //플레이어 초기화
        Vitamio.isInitialized(context)
        this.context = context
        vitamioPlayer = XwVitamioMPlayer()
        defaultPlayer = XwDefaultMPlayer()
        exoPlayer = XwExoPlayer.getInstance(this.context)
        reconnectHelper = ReconnectHandler()
    }

    @Synchronized
    fun getPlayer(nPlayerType: Int): XwBasePlayer {
        val player: XwBasePlayer
        when (nPlayerType) {
            31 -> player = defaultPlayer
            32 -> player = vitamioPlayer
            33 -> player = exoPlayer
            else ->{
                player = XwVitamioMPlayer()
            }
        }
        return player
    }

    /**
     * An exception from stopThread still drops the reference, so a later play or success callback
     * can always start a new thread.
     */
    fun stopInfoThread() {
        try {
            if (infoThread != null) {
                infoThread!!.stopThread()
                infoThread = null
            }
        } catch (e: Exception) {
            infoThread = null
        }

    }

    @Synchronized
    fun getPlayerType(): Int = playerType

    @Synchronized
    fun getSeq(): Int = seq

    @get:Synchronized
    val state: Int
        get() = getPlayer(playerType).state

    @Synchronized
    fun getTitle(): String = title

    /**
     * Calling this before Initialized throws, because the lateinit players are read first.
     */
    fun onDestroyed() {
        vitamioPlayer.onDestryed()
        defaultPlayer.onDestryed()
        exoPlayer.onDestryed()
        // Neither the title polling nor a queued reconnect outlives the players.
        stopInfoThread()
        reconnectHelper?.removeCallbacksAndMessages(null)
        reconnectHelper = null
        listener  = null
    }

    @Synchronized
    fun play(strUrl: String, nPlayerType: Int, nSeq: Int, nPlayMode: Int = 1): Boolean {
        if (strUrl.isEmpty())
            return false

        url = strUrl
        seq = nSeq
        playerType = nPlayerType
        playMode = nPlayMode

        stop()
        // Each stream starts with the whole retry budget.
        reconnectCount = 0

        title = ""

        listener?.onTitleChanged(title)

        // Type 33 reports titles through titleListener, so ICY polling is stopped and its handler
        // dropped; other types get a fresh SongInfoHandler bound to the calling thread's looper.
        if (playerType != 33) {
            songInfoHandler = SongInfoHandler()

        } else {//EXO_PLAYER

            stopInfoThread()
            songInfoHandler = null
        }

        // The callbacks are set again on each play, so a shared player switched back into use
        // reports to this manager.
        val player = getPlayer(playerType)
        player.setOnPlayResultListener(playResultListener)
        player.setOnStateChangedListener(stateListener)
        player.setOnTitleChangeListener(titleListener)
        player.setOnErrorListener(errorListener)
        return player.play(context, nSeq, strUrl, nPlayMode)

    }

    fun setOnRadioMgrListener(listener: OnRadioMgrListener) {
        this.listener = listener
    }

    @Synchronized
    fun setVolume(left: Float, right: Float) {
        getPlayer(playerType).setVolume(left, right)
    }

    @Synchronized
    fun stop() {
        //모든 플레이어 정지 호출
        getPlayer(33).stop()
        getPlayer(31).stop()
        getPlayer(32).stop()
    }

    @Synchronized
    fun retryPlay(): Boolean {

        if (url.isEmpty())
            return false

        val player = getPlayer(playerType)
        player.stop()
        return player.play(context, seq, url, playMode)
    }

    private val playResultListener = object :XwBasePlayer.OnPlayResultListener{
        override fun onPlayResult(bSuccess: Boolean) {
            if (bSuccess) {//연결 성공
                println("YK onPlayResult(true)")

                reconnectCount = 0

                reconnectHelper?.removeMessages(0)
                reconnectHelper?.removeCallbacksAndMessages(null)

                if (playerType != 33 && url.startsWith("http://")) {

                    if (infoThread != null)
                        stopInfoThread()

                    infoThread = InfoThread(seq, url)
                    infoThread?.start()
                }

            } else if (RadioConst.AUTO_RECONNECT) {//연결 실패
                println("YK onPlayResult(false)")
                // A failure spends the budget that play() gave, and the first retry comes 1500 ms
                // after it, as the later ones do.
                reconnectHelper?.removeCallbacksAndMessages(null)
                reconnectHelper?.removeMessages(0)
                reconnectHelper?.sendEmptyMessageDelayed(0, 1500)

            }

        }
    }

    private val stateListener: XwBasePlayer.OnStateChangedListener = object: XwBasePlayer.OnStateChangedListener{
        // State changes are forwarded unchanged; a non-empty message is only written to the log.
        override fun onChanged(nState: Int, nSeq: Int, strMessage: String) {
            listener?.onStateChanged(nState, nSeq)
            if (strMessage.length > 0)
                Log.e(TAG, strMessage)
        }

    }
    /**
     * 타이틀 변경시 호출
     */
    private val titleListener  = object:XwBasePlayer.OnTitleChangeListener{
        override fun onTitleChange(strTitle: String?) {
            if (strTitle != null) {
                title = strTitle
                listener?.onTitleChanged(title)
            }

        }
    }

    private val errorListener: XwBasePlayer.OnErrorListener = object:XwBasePlayer.OnErrorListener{
        override fun onErrorListener(_nPlayType: Int, _nWhat: Int, _nExtra: Int, strMessage: String) {
            listener?.onErrorListener(_nPlayType, _nWhat, _nExtra, strMessage)
        }
    }


    interface OnRadioMgrListener {
        fun onStateChanged(_nState: Int, _nSeq: Int)
        fun onTitleChanged(_strTitle: String?)
        fun onErrorListener(_nPlayType: Int, _nWhat: Int, _nExtra: Int, strMessage: String)
    }

    /**
     * Runs handleMessage on the looper of the thread that called play(), which keeps listener
     * title callbacks off the InfoThread.
     */
    internal inner class SongInfoHandler : Handler() {

        internal val seqKey = "INFO_SEQ"
        internal val titleKey = "INFO_TITLE"

        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val seq = bundle.getInt(seqKey)
            val title = bundle.getString(titleKey)

            // 현재 재생 중인 방송의 제목일 때만 반영
            if (url.isNotEmpty() && this@RadioPlayerMgr.seq == seq && title != null && title.length != 0) {
                listener?.onTitleChanged(title)
                this@RadioPlayerMgr.title = title
            }
        }
    }

    internal inner class ReconnectHandler : Handler() {
        private val mgrRef: WeakReference<RadioPlayerMgr> = WeakReference<RadioPlayerMgr>(this@RadioPlayerMgr)
        /**
         * Each tick retries and schedules the next tick 1500 ms later until a success callback
         * clears the queue. With a limit of N, ticks 1 to N retry and tick N+1 resets the count
         * and stops all players.
         */
        override fun handleMessage(message: Message?) {
            if (mgrRef != null && mgrRef.get() != null) {
                if (reconnectCount < RadioConst.RECONNTED_MAX_COUNT) {
                    reconnectCount++
                    retryPlay()
                    reconnectHelper?.sendEmptyMessageDelayed(0, 1500)
                } else {
                    reconnectCount = 0
                    stop()
                    reconnectHelper?.removeMessages(0)
                    reconnectHelper?.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * Polls the stream's metadata about every 5000 ms until stopped, or until it fails twice
     * before its first success.
     */
    internal inner class InfoThread(seq: Int, url: String) : Thread() {
        private val lock = Object()

        private var running = true
        private var connected = false
        private var failCount = 0
        private var seq = 0
        private var url: String

        init {
            this.seq = seq
            this.url = url
        }

        /**
         * Returns true when polling should count as working. Returns false only when the URL
         * cannot be built or reading the title throws, or when the title is empty and the metadata
         * reports an error.
         */
        fun checkInfo(): Boolean {
            var metadata: IcyStreamMeta? = null
            try {
                metadata = IcyStreamMeta(URL(url))
            } catch (e: Exception) {
                Log.e(TAG, "checkInfo() exception : " + e.message)
                return false
            }

            try {
                metadata.refreshMeta()
            } catch (e: Exception) {
                // A failed refresh still returns true, so it never adds to failCount.
                return true
            }

            try {
                if (running) {
                    val title = metadata.getFullTitle()
                    if (title != null && title.length > 0) {

                        // Titles found after stopThread are not posted, because running is checked
                        // first.
                        if (songInfoHandler != null) {
                            songInfoHandler?.let { handler ->
                                val send = Message()
                                send.what = 0
                                send.data.putInt(handler.seqKey, this@InfoThread.seq)
                                send.data.putString(handler.titleKey, title)
                                handler.sendMessage(send)
                            }
                        }
                    } else {
                        // An empty title counts as success unless the metadata reports an error.
                        return !metadata.isError

                    }
                }

                return true
            } catch (e: Exception) {
                Log.e(TAG, "checkInfo() exception : " + e.message)
                return false
            }

        }


        /**
         * notify wakes a pending lock.wait in run(), so the thread ends at once instead of
         * finishing its sleep.
         */
        fun stopThread() {
            running = false

            synchronized(lock) {
                try {
                    lock.notify()
                } catch (e: Exception) {
                    Log.e(TAG, "stopThread() exception : " + e.message)
                }

            }
        }


        /**
         * Each pass times checkInfo and sleeps only for the rest of the 5000 ms interval.
         */
        override fun run() {
            try {
                while (running) {

                    val ts = System.currentTimeMillis()

                    if (checkInfo()) {

                        connected = true
                        failCount = 0

                    } else if (!connected) {

                        failCount++

                        if (failCount > 1)
                            break

                    }

                    if (!running)
                        break

                    // For example, a check taking 1200 ms leaves a wait of 3800 ms; a check taking
                    // 5000 ms or more starts the next pass at once.
                    val elapsed = (System.currentTimeMillis() - ts).toInt()

                    if (elapsed < 5000) {
                        val dif = 5000 - elapsed
                        try {
                            synchronized(lock) {
                                lock.wait(dif.toLong())
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "checkInfo() exception2 : " + e.message)
            }

        }
    }
}
