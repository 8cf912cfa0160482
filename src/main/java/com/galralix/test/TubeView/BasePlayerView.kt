/*
 * Defines the common contract for an embeddable tube player view built on FrameLayout, so a
 * manager can drive either player kind through one type. Subclasses supply setup, playback,
 * seeking, fullscreen and lifecycle calls. They report progress through the state listener and
 * fullscreen changes through the fullscreen listener. The shared fields hold those listeners, a
 * fullscreen flag, the current state code and a context for subclasses to fill in.
 */
package com.galralix.test.TubeView

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_NONE

abstract class BasePlayerView : FrameLayout {
    /**
     * The three constructors mirror FrameLayout's, so a subclass can be built in code or inflated
     * from XML with attributes.
     */
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?):
            super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr)


    /* Tube player callback interface(Tube state) */
    interface OnTubeChangeStateListener {
        fun onStateChangeListener(nState: Int, nDuration: Int, nPosition: Int, nPlayerType: Int, strMessage: String?)
    }
    var m_hTubeChangeStateListener: OnTubeChangeStateListener? = null

    /* Tube fullscreen callback interface(Tube fullscreen) */
    interface OnFullScreenListener {
        fun onFullscreenListener(bFullscreen: Boolean)
    }
    var m_hOnFullScreenListener: OnFullScreenListener? = null
    var m_bFullScreen = false

    /**
     * Protected so only subclasses can write the state. Stays PLAYERSTATE_NONE until a subclass
     * assigns it.
     */
    protected var m_nState = PLAYERSTATE_NONE

    var m_context: Context? = null

    abstract fun initView(context: Context)

    /**
     * TubePlayerMgr calls this right after construction, passing TubeConst.WEBVIEW_URL and the
     * caller's state listener.
     */
    abstract fun initialize(strUrl: String, listener: OnTubeChangeStateListener)

    abstract fun setOnFullScreenListener(listener: OnFullScreenListener)

    abstract fun setTitle(strTitle: String)

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onDestroy()

    abstract fun playTube()

    abstract fun cuePlay(strUrl: String)

    abstract fun puaseTube()

    abstract fun stopTube()

    abstract fun setFullscreen(bFullscreen: Boolean)

    abstract fun seekTo(nProgress: Int)

    abstract fun getDuration(): Int

    abstract fun getPosition(): Int

    abstract fun getState(): Int

    abstract fun getPlayer(): BasePlayerView?

    abstract fun getPlayerType(): Int

    abstract fun isFullscreen(): Boolean

}
