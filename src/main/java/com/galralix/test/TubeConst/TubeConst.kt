/*
 * Holds shared settings and integer codes for the tube player: WEBVIEW_URL, which TubePlayerMgr
 * hands to each new player, and YOUTUBE_DEVID, both empty until set at runtime, then player kinds,
 * playback states and play-button states.
 */
package com.galralix.test.TubeConst

object TubeConst {
    /* [Tube webView url] */
    var WEBVIEW_URL = ""

    /* [Tube youtube devId] */
    var YOUTUBE_DEVID = ""

    /* [Player type] */
    const val TUBE_PLAYER_SDK_VIEW  = 1
    const val TUBE_PLAYER_WEB_VIEW  = 2

    /* [Player state] */
    const val PLAYERSTATE_ENDED     = 0
    const val PLAYERSTATE_PLAYING   = 1
    const val PLAYERSTATE_PAUSED    = 2
    const val PLAYERSTATE_BUFFERING = 3
    const val PLAYERSTATE_NONE      = 4
    const val PLAYERSTATE_CUED      = 5
    const val PLAYERSTATE_STOP      = 6
    const val PLAYERSTATE_READY_ING = 8
    const val PLAYERSTATE_ERROR     = -1

    /* [Player Button state] */
    const val PLAY_BUTTON_PLAY       = 1
    const val PLAY_BUTTON_PAUSE      = 2
}
