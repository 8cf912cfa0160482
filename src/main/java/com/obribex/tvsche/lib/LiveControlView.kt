/*
 * Provides a playback control overlay that shows loading, play or pause icons and fades itself out
 * on a timer. createView must run first: it inflates the layout into this view, binds the lateinit
 * buttons, adds the view to the container and starts it hidden. A touch shows the controls and
 * schedules a message on ControlHideTimer. That message starts the fade animation, and the
 * animation's end listener sets the view GONE.
 */
package com.obribex.tvsche.lib

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.obribex.tvsche.R
import java.lang.ref.WeakReference

class LiveControlView : LinearLayout {

    /**
     * Reaches the view through a WeakReference, so a message that arrives after the view is
     * collected does nothing.
     */
    class ControlHideTimer(view: LiveControlView) : Handler(){
        private val weakView by lazy {
            WeakReference<LiveControlView>(view)
        }

        override fun handleMessage(msg: Message) {
            val controlView = weakView.get()
            val ani = controlView?.controlHideAni
            if(controlView != null && ani != null)
                controlView.startAnimation(ani)
        }

        /**
         * Removing the pending message makes each call restart the countdown rather than queue a
         * second hide; startTimer(3) posts after 3 × 1000 = 3000 ms, while startTimer(0) posts at
         * once.
         */
        fun startTimer(second: Long){
            removeMessages(0)
            sendEmptyMessageDelayed(0,second*1000)
        }
    }
    companion object {
        const val DEFAULT_HIDE_TIME = 3
        const val QUICK_HIDE_TIME = 0.5
    }
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    private lateinit var vRoot: View
    //全螢幕按鈕
    private lateinit var btnFullScreen: ConstraintLayout
    //播放暫停按鈕
    private lateinit var ivPlay: ImageView
    private lateinit var btnPlay: ConstraintLayout
    //全螢幕中央播放暫停按鈕
    private lateinit var ivPlayFull: ImageView
    private lateinit var btnPlayFull: ConstraintLayout
    private var controlVisible = false

    //xml的root view重複addview到container
    fun createView(context: Context, container: ViewGroup) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, inflate returns this view itself, so vRoot and the
        // lookups below refer to this view.
        vRoot = inflater.inflate(R.layout.live_tv_control_box,this,true)
        val fullScreenIcon: ImageView = vRoot.findViewById(R.id.iv_fullScreen)
        btnFullScreen = vRoot.findViewById(R.id.cl_fullScreen)
        ivPlay = vRoot.findViewById(R.id.iv_play)
        btnPlay = vRoot.findViewById(R.id.cl_play)
        ivPlayFull = vRoot.findViewById(R.id.iv_play_full)
        btnPlayFull = vRoot.findViewById(R.id.cl_play_full)
        // The view is hidden only when the fade ends, so the animation plays out first.
        controlHideAni.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationEnd(animation: Animation?) {
                hideControlView()
            }

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}


        })
        container.addView(vRoot)
        hideControlView()
    }

    fun hideControlView() {
        controlVisible = false
        visibility = View.GONE
    }

    private fun showControlView(){
        controlVisible = true
        visibility = View.VISIBLE
    }

    /**
     * A touch while the controls are visible fades them out at once; a touch while they are hidden
     * shows them and schedules the fade after DEFAULT_HIDE_TIME seconds.
     */
    fun onControlViewTouch() {
        if (controlVisible) {
            controlHideTimer.startTimer(0)
        }else{
            showControlView()
            controlHideTimer.startTimer(DEFAULT_HIDE_TIME.toLong())
        }
    }

    fun setFullScreenOnclickListener(clickListener: OnClickListener){
        btnFullScreen.setOnClickListener(clickListener)
    }

    /**
     * Only one play button is visible at a time: the centre one in full size, the bar one
     * otherwise.
     */
    fun setFullSize(isFullSize: Boolean){
        if(isFullSize){
            btnPlay.visibility = View.GONE
            btnPlayFull.visibility = View.VISIBLE
        }else if(!isFullSize){
            btnPlay.visibility = View.VISIBLE
            btnPlayFull.visibility = View.GONE
        }
    }



    fun setLoading(){
        //清除原有動畫
        ivPlay.clearAnimation()
        //換圖
        ivPlay.setBackgroundResource(R.drawable.ic_loading)
        //換動畫
        ivPlay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wait_play))

        ivPlayFull.clearAnimation()
        ivPlayFull.setBackgroundResource(R.drawable.ic_loading)
        ivPlayFull.startAnimation(AnimationUtils.loadAnimation(context,R.anim.wait_play))
    }

    /**
     * Clearing the animation here stops the loading spin started by setLoading before the pause
     * icon is set.
     */
    fun setPause(){
        ivPlay.clearAnimation()
        ivPlay.setBackgroundResource(R.drawable.ic_pause)
        ivPlayFull.clearAnimation()
        ivPlayFull.setBackgroundResource(R.drawable.ic_pause)
    }

    fun setPlay(){
        ivPlay.clearAnimation()
        ivPlay.setBackgroundResource(R.drawable.ic_play)
        ivPlayFull.clearAnimation()
        ivPlayFull.setBackgroundResource(R.drawable.ic_play)
    }

    /**
     * The same listener serves both buttons, so clicks are handled alike in either size.
     */
    fun setPlayOnclickListener(clickListener: OnClickListener){
        btnPlay.setOnClickListener(clickListener)
        btnPlayFull.setOnClickListener(clickListener)
    }
    /**
     * Loaded on first use in createView, where its end listener is attached; the timer's handler
     * later starts this same instance.
     */
    private val controlHideAni by lazy {
        AnimationUtils.loadAnimation(context, R.anim.control_hide)
    }
    private val controlHideTimer by lazy {
        ControlHideTimer(this)
    }
}
