/*
 * Routes a playback request either to one of three player wrappers or to an external URL open,
 * chosen by an integer play type. The wrappers are built once in init and share the container,
 * state listener, context and touch listeners. play dispatches and records the type in
 * currentType, which pauseAndPlay and stop then read to pick their target, so those two act on
 * nothing until play has run. destroy stops and drops all three wrappers, after which every player
 * call is skipped through the safe calls.
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.listener.PlayStateListener

class PlayerManager(context: Context, playStateListener: PlayStateListener, container: ViewGroup, webTouchListener: View.OnTouchListener, tubeTouchListener: View.OnTouchListener) {
    var exoPlayer: MyExoPlayer?
    var tubePlayer: MyTubePlayer?
    var webPlayer: MyWebPlayer?
    var currentType: Int? = null
    var tubeTouch: View.OnTouchListener?
    var webTouch: View.OnTouchListener?
    var mContainer: ViewGroup?
    var mPlayStateListener: PlayStateListener?
    var m_context: Context?

    fun destroy() {
        exoPlayer?.stop()
        exoPlayer = null

        webPlayer?.stop()
        webPlayer = null

        tubePlayer?.stop()
        tubePlayer = null
    }

    /**
     * A null currentType, or a type matching no branch, does nothing; when the matching player has
     * no live instance, it is created and started with url instead of being toggled.
     */
    fun pauseAndPlay(url: String) {
        val type = currentType
        // Types 41 and 47 have nothing to pause
        if ((type == null || type != Const.PLAYTYPE_TV_OUT) && (type == null || type != Const.PLAYTYPE_TV_WEB)) {
            if ((type == null || type != Const.PLAYTYPE_TV_EXO_PLAYER) && (type == null || type != Const.PLAYTYPE_TV_MEDIA_PLAYER)) {
                if (type != null && type == Const.PLAYTYPE_TV_YOUTUBE_LIVE || type != null && type == Const.PLAYTYPE_TV_YOUTUBE) {
                    // A null tubeMgr is treated as not yet created, so the player is set up and
                    // started with url rather than toggled.
                    if (tubePlayer?.tubeMgr == null) {
                        tubePlayer?.create(mPlayStateListener!!, tubeTouch!!)
                        tubePlayer?.play(url, mContainer!!)
                    } else {
                        tubePlayer?.pauseAndPlay()
                    }
                }
            } else {
                if (exoPlayer?.view == null) {
                    exoPlayer?.create(mPlayStateListener!!)
                    exoPlayer?.play(url, mContainer!!)
                } else {
                    exoPlayer?.pauseAndPlay()
                }
            }
        }
    }

    /**
     * A player started by an earlier call is not stopped here, so switching types leaves it
     * running.
     */
    fun play(playType: Int, url: String) {
        when (playType) {
            Const.PLAYTYPE_TV_WEB -> {
                webPlayer?.create(mPlayStateListener!!, webTouch!!)
                webPlayer?.play(url, mContainer!!)
            }
            Const.PLAYTYPE_TV_MEDIA_PLAYER, Const.PLAYTYPE_TV_EXO_PLAYER -> {
                exoPlayer?.create(mPlayStateListener!!)
                exoPlayer?.play(url, mContainer!!)
            }
            Const.PLAYTYPE_TV_YOUTUBE, Const.PLAYTYPE_TV_YOUTUBE_LIVE -> {
                tubePlayer?.create(mPlayStateListener!!, tubeTouch!!)
                tubePlayer?.play(url, mContainer!!)
            }
            Const.PLAYTYPE_TV_YOUTUBE_POPUP -> {
                // A bare video id is turned into a full YouTube link
                var link = url
                if (!url.startsWith("http")) link = "https://www.youtube.com/watch?v=$url"
                ComEtc.openUrl(m_context!!, link)
            }
            Const.PLAYTYPE_TV_OUT ->
                ComEtc.openUrl(m_context!!, url)
        }
        // Stored even when playType matched no branch, so later stop and pauseAndPlay calls then
        // reach no player.
        currentType = playType
    }

    /**
     * Only the player matching currentType is stopped; the two external-open types stop nothing,
     * yet STATE_STOP is still reported.
     */
    fun stop() {
        val type = currentType
        if (type == null || type != Const.PLAYTYPE_TV_OUT) {
            if (type == null || type != Const.PLAYTYPE_TV_WEB) {
                if ((type == null || type != Const.PLAYTYPE_TV_EXO_PLAYER) && (type == null || type != Const.PLAYTYPE_TV_MEDIA_PLAYER)) {
                    if (type != null && type == Const.PLAYTYPE_TV_YOUTUBE_LIVE || type != null && type == Const.PLAYTYPE_TV_YOUTUBE) {
                        tubePlayer?.stop()
                    }
                } else {
                    exoPlayer?.stop()
                }
            } else {
                webPlayer?.stop()
            }
        }

        mPlayStateListener?.stateChange(STATE_STOP)
    }

    /**
     * Codes passed to PlayStateListener.stateChange; only STATE_STOP is sent from this class.
     */
    companion object {
        val TAG: String = PlayerManager::class.java.simpleName
        const val STATE_ERROR = 0
        const val STATE_STOP = 1
        const val STATE_PLAY = 2
        const val STATE_BUFFERING = 3
        const val YOUTUBE_FULLSCREEN_ON = 4
        const val YOUTUBE_FULLSCREEN_OFF = 5
    }

    init {
        mPlayStateListener = playStateListener
        exoPlayer = MyExoPlayer(context)
        tubePlayer = MyTubePlayer(context)
        webPlayer = MyWebPlayer(context)
        webTouch = webTouchListener
        tubeTouch = tubeTouchListener
        mContainer = container
        m_context = context
    }
}
