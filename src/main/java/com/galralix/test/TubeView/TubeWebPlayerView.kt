/*
 * Hosts a web-based video player with a touch-driven control overlay stacked on top of it, and
 * passes player events on to the overlay and to a state listener. The constructors call initView,
 * which adds a TubeWebPlayer and then a PlayerControlView, both filling the parent. Reports from
 * the web player arrive through m_ytEvent: state reports set m_nState and the play button image,
 * and while playing they also set the seek bar range and the time labels, and then go to the
 * listener. Touching either child shows the overlay. Lifting the finger arms a 3000 ms Handler
 * message that starts the hide animation, and the end of that animation makes the overlay
 * invisible. Dragging the seek bar sets m_bDragSeekBar, which freezes position updates and blocks
 * the hide animation until release seeks the player.
 */
package com.galralix.test.TubeView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import com.galralix.test.R
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_BUFFERING
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_CUED
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_ENDED
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_ERROR
import com.galralix.test.TubeConst.TubeConst.PLAYERSTATE_PLAYING
import com.galralix.test.TubeConst.TubeConst.PLAY_BUTTON_PAUSE
import com.galralix.test.TubeConst.TubeConst.PLAY_BUTTON_PLAY
import com.galralix.test.TubeConst.TubeConst.TUBE_PLAYER_WEB_VIEW

class TubeWebPlayerView : BasePlayerView {
    /**
     * Created in initWebPlayer and set to null by onDestroy; every use is null-checked, so after
     * onDestroy the playback, lifecycle and query calls do nothing or return 0.
     */
    var m_webPlayer: TubeWebPlayer? = null
    /**
     * Overlay with the title, seek bar, time labels and the play and fullscreen buttons, reached
     * through its m_layoutControl.
     */
    var m_controlView: PlayerControlView? = null

    /**
     * Loaded from R.anim.control_hide in initView; m_hAnimationListener hides the overlay when it
     * ends.
     */
    var m_aniControlHide: Animation? = null
    /**
     * Set to currentTime by scheduleControlHide and reset to 0 when a touch goes down.
     */
    var m_nPlayerTouchUpTime: Long = 0     /// < 비디오가 터치된 가장 마지막 시간을 기억
    /**
     * While true, updatePlayPosition ignores incoming positions and startControlHideAnimation
     * returns early, so a drag keeps both the thumb and the overlay in place.
     */
    var m_bDragSeekBar = false    /// < Seekbar를 끄는 동안 TRUE
    var m_bStartAnimation = false   /// < Animation이 시작되면 TRUE
    /**
     * Mirrors the last argument to setControlVisible; restartControlHideTimer only rearms the
     * timer while it is true.
     */
    var m_bShowControlView = false
    /**
     * True from ACTION_DOWN to ACTION_UP on the player or overlay; restartControlHideTimer does
     * nothing meanwhile, so the overlay cannot be hidden under a finger.
     */
    var m_bPlayerTouchDown = false

    /**
     * Starts at PLAY_BUTTON_PLAY, so a first state that maps to it changes no background. The first
     * state mapping to PLAY_BUTTON_PAUSE swaps the button image.
     */
    var m_nPlayButton: Int =
        PLAY_BUTTON_PLAY      // 버튼 상태, 버튼의 배경이미지를 교체 할 때, 교체가 필요한 지 아닌지 판단하기 위하여, 이전 상태를 기억한다.

    /**
     * Last URL passed to cuePlay; cueing the same URL again is skipped.
     */
    var m_strPlayingUrl = ""

    /**
     * Kotlin runs the property initializers, including the listener objects and the Handler, after
     * the super call and before this body, so initView can already wire them up; the same holds
     * for the other two constructors.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Builds the player view to fill the parent, connects its event callbacks and the shared touch
     * listener, and adds it as the first child, so it sits underneath.
     */
    private fun initWebPlayer() {
        val params = FrameLayout.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        m_webPlayer = TubeWebPlayer(context)
        if (m_webPlayer != null) {
            m_webPlayer!!.setLayoutParams(params)
            m_webPlayer!!.isClickable = true
            m_webPlayer!!.setOnWebViewEvent(m_ytEvent)
            m_webPlayer!!.setOnTouchListener(m_hPlayerTouchListener)
        }
        addView(m_webPlayer)
    }

