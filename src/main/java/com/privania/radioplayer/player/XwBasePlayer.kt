package com.privania.radioplayer.player

import android.content.Context

/**
 * A radio player. It reports its state (STATE_*), with the seq of the play, to
 * OnStateChangedListener; a started stream as onPlayResult(true), a stream lost after it had
 * started as onPlayResult(false) (RadioPlayerMgr reconnects on it); a failed connection goes
 * to OnErrorListener with the player type.
 */
abstract class XwBasePlayer(private val playerType: Int) {
    companion object {
        const val STATE_NONE = 0
        const val STATE_PLAY_READY = 1
        const val STATE_STOP = 2
        const val STATE_PLAY = 3
    }

    var state = STATE_NONE
        private set
    protected var seq = 0
    private var started = false
    private var playResultListener: OnPlayResultListener? = null
    private var stateChangedListener: OnStateChangedListener? = null
    protected var titleChangeListener: OnTitleChangeListener? = null
    private var errorListener: OnErrorListener? = null

    abstract fun play(context: Context, nSeq: Int, strUrl: String, nMode: Int): Boolean

    abstract fun stop()

    abstract fun setVolume(left: Float, right: Float)

    abstract fun onDestryed()

    fun setOnPlayResultListener(listener: OnPlayResultListener) {
        playResultListener = listener
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener) {
        stateChangedListener = listener
    }

    fun setOnTitleChangeListener(listener: OnTitleChangeListener) {
        titleChangeListener = listener
    }

    fun setOnErrorListener(listener: OnErrorListener) {
        errorListener = listener
    }

    protected fun changeState(nState: Int, strMessage: String = "") {
        state = nState
        if (nState != STATE_PLAY) started = false
        stateChangedListener?.onChanged(nState, seq, strMessage)
    }

    /** The stream plays. */
    protected fun onStarted() {
        changeState(STATE_PLAY)
        started = true
        playResultListener?.onPlayResult(true)
    }

    /** The stream ended or broke: reported as lost when it had started. */
    protected fun onLost(strMessage: String = "") {
        val wasStarted = started
        changeState(STATE_STOP, strMessage)
        if (wasStarted) playResultListener?.onPlayResult(false)
    }

    protected fun onError(nWhat: Int, nExtra: Int, strMessage: String) {
        errorListener?.onErrorListener(playerType, nWhat, nExtra, strMessage)
        onLost(strMessage)
    }

    interface OnPlayResultListener {
        fun onPlayResult(bSuccess: Boolean)
    }

    interface OnStateChangedListener {
        fun onChanged(nState: Int, nSeq: Int, strMessage: String)
    }

    interface OnTitleChangeListener {
        fun onTitleChange(strTitle: String?)
    }

    interface OnErrorListener {
        fun onErrorListener(_nPlayType: Int, _nWhat: Int, _nExtra: Int, strMessage: String)
    }
}
