/*
 * One shared ExoPlayer-based radio player, built on the application context. play chooses an HLS
 * or a progressive source, then prepares with playWhenReady set. The listener maps READY to a
 * single onStarted for each play, ENDED to onLost and errors to onError, and passes each IcyInfo
 * title to the title listener. onDestryed releases the player and clears the instance, so the next
 * getInstance builds a new one.
 */
package com.privania.radioplayer.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

/**
 * Radio player on ExoPlayer (player type 33): HLS for m3u8, progressive otherwise. The stream's
 * ICY titles come to OnTitleChangeListener.
 */
class XwExoPlayer private constructor(context: Context) : XwBasePlayer(33) {
    companion object {
        private var instance: XwExoPlayer? = null

        @Synchronized
        fun getInstance(context: Context): XwExoPlayer {
            if (instance == null)
                // The application context keeps the long-lived singleton from holding on to an
                // Activity.
                instance = XwExoPlayer(context.applicationContext)
            return instance!!
        }
    }

    private val dataSourceFactory = DefaultDataSourceFactory(context)
    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(nPlaybackState: Int) {
                when (nPlaybackState) {
                    // READY comes again after buffering or seeking. The state check keeps
                    // onStarted, and so onPlayResult(true), to once for each play until a stop or
                    // loss resets the state.
                    Player.STATE_READY -> if (state != STATE_PLAY) onStarted()
                    Player.STATE_ENDED -> onLost()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // The error type becomes nWhat, and extra is always 0. onError then sets STOP and
                // reports a loss if the stream had started.
                onError(error.type, 0, error.toString())
            }

            override fun onMetadata(metadata: Metadata) {
                for (i in 0 until metadata.length()) {
                    (metadata.get(i) as? IcyInfo)?.let { titleChangeListener?.onTitleChange(it.title) }
                }
            }
        })
    }

    override fun play(context: Context, nSeq: Int, strUrl: String, nMode: Int): Boolean {
        seq = nSeq
        val item = MediaItem.fromUri(Uri.parse(strUrl))
        player.setMediaSource(
            if (strUrl.contains("m3u8")) HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
            else ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item))
        changeState(STATE_PLAY_READY)
        player.prepare()
        // Playback starts by itself once the source is ready, and that readiness triggers
        // onStarted.
        player.playWhenReady = true
        return true
    }

    override fun stop() {
        // Skips the call when nothing is loaded or playing, so STOP is not reported twice.
        if (state == STATE_NONE || state == STATE_STOP) return
        player.stop()
        changeState(STATE_STOP)
    }

    override fun setVolume(left: Float, right: Float) {
        // ExoPlayer has one volume, so the two channels are averaged. For example, 1.0 and 0.5
        // give 0.75.
        player.volume = (left + right) / 2
    }

    override fun onDestryed() {
        stop()
        player.release()
        // A released player cannot be reused, so the instance is cleared and the next getInstance
        // builds a new one.
        instance = null
    }
}
