/*
 * Plays a stream with a fresh MediaPlayer prepared asynchronously. On prepare it starts and
 * reports the play. Completion is reported as lost, and errors go to the error listener and then
 * to lost. play returns true once preparation is under way.
 */
package com.privania.radioplayer.player

import android.content.Context
import android.media.MediaPlayer

/** Radio player on Android's MediaPlayer (player type 31). */
class XwDefaultMPlayer : XwBasePlayer(31) {
    private var player: MediaPlayer? = null

    override fun play(context: Context, nSeq: Int, strUrl: String, nMode: Int): Boolean {
        seq = nSeq
        val mp = MediaPlayer()
        player = mp
        return try {
            mp.setOnPreparedListener { it.start(); onStarted() }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and the loss is reported only once.
            mp.setOnErrorListener { _, what, extra -> onError(what, extra, "MediaPlayer error $what/$extra"); true }
            mp.setOnCompletionListener { onLost() }
            mp.setDataSource(strUrl)
            changeState(STATE_PLAY_READY)
            mp.prepareAsync()
            true
        } catch (e: Exception) {
            // Clears the field and releases the player, so that a failed setup leaves nothing to
            // stop.
            player = null
            mp.release()
            onError(0, 0, e.toString())
            false
        }
    }

    override fun stop() {
        player?.let {
            // The field is cleared before release, so a second stop finds nothing and reports STOP
            // only once.
            player = null
            it.release()
            changeState(STATE_STOP)
        }
    }

    override fun setVolume(left: Float, right: Float) {
        player?.setVolume(left, right)
    }

    override fun onDestryed() = stop()
}
