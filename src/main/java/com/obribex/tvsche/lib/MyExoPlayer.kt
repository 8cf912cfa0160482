/*
 * Plays a stream URL in a borderless PlayerView that has no controller, which it builds itself and
 * moves into whatever container the caller passes. create() must run first: it builds that inner
 * view and stores the listener, and does nothing while a view already exists. play() attaches the
 * view, builds one SimpleExoPlayer on first use and reuses it afterwards, prepares a source chosen
 * from the URL text, and starts playback. Player callbacks go through eventListener, which updates
 * the numeric state field and forwards PlayerManager states to the listener. stop() releases the
 * player and drops the view, so create() is needed again before the next play().
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obribex.tvsche.R
import com.obribex.tvsche.listener.PlayStateListener
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class MyExoPlayer(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : PlayerView(context, attr, defStyleAttr) {

    companion object {
        val TAG: String = MyExoPlayer::class.java.simpleName
    }

    var view: PlayerView?= null
    var player: SimpleExoPlayer?= null
    var containerView: ViewGroup?= null
    var stateListener: PlayStateListener?= null

    // 1: default
    // 2: run
    // 3: buffer
    // 0: error
    var state: Int = 1

    var seq: Int?= null

    private val myToast by lazy {MyToast(context)}

    var eventListener: Player.EventListener = object: Player.EventListener {
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

        // Setting state to 0 before the listener hears of the error means that a later callback
        // with playWhenReady false is not also reported as STATE_STOP.
        override fun onPlayerError(error: ExoPlaybackException) {
            player?.playWhenReady = false
            state = 0
            stateListener?.stateChange(PlayerManager.STATE_ERROR)
            myToast.show(R.string.toast_next_time)
        }

        // Idle, buffering and ready are reported only while playback is requested. Any callback
        // with playWhenReady false is reported as STATE_STOP, unless an error left state at 0.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady) {
                when (playbackState) {
                    // player default state
                    Player.STATE_IDLE -> {
                        stateListener?.stateChange(PlayerManager.STATE_STOP)
                        state = 1
                    }
                    // player buffer
                    Player.STATE_BUFFERING -> {
                        stateListener?.stateChange(PlayerManager.STATE_BUFFERING)
                        state = 3
                    }
                    // player run
                    Player.STATE_READY -> {
                        stateListener?.stateChange(PlayerManager.STATE_PLAY)
                        state = 2
                    }
                }
            } else {
                if (state != 0) {
                    stateListener?.stateChange(PlayerManager.STATE_STOP)
                }
            }


        }
    }

    fun create(playStateListener: PlayStateListener) {
        if (view == null) {
            view = PlayerView(context)
            view?.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            view?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            view?.useController = false
            stateListener = playStateListener
        }
    }

    fun pauseAndPlay() {
        // This flips playWhenReady. When player is null, the elvis returns before any assignment,
        // so the call does nothing.
        player?.playWhenReady = player?.playWhenReady?.not()?:return
    }

    fun play(url: String, container: ViewGroup) {

        // An Android view can have only one parent, so the view is detached from its previous
        // container before it is added to the new one.
        if (view?.parent != null) {
            (view?.parent as ViewGroup).removeView(view)
        }
        containerView = container
        containerView?.addView(view)

        try {
            if (player == null) {
                val renderFactory = DefaultRenderersFactory(context)

                val trackSelector = DefaultTrackSelector()

                val loadControl = DefaultLoadControl()


                player = ExoPlayerFactory.newSimpleInstance(context, renderFactory, trackSelector, loadControl)

                view?.player = player
            } else {
                // A reused player is paused before the new source replaces the current one.
                player?.playWhenReady = false
            }

            // Prepare the player with the source.
            val mediaSource = buildMediaSource(url)
            // With resetPosition true, the new source starts at its default position and not at
            // the previous stream's position.
            player?.prepare(mediaSource, true, false)
            player?.addListener(eventListener)
            player?.playWhenReady = true
        } catch (e: Exception) {
            // Any exception during setup is only logged, and the listener gets no error state.
            Log.d(TAG, e.message.toString())
        }

    }

    private fun buildMediaSource(mUri: String): MediaSource {
        val uri = Uri.parse(mUri)
        val userAgent = Util.getUserAgent(context, "ExoPlayer")

        // The substring checks run in order. A URL containing both "rtmp:" and "m3u8" takes the
        // first branch, a URL ending in .m3u8 goes to HLS, and everything else uses the extractor
        // source.
        return when {
            mUri.contains("rtmp:") -> ExtractorMediaSource.Factory(DefaultDataSourceFactory(context, userAgent)).createMediaSource(uri)
            mUri.contains("m3u8") -> HlsMediaSource.Factory(DefaultDataSourceFactory(context, userAgent)).createMediaSource(uri)
            else -> ExtractorMediaSource.Factory(DefaultDataSourceFactory(context, userAgent)).createMediaSource(uri)
        }

    }

    fun stop() {
        // Nulling both fields makes the next play() build a new player and lets the next create()
        // build a new view.
        player?.release()
        player = null
        containerView?.removeView(view)
        view = null
    }
}