    /**
     * Builds the overlay hidden, then binds its seek bar and buttons when m_layoutControl exists;
     * createView runs before that check.
     */
    private fun initControlView() {
        val params = FrameLayout.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        m_controlView = PlayerControlView(context)
        if (m_controlView != null) {
            m_controlView!!.createView(m_controlView!!.getContext())
            // Starts hidden; the first touch down on either child shows it.
            m_controlView!!.visibility = ViewGroup.INVISIBLE
            m_controlView!!.setLayoutParams(params)
            m_controlView!!.setClickable(true)
            m_controlView!!.setOnTouchListener(m_hPlayerTouchListener)
        }
        // Tints the seek bar track and thumb red, resets both time labels to "00:00", and sends
        // both buttons to m_hOnClickListener.
        if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
            (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) as SeekBar).setOnSeekBarChangeListener(
                m_hSeekBarChangeListener
            )
            (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) as SeekBar).progressDrawable.setColorFilter(
                Color.RED,
                PorterDuff.Mode.SRC_IN
            )
            (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) as SeekBar).thumb.setColorFilter(
                Color.RED,
                PorterDuff.Mode.SRC_IN
            )
            (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvCurPos) as TextView).text = "00:00"
            (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvDuration) as TextView).text = "00:00"
            if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlPlay) != null) {
                m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlPlay)
                    .setOnClickListener(m_hOnClickListener)
            }
            if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlMax) != null) {
                m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlMax)
                    .setOnClickListener(m_hOnClickListener)
            }
        }
        // Added after the web player, so it draws above it and gets touches first.
        addView(m_controlView)
    }

    //컨트롤뷰 보이기
    private fun setControlVisible(bVisible: Boolean) {
        // Showing the overlay also refreshes the fullscreen button image from m_bFullScreen: exit
        // image when fullscreen, enter image otherwise.
        if (bVisible) {
            if (m_controlView != null) {
                m_controlView!!.setVisibility(ViewGroup.VISIBLE)
            }
            if (m_bFullScreen) {
                // findViewById on this view searches the child tree, which includes the overlay.
                findViewById<View>(R.id.m_btnPlayControlMax).setBackgroundResource(R.drawable.cbar_fullscreen_exit)
            } else {
                findViewById<View>(R.id.m_btnPlayControlMax).setBackgroundResource(R.drawable.cbar_fullscreen_enter)
            }
        } else {
            m_controlView?.setVisibility(ViewGroup.INVISIBLE)
        }
        m_bShowControlView = bVisible
    }

    /**
     * nProgress is in the seek bar's units, which getTimeString reads as seconds; 75 gives
     * progress 75 and "01:15". The whole update is skipped during a drag so reports don't fight
     * the user's thumb.
     */
    internal fun updatePlayPosition(nProgress: Int) {
        if (!m_bDragSeekBar) {
            if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
                if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) != null) {
                    (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) as SeekBar).progress = nProgress
                }
            }
            val progressTime = getTimeString(nProgress)
            if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
                if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvCurPos) != null) {
                    (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvCurPos) as TextView).text =
                        progressTime
                }
            }
        }
    }

    /**
     * Run by m_hControlHideTimer. During a drag it does nothing, and the overlay stays until
     * onStopTrackingTouch rearms the timer.
     */
    internal fun startControlHideAnimation() {
        if (m_bDragSeekBar)
            return
        if (m_controlView != null) {
            m_controlView!!.startAnimation(m_aniControlHide)
        }
    }

    ///< 타이머 세팅.
    private fun scheduleControlHide() {
        // The message is removed before it is sent, so at most one hide is pending and each call
        // moves the deadline to 3000 ms after the latest call.
        m_nPlayerTouchUpTime = currentTime
        m_hControlHideTimer.removeMessages(0)
        m_hControlHideTimer.sendEmptyMessageDelayed(0, 3000)
    }

    ///< 타이머 재장전
    internal fun restartControlHideTimer() {
        // Touch up arms the timer itself, and a hidden overlay needs no timer, so both cases
        // return.
        if (m_bPlayerTouchDown)
            return
        if (m_bShowControlView) {
            scheduleControlHide()
        }
    }

    /**
     * Forwards to cueVideo only for a new URL; m_strPlayingUrl is updated even when there is no
     * player.
     */
    override fun cuePlay(strUrl: String) {
        if (strUrl == m_strPlayingUrl){
            return
        }

        if (m_webPlayer != null) {
            m_webPlayer!!.cueVideo(strUrl)
        }
        m_strPlayingUrl = strUrl
    }

    /**
     * Returns the duration and position cached on the web player object, or 0 after onDestroy.
     */
    override fun getDuration(): Int {
        if(m_webPlayer != null) {
            return m_webPlayer!!.m_nDuration
        }
        return 0
    }

    override fun getPosition(): Int {
        if(m_webPlayer != null) {
            return m_webPlayer!!.m_nPosition
        }
        return 0
    }

    /**
     * m_nState is written in this class only by onMsgPlayerStateChange.
     */
    override fun getState(): Int {
        return m_nState
    }

    /**
     * Order matters: the player is added before the overlay, and the animation listener is
     * attached only if the animation loaded.
     */
    override fun initView(context: Context) {
        m_context = context

        initWebPlayer() //WebPlayer 설정
        initControlView() //controlView //Player상단 컨트롤러
        m_aniControlHide = AnimationUtils.loadAnimation(context, R.anim.control_hide)
        if (m_aniControlHide != null) {
            m_aniControlHide!!.setAnimationListener(m_hAnimationListener)
        }
    }

    /**
     * Reports BUFFERING with -1 for duration and position at once, before any player event, and
     * replaces any earlier listener.
     */
    override fun initialize(strUrl: String, listener: OnTubeChangeStateListener) {
        if(m_webPlayer != null) {
            m_webPlayer!!.init(m_context, strUrl)
        }
        m_hTubeChangeStateListener = listener
        if(m_hTubeChangeStateListener != null){
            m_hTubeChangeStateListener!!.onStateChangeListener(PLAYERSTATE_BUFFERING, -1, -1, TUBE_PLAYER_WEB_VIEW, null)
        }
    }

    override fun isFullscreen(): Boolean {
        return m_bFullScreen
    }

    /**
     * Pauses, then stops, then drops the reference, so later calls through m_webPlayer do nothing.
     */
    override fun onDestroy() {
        if(m_webPlayer != null){
            m_webPlayer!!.pauseTube()
        }

        if(m_webPlayer != null){
            m_webPlayer!!.stopTube()
        }
        m_webPlayer = null
    }

    override fun onPause() {
        if(m_webPlayer != null){
            m_webPlayer!!.onPause()
        }

        if(m_webPlayer != null){
            m_webPlayer!!.pauseTube()
        }
    }

    /**
     * Resumes the web view and then starts playback whatever the state was before the pause.
     */
    override fun onResume() {
        if(m_webPlayer != null){
            m_webPlayer!!.onResume()
        }

        if(m_webPlayer != null){
            m_webPlayer!!.playTube()
        }
    }

    override fun playTube() {
        // Acts as a toggle: when m_nState is PLAYERSTATE_PLAYING the player is paused, otherwise it plays.
        if(m_nState == PLAYERSTATE_PLAYING){
            if(m_webPlayer != null){
                m_webPlayer!!.pauseTube()
            }
        }else{
            if(m_webPlayer != null){
                m_webPlayer!!.playTube()
            }
        }
    }

    /**
     * Pauses without checking m_nState, unlike the toggling playTube.
     */
    override fun puaseTube() {
        if(m_webPlayer != null){
            m_webPlayer!!.pauseTube()
        }
    }

    /**
     * nProgress is in the seek bar's units, the same units as onStopTrackingTouch sends.
     */
    override fun seekTo(nProgress: Int) {
        if(m_webPlayer != null){
            m_webPlayer!!.seekTube(nProgress)
        }
    }

    /**
     * Only swaps the button image and notifies the listener; any layout change is left to that
     * listener.
     */
    override fun setFullscreen(bFullscreen: Boolean) {
        m_bFullScreen = bFullscreen
        if (m_bFullScreen) {
            findViewById<View>(R.id.m_btnPlayControlMax).setBackgroundResource(R.drawable.cbar_fullscreen_exit)
        } else {
            findViewById<View>(R.id.m_btnPlayControlMax).setBackgroundResource(R.drawable.cbar_fullscreen_enter)
        }
        if(m_hOnFullScreenListener != null){
            m_hOnFullScreenListener!!.onFullscreenListener(m_bFullScreen)
        }
    }

    override fun setOnFullScreenListener(listener: OnFullScreenListener) {
        m_hOnFullScreenListener = listener
    }

    /**
     * Sets the overlay title text when the title view exists; otherwise nothing happens.
     */
    override fun setTitle(strTitle: String) {
        if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
            if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvPlayControlTitle) != null) {
                (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvPlayControlTitle) as TextView).text =
                    strTitle
            }
        }
    }

    override fun stopTube() {
        if(m_webPlayer != null){
            m_webPlayer!!.stopTube()
        }
    }

    override fun getPlayer(): BasePlayerView? {
        return this
    }

    override fun getPlayerType(): Int {
        return TUBE_PLAYER_WEB_VIEW
    }

    /**
     * 컨트롤뷰의 버튼 이벤트 핸들러
     */
    private val m_hOnClickListener: View.OnClickListener = object : View.OnClickListener {
        // v is dereferenced with !!, so the listener expects a non-null clicked view.
        override fun onClick(v: View?) {
            when (v!!.getId()) {
                R.id.m_btnPlayControlPlay -> {
                    // Clicks on the play button are ignored while m_nState is PLAYERSTATE_BUFFERING. Otherwise the
                    // hide timer is restarted before play or pause, so the controls stay visible.
                    if (m_nState == PLAYERSTATE_BUFFERING)
                        return
                    restartControlHideTimer()
                    // The click does the toggle itself from m_nState, calling puaseTube or
                    // playTube.
                    if (m_nState == PLAYERSTATE_PLAYING) {
                        puaseTube()
                    } else {
                        playTube()
                    }
                }
                R.id.m_btnPlayControlMax -> {
                    // Flips the fullscreen flag through setFullscreen, which also notifies
                    // m_hOnFullScreenListener, and then keeps the overlay up for another 3000 ms.
                    setFullscreen(!m_bFullScreen)
                    restartControlHideTimer()
                }
            }
        }
    }

    /**
     * Callbacks from the web player; each one updates the overlay or forwards a state to
     * m_hTubeChangeStateListener.
     */
    @SuppressLint("HandlerLeak")
    private val m_ytEvent: TubeWebPlayer.YtOnWebViewEvent = object : TubeWebPlayer.YtOnWebViewEvent() {

        // A duration report sets the seek bar max and the duration label even when no PLAYING
        // state has arrived yet.
        override fun onMsgDuration(nDuration: Int) {
            updatePlayDuration(nDuration)
        }

        // Errors are passed on as PLAYERSTATE_ERROR with -1 for duration and position and the
        // player's message.
        override fun onMsgPlayerError(msg: String?) {
            if(m_hTubeChangeStateListener != null){
                m_hTubeChangeStateListener!!.onStateChangeListener(PLAYERSTATE_ERROR, -1, -1, TUBE_PLAYER_WEB_VIEW, msg)
            }
        }

        // Player readiness is reported as PLAYERSTATE_CUED.
        override fun onMsgPlayerReady() {
            if(m_hTubeChangeStateListener != null){
                m_hTubeChangeStateListener!!.onStateChangeListener(PLAYERSTATE_CUED, -1, -1, TUBE_PLAYER_WEB_VIEW, null)
            }
        }

        override fun onMsgPlayerStateChange(nState: Int, nDuration: Int, nPosition: Int) {
            // Stored first, so clicks and playTube that follow see the new state.
            m_nState = nState
            val btnStyle: Int = getNewPlayButtonStyle(nState)

            // Duration and position are refreshed from state reports only when the state is PLAYERSTATE_PLAYING.
            // Other states leave the seek bar and time labels as they were.
            if(nState == PLAYERSTATE_PLAYING) {
                updatePlayDuration(nDuration)
                updatePlayPosition(nPosition)
            }

            // The image is only swapped when the style changes; for example the first PLAYING
            // report moves from the initial PLAY_BUTTON_PLAY to PLAY_BUTTON_PAUSE, and a later
            // BUFFERING keeps it.
            if (btnStyle != m_nPlayButton) {
                if (btnStyle == PLAY_BUTTON_PLAY) {
                    // The image is set both through this view's findViewById and through the
                    // overlay layout's lookup of the same id.
                    findViewById<View>(R.id.m_btnPlayControlPlay)
                            .setBackgroundResource(R.drawable.cbar_play)
                    if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
                        if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlPlay) != null) {
                            m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlPlay)
                                    .setBackgroundResource(R.drawable.cbar_play)
                        }
                    }
                } else {
                    findViewById<View>(R.id.m_btnPlayControlPlay)
                            .setBackgroundResource(R.drawable.cbar_pause)
                    if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
                        if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlPlay) != null) {
                            m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_btnPlayControlPlay)
                                    .setBackgroundResource(R.drawable.cbar_pause)
                        }
                    }
                }
                m_nPlayButton = btnStyle
            }


            if(m_hTubeChangeStateListener != null){
                // The fourth argument is always TUBE_PLAYER_WEB_VIEW, the same value getPlayerType returns. This
                // holds for every onStateChangeListener call in this class.
                m_hTubeChangeStateListener!!.onStateChangeListener(nState, nDuration, nPosition, TUBE_PLAYER_WEB_VIEW, null)
            }
        }

        // Position reports go through updatePlayPosition, so they are dropped while the seek bar
        // is dragged.
        override fun onMsgPosition(nTime: Int) {
            updatePlayPosition(nTime)
        }
    }

    private val m_hSeekBarChangeListener: SeekBar.OnSeekBarChangeListener =
            object : SeekBar.OnSeekBarChangeListener {
                /**
                 * Notification that the progress level has changed.
                 * Clients can use the fromUser parameter to distinguish user-initiated changes from those that occurred programmatically.
                 *
                 * @param seekBar  The SeekBar whose progress has changed
                 * @param progress The current progress level. This will be in the range 0..max where max was set by setMax(int). (The default value for max is 100.)
                 * @param fromUser True if the progress change was initiated by the user.
                 */
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The current-time label follows the thumb in every case, including during a
                    // drag, when updatePlayPosition is blocked.
                    val s = getTimeString(progress)
                    if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
                        if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvCurPos) != null) {
                            (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvCurPos) as TextView).text =
                                s
                        }
                    }
                    if (fromUser) {
                        if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
                            if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) != null) {
                                (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) as SeekBar).progress =
                                    progress
                            }
                        }
                    }
                }

                /**
                 * Notification that the user has started a touch gesture. Clients may want to use this to disable advancing the seekbar.
                 * @param seekBar The SeekBar in which the touch gesture began
                 */
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Freezes incoming position updates and blocks the hide animation until
                    // release.
                    m_bDragSeekBar = true
                    restartControlHideTimer()
                }

                /**
                 * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable advancing the seekbar.
                 * @param seekBar The SeekBar in which the touch gesture began
                 */
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The flag is cleared first so position reports resume, then one seek is sent
                    // with the final thumb value, and the hide timer is rearmed.
                    m_bDragSeekBar = false
                    val progress = seekBar.progress
                    if (m_webPlayer != null) {
                        m_webPlayer!!.seekTube(progress)
                    }
                    restartControlHideTimer()
                }
            }

    /**
     * Wall-clock milliseconds, stored as the touch-up time when the hide timer is armed.
     */
    private val currentTime: Long
        private get() = System.currentTimeMillis()

    /**
     * 플레어의 Duration을 갱신한다. UI 작업
     * @param nProgress
     */
    private fun updatePlayDuration(nProgress: Int) {
        // Setting the seek bar max to the duration puts progress and player position in the same
        // units; a duration of 3725 gives max 3725 and the label "1:02:05".
        if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
            if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) != null) {
                (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_sbPos) as SeekBar).max =
                    nProgress
            }
        }
        val progressTime = getTimeString(nProgress)
        if (m_controlView != null && m_controlView!!.m_layoutControl != null) {
            if (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvDuration) != null) {
                (m_controlView!!.m_layoutControl!!.findViewById<View>(R.id.m_tvDuration) as TextView).text =
                    progressTime
            }
        }
    }

    ///< 플레이어의 Touch Event.
    private val m_hPlayerTouchListener: OnTouchListener = object : OnTouchListener {
        // Both children share this listener, and the isInstance check limits it to them. Only DOWN
        // and UP are acted on, and returning false lets the child handle the touch as usual.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if ((TubeWebPlayer::class.java.isInstance(v)) || (PlayerControlView::class.java.isInstance(v))) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onVideoTouch(true)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    onVideoTouch(false)
                }
            }
            return false
        }
    }

    /**
     * 비디오 Touch에 대한 처리
     * @param bTouchDown
     */
    private fun onVideoTouch(bTouchDown: Boolean) {
        // Touch down shows the overlay, cancels any running hide animation and drops the pending
        // hide message; touch up arms a new 3000 ms hide.
        if (bTouchDown) {
            m_bPlayerTouchDown = true
            m_nPlayerTouchUpTime = 0
            setControlVisible(true)
            cancelControlHideAnimation()
            m_hControlHideTimer.removeMessages(0)
        } else if (m_bPlayerTouchDown == false) {
            /// 이미 종료되어 있다.
            return
        } else {
            m_bPlayerTouchDown = false
            scheduleControlHide()
        }
    }

    /**
     * Cancels only when m_bStartAnimation is true, and then clears the flag.
     */
    private fun cancelControlHideAnimation() {
        if (m_bStartAnimation) {
            if (m_aniControlHide != null) {
                m_aniControlHide!!.cancel()
            }
            m_bStartAnimation = false
        }
    }

    /**
     * Called with true from onAnimationEnd, which makes the overlay INVISIBLE and sets
     * m_bShowControlView to false.
     */
    private fun doControlHideCompleted(bControlView: Boolean) {
        if (bControlView) {
            setControlVisible(false)
        }
        m_bStartAnimation = false
    }

    ///< 애니메이션 리스너
    private val m_hAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            doControlHideCompleted(true)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    ///< 일정시간 마다 이 이벤트를 받아서 Video 위에 있는 컨트롤 뷰를 숨긴다.
    private val m_hControlHideTimer: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            startControlHideAnimation()
        }
    }

    /**
     * Reads nProgress as seconds: 3725 gives h=1, 125 left, m=2, s=5, so "1:02:05"; 75 gives h=0,
     * so "01:15" without the hour part.
     */
    private fun getTimeString(nProgress: Int): String {
        val h = nProgress / 3600
        val nSeconds = nProgress - h * 3600
        val m = nSeconds / 60
        val s = nSeconds - m * 60

        val progressTime: String
        if (h > 0) {
            progressTime = String.format("%d:%02d:%02d", h, m, s)
        } else {
            progressTime = String.format("%02d:%02d", m, s)
        }

        return progressTime
    }

    /**
     * Returns PLAY_BUTTON_PAUSE for PLAYING, ENDED and BUFFERING, and PLAY_BUTTON_PLAY for any other
     * state. In onMsgPlayerStateChange, PLAY_BUTTON_PLAY selects the cbar_play image and
     * PLAY_BUTTON_PAUSE selects cbar_pause.
     */
    private fun getNewPlayButtonStyle(nState: Int): Int {
        if (nState == PLAYERSTATE_PLAYING || nState == PLAYERSTATE_ENDED || nState == PLAYERSTATE_BUFFERING) {
            return PLAY_BUTTON_PAUSE
        } else {
            return PLAY_BUTTON_PLAY
        }
    }
}
