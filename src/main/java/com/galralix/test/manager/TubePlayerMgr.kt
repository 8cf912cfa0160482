/*
 * Creates one tube player view of the requested kind, places it in a caller's container, and
 * forwards playback, seek, fullscreen and lifecycle calls to it. initialize must run first: it
 * builds the player, hands it WEBVIEW_URL and both listeners, and adds it to the parent. Before
 * that, calls made through ?. do nothing, while getPosition, getDuration and getFullscreen throw
 * on the null player. playingUrl records the last cued link so that playerStart skips repeats, and
 * stopTube clears it.
 */
package com.galralix.test.manager

import android.content.Context
import android.view.ViewGroup
import com.galralix.test.TubeConst.TubeConst.TUBE_PLAYER_SDK_VIEW
import com.galralix.test.TubeConst.TubeConst.TUBE_PLAYER_WEB_VIEW
import com.galralix.test.TubeConst.TubeConst.WEBVIEW_URL
import com.galralix.test.TubeView.BasePlayerView
import com.galralix.test.TubeView.TubeSDKPlayerView
import com.galralix.test.TubeView.TubeWebPlayerView

class TubePlayerMgr(m_context: Context) {
    private var playerType 	= TUBE_PLAYER_SDK_VIEW
    private var playingUrl 	= ""
    private var player: BasePlayerView? = null
    private val context: Context = m_context

    /**
     * Stores the new view in player as well as returning it. An unknown type returns null without
     * touching player, but initialize then overwrites player with that null.
     */
    private fun createPlayer(nPlayerType: Int): BasePlayerView? {
        when(nPlayerType) {
            TUBE_PLAYER_SDK_VIEW -> player = TubeSDKPlayerView(this.context)
            TUBE_PLAYER_WEB_VIEW -> player = TubeWebPlayerView(this.context)
            else -> return null
        }

        return player
    }

    fun initialize(nPlayerType: Int, vParentViewGroup: ViewGroup,
                   stateListener: BasePlayerView.OnTubeChangeStateListener, fullScreenListener: BasePlayerView.OnFullScreenListener) {
        playerType = nPlayerType

        player = createPlayer(nPlayerType)
        player?.initialize(WEBVIEW_URL, stateListener)
        player?.setOnFullScreenListener(fullScreenListener)

        if(nPlayerType == TUBE_PLAYER_SDK_VIEW) {
            // A parent never added to a layout (MyTubePlayer outside run mode 1) has none.
            val layoutParams = vParentViewGroup.layoutParams ?: ViewGroup.LayoutParams(0, 0)
            val shortScale = Math.min(getDeviceWidth(this.context), getDeviceHeight(this.context))
            // The container gets the shorter screen side as its width and 11/20 of it as its
            // height; for example, 1080 x 2340 gives 1080 x 594.
            val heightScale = shortScale * 11 / 20

            layoutParams.width = shortScale
            layoutParams.height = heightScale
            vParentViewGroup.layoutParams = layoutParams
        }

        // The web player is added without resizing its parent.
        vParentViewGroup.addView(player)
    }

    fun getPosition(): Int {
        return player!!.getPosition()
    }

    fun getDuration(): Int {
        return player!!.getDuration()
    }

    fun getDeviceWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getDeviceHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun getFullscreen(): Boolean {
        return player!!.isFullscreen()
    }

    fun playerStart(strLink: String, strTitle: String) {
        if(strLink.isEmpty()) {
            return
        }

        // Only a new link is cued and titled. Repeating the current link does nothing, so playback
        // is not restarted.
        if(playingUrl != strLink) {
            this.playingUrl = strLink

            player?.cuePlay(strLink)
            player?.setTitle(strTitle)
        }
    }

    fun playTube() {
        player?.playTube()
    }

    fun pauseTube() {
        player?.puaseTube()
    }

    fun stopTube() {
        player?.stopTube()
        player?.setTitle("")
        // Clearing playingUrl lets playerStart cue the same link again after a stop.
        this.playingUrl = ""
    }

    fun onResume() {
        player?.onResume()
    }

    fun onPause() {
        player?.onPause()
    }

    fun onDestroy() {
        player?.onDestroy()
    }

    fun seekTube(nProgress: Int) {
        player?.seekTo(nProgress)
    }

    fun getState(): Int? {
        return player?.getState()
    }

    fun setFullscreen(bFullscreen: Boolean) {
        player?.setFullscreen(bFullscreen)
    }

    fun getPlayerType(): Int {
        return playerType
    }

    fun getPlayingUrl(): String {
        return playingUrl
    }
}
