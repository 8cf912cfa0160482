/*
 * Wraps a YouTubePlayerView and turns its callbacks into TubeConst states for the inherited change
 * listener. initialize starts the SDK's asynchronous setup. Only after success does m_player
 * exist, and until then every playback call does nothing. On success, the state and playback
 * listeners are attached and CUED is reported. Every later event passes through report, which
 * stores the state and sends duration and position in whole seconds. onDestroy releases the player
 * and clears it, so any call after it does nothing.
 */
package com.galralix.test.TubeView

import android.content.Context
import android.util.AttributeSet
import com.galralix.test.TubeConst.TubeConst
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

/**
 * Player on the YouTube Player API. Its events are reported to the listener with the TubeConst
 * states, positions in seconds and player type TUBE_PLAYER_SDK_VIEW.
 */
class TubeSDKPlayerView : BasePlayerView {
    var m_playerView: YouTubePlayerView? = null
    var m_player: YouTubePlayer? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    override fun initView(context: Context) {
        m_context = context
        m_playerView = YouTubePlayerView(context)
        addView(m_playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun initialize(strUrl: String, listener: OnTubeChangeStateListener) {
        m_hTubeChangeStateListener = listener
        // The result comes later, through m_hInitializedListener. A failure is reported as ERROR
        // with the result's text.
        m_playerView?.initialize(TubeConst.YOUTUBE_DEVID, m_hInitializedListener)
    }

    private fun report(nState: Int, strMessage: String? = null) {
        m_nState = nState
        // Duration and position are read at the moment of the event, so both are 0 until the
        // player exists.
        m_hTubeChangeStateListener?.onStateChangeListener(nState, getDuration(), getPosition(), getPlayerType(), strMessage)
    }

    override fun cuePlay(strUrl: String) {
        m_player?.loadVideo(strUrl)
    }

    override fun playTube() {
        m_player?.play()
    }

    override fun puaseTube() {
        m_player?.pause()
    }

    override fun stopTube() {
        m_player?.pause()
    }

    override fun seekTo(nProgress: Int) {
        // The value is in seconds and the SDK takes milliseconds. For example, 75 becomes 75000.
        m_player?.seekToMillis(nProgress * 1000)
    }

    /**
     * Integer division drops the fraction. For example, 90500 ms gives 90, and a null player gives
     * 0.
     */
    override fun getDuration(): Int = (m_player?.durationMillis ?: 0) / 1000

    override fun getPosition(): Int = (m_player?.currentTimeMillis ?: 0) / 1000

    override fun getState(): Int = m_nState

    /**
     * Only records the flag and tells the fullscreen listener; the SDK player itself is not
     * switched.
     */
    override fun setFullscreen(bFullscreen: Boolean) {
        m_bFullScreen = bFullscreen
        m_hOnFullScreenListener?.onFullscreenListener(bFullscreen)
    }

    override fun isFullscreen(): Boolean = m_bFullScreen

    override fun setOnFullScreenListener(listener: OnFullScreenListener) {
        m_hOnFullScreenListener = listener
    }

    // The SDK player shows the video's own title.
    override fun setTitle(strTitle: String) {}

    override fun onResume() {
        m_player?.play()
    }

    override fun onPause() {
        m_player?.pause()
    }

    override fun onDestroy() {
        // Setting the field to null after release makes every later call a no-op.
        m_player?.release()
        m_player = null
    }

    override fun getPlayer(): BasePlayerView? = this

    override fun getPlayerType(): Int = TubeConst.TUBE_PLAYER_SDK_VIEW

    private val m_hInitializedListener = object : YouTubePlayer.OnInitializedListener {
        override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
            // Stored first, so that report can already read duration and position from it.
            m_player = player
            player.setPlayerStateChangeListener(m_hPlayerStateChangeListener)
            player.setPlaybackEventListener(m_hPlaybackEventListener)
            // Ready for a video, as the web player reports it.
            report(TubeConst.PLAYERSTATE_CUED)
        }

        override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
            report(TubeConst.PLAYERSTATE_ERROR, result.toString())
        }
    }

    private val m_hPlayerStateChangeListener = object : YouTubePlayer.PlayerStateChangeListener {
        // Loading is reported as the ready-in-progress state. onLoaded and onVideoStarted report
        // nothing; the playing state comes from onPlaying.
        override fun onLoading() = report(TubeConst.PLAYERSTATE_READY_ING)
        override fun onLoaded(videoId: String) {}
        override fun onAdStarted() {}
        override fun onVideoStarted() {}
        override fun onVideoEnded() = report(TubeConst.PLAYERSTATE_ENDED)
        override fun onError(reason: YouTubePlayer.ErrorReason) = report(TubeConst.PLAYERSTATE_ERROR, reason.toString())
    }

    private val m_hPlaybackEventListener = object : YouTubePlayer.PlaybackEventListener {
        override fun onPlaying() = report(TubeConst.PLAYERSTATE_PLAYING)
        override fun onPaused() = report(TubeConst.PLAYERSTATE_PAUSED)
        override fun onStopped() = report(TubeConst.PLAYERSTATE_STOP)
        override fun onBuffering(isBuffering: Boolean) {
            // Only the start of buffering is reported; its end sends nothing.
            if (isBuffering) report(TubeConst.PLAYERSTATE_BUFFERING)
        }
        override fun onSeekTo(newPositionMillis: Int) {}
    }
}
