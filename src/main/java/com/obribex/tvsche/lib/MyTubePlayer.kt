/*
 * Shows a YouTube player inside a container the caller supplies. Outside the normal run mode, or
 * for a user who is not a normal user, it hands the video to the default browser instead. create()
 * builds the frame and the TubePlayerMgr. play() places the frame and initializes the manager with
 * the two listener objects below. Those listeners turn the manager's TubeConst states into
 * PlayerManager states for the PlayStateListener. stop() clears the view, the listener and the
 * manager, so create() must run again before the next embedded play.
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.listener.PlayStateListener
import com.obribex.tvsche.preference.AdPreference
import com.obribex.tvsche.preference.AppPreference
import com.galralix.test.TubeConst.TubeConst
import com.galralix.test.TubeView.BasePlayerView
import com.galralix.test.manager.TubePlayerMgr

class MyTubePlayer  @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr) {

    companion object {
        val TAG: String = MyTubePlayer::class.java.simpleName
    }

    /**
     * Frame the manager draws its player into; create() sets it, play() places it, and it is null
     * after stop().
     */
    var view: FrameLayout? = null
    var stateListener: PlayStateListener? = null
    var containerView: ViewGroup? = null
    /**
     * Kept by play() because playback does not start there; the CUED callback later passes it to
     * playerStart().
     */
    var url = ""
    var touchListener: OnTouchListener? = null
    var tubeMgr : TubePlayerMgr? = null

    fun create(playStateListener: PlayStateListener, onTouchListener: OnTouchListener) {
        ZkLog.d(context, TAG, "MytubeCreate")

        view = FrameLayout(context)
        tubeMgr = TubePlayerMgr(context)

        // Set on every create() from the address saved in preferences, ahead of the initialize()
        // call in play().
        TubeConst.WEBVIEW_URL = AppPreference.readTubeUrl(context)
        TubeConst.YOUTUBE_DEVID = "YOUR_YOUTUBE_API_KEY"

        stateListener = playStateListener
        touchListener = onTouchListener
    }

    /**
     * With no manager, getState() yields null, which matches neither constant, so nothing happens;
     * any other state, such as buffering or cued, is also left alone.
     */
    fun pauseAndPlay() {
        // 1: playing, 2: paused
        if (tubeMgr?.getState() == TubeConst.PLAYERSTATE_PLAYING)
            tubeMgr?.pauseTube()
        else if (tubeMgr?.getState() == TubeConst.PLAYERSTATE_PAUSED)
            tubeMgr?.playTube()
    }


    fun play(url: String, container: ViewGroup) {
        val nRunMode = AdPreference.readRunMode(context)

        // The player is embedded only when the normal run mode and a normal user type occur
        // together; any other pairing goes to the browser branch.
        if (nRunMode == Const.RUN_MODE_NORMAL &&
            AppPreference.readUserType(context) == Const.USERTYPE_NORMAL) {
            this.url = url
            // A view can have only one parent, so the frame is detached from the container of an
            // earlier play() before it is added to the new one.
            if (view?.parent != null) {
                (view?.parent as ViewGroup).removeView(view)
            }

            containerView = container
            containerView?.addView(view)
        } else {
            var urlString = url
            // youtube short cut 링크 형식
            if (!url.startsWith("http"))
                // A bare id such as abc123 is appended to the watch?v= address, while anything
                // starting with http, including https, is opened as given.
                urlString = "https://www.youtube.com/watch?v=" + url

            // 기본 웹 브러우저를 띄운다. The embedded player is then left alone.
            ComEtc.openUrl(context, urlString)
            return
        }

        // Runs only for the embedded player, so it needs create() to have been called first.
        tubeMgr?.initialize(AppPreference.readDefaultPlayerType(context), view!!, m_hOnTubeChangeStateListener, m_hOnFullScreenListener)

        // Raises the frame above any other children of the container, so the player is drawn on
        // top.
        view?.bringToFront()

        (view?.getChildAt(0) as ViewGroup).getChildAt(0)?.setOnTouchListener(touchListener)
    }

    /**
     * Paused, stopped and ended all report STATE_STOP, buffering and the ready-ing state both
     * report STATE_BUFFERING, and unlisted states are ignored.
     */
    val m_hOnTubeChangeStateListener = object : BasePlayerView.OnTubeChangeStateListener {
        override fun onStateChangeListener(
            nState: Int,
            nDuration: Int,
            nPosition: Int,
            nPlayerType: Int,
            strMessage: String?
        ) {
            ZkLog.d(context, TAG, "onStateChangeListener")
            ZkLog.d(context, TAG, strMessage.toString())

            when (nState) {
                TubeConst.PLAYERSTATE_CUED -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_CUED")
                    // view is null once stop() has run, so a cue that arrives afterwards starts
                    // nothing; otherwise the cue starts the url saved by play(), with an empty
                    // second argument.
                    if (view != null) {
                        tubeMgr?.playerStart(url, "")
                    }
                }
                TubeConst.PLAYERSTATE_PLAYING -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_PLAYING")
                    stateListener?.stateChange(PlayerManager.STATE_PLAY)
                }
                TubeConst.PLAYERSTATE_PAUSED -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_PAUSED")
                    stateListener?.stateChange(PlayerManager.STATE_STOP)
                }
                TubeConst.PLAYERSTATE_BUFFERING -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_BUFFERING")
                    stateListener?.stateChange(PlayerManager.STATE_BUFFERING)
                }
                TubeConst.PLAYERSTATE_STOP -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_STOP")
                    stateListener?.stateChange(PlayerManager.STATE_STOP)
                }
                TubeConst.PLAYERSTATE_ENDED -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_ENDED")
                    stateListener?.stateChange(PlayerManager.STATE_STOP)
                }
                TubeConst.PLAYERSTATE_ERROR -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_ERROR")
                    stateListener?.stateChange(PlayerManager.STATE_ERROR)
                }
                TubeConst.PLAYERSTATE_READY_ING -> {
                    ZkLog.d(context, TAG, "PLAYERSTATE_READY_ING")
                    stateListener?.stateChange(PlayerManager.STATE_BUFFERING)
                }
                else -> {

                }
            }
        }
    }
    /**
     * Forwards each fullscreen change as one of the two YOUTUBE_FULLSCREEN codes.
     */
    val m_hOnFullScreenListener = object : BasePlayerView.OnFullScreenListener {
        override fun onFullscreenListener(bFullscreen: Boolean) {
            if (bFullscreen) {
                stateListener?.stateChange(PlayerManager.YOUTUBE_FULLSCREEN_ON)
            } else {
                stateListener?.stateChange(PlayerManager.YOUTUBE_FULLSCREEN_OFF)
            }
        }
    }

    /**
     * The listener is cleared before pauseTube(), so a state change that the pause may report is
     * not forwarded. The manager is dropped last because the pause still needs it.
     */
    fun stop() {
        containerView?.removeView(view)

        stateListener = null
        view = null

        tubeMgr?.pauseTube()
        tubeMgr = null
    }
}
