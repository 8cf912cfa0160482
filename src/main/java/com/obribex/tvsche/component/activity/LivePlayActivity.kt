/*
 * Plays a live channel from a list that is handed over through the application object, and shows
 * that list as a two-column grid. When the chosen entry is a group, it also shows a horizontal
 * strip of the group's sub-links. The current selection is held in selectedLinkIndex,
 * selectedGroupIndex and groupMode. Every play, resume, toggle and hit report reads the current
 * link from groupLinks when groupMode is true, and from links otherwise. PlayerManager reports its
 * state back through stateChange, which updates the icons and the control view and starts or
 * cancels the delayed play-hit report. Views must be bound before the lists load, and playback
 * first starts in onResume.
 */
package com.obribex.tvsche.component.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obribex.tvsche.R
import com.obribex.tvsche.adapter.ItemClickListener
import com.obribex.tvsche.adapter.ItemDecoration
import com.obribex.tvsche.adapter.LiveAdapter
import com.obribex.tvsche.adapter.LiveGroupAdapter
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.dao.DaoLink
import com.obribex.tvsche.dialog.BaseBottomDialog
import com.obribex.tvsche.dialog.OnBottomDialogListener
import com.obribex.tvsche.dialog.SelectDialog
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.global.MyApp
import com.obribex.tvsche.lib.LiveControlView
import com.obribex.tvsche.lib.PlayerManager
import com.obribex.tvsche.listener.PlayStateListener
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo
import com.obribex.tvsche.preference.AdPreference
import com.google.android.youtube.player.YouTubeBaseActivity
import com.lorratix.adfactory.AdFactory
import com.lorratix.adfactory.Ads
import com.lorratix.adfactory.listener.NativeAdsListener

class LivePlayActivity : YouTubeBaseActivity(),
    PlayStateListener {

    /**
     * Lazy, so hitSendMessage (initialised further down during construction) is already set when
     * stateChange first reads this. It sends one play hit a minute after playback reaches
     * STATE_PLAY.
     */
    private val playHitSendHandler: PlayHitSendHandler by lazy {
        PlayHitSendHandler(hitSendMessage)
    }

    private var player: PlayerManager? = null
    private var nativeAds: Ads? = null

    /**
     * selectedLinkIndex indexes links, while selectedGroupIndex indexes groupLinks and is only
     * read for playback while groupMode is true.
     */
    private var selectedGroupIndex = 0
    private var selectedLinkIndex = 0

    private var fullScreen = false
    /**
     * Set by onPause so that the next onResume resumes the current link through pauseAndPlay
     * instead of starting it fresh.
     */
    private var paused = false
    /**
     * True while the playing link comes from groupLinks. Cleared when a plain entry is tapped, and
     * set when a group choice is confirmed or a group entry is loaded from the intent.
     */
    private var groupMode = false

    private var selectDialog: SelectDialog? = null

    /**
     * groupLinks holds the sub-links of the selected group entry. links holds the full channel
     * list taken from the application in loadIntentData.
     */
    private val groupLinks: LinkArray = LinkArray()
    private val links: LinkArray = LinkArray()

    private var title = ""
    /**
     * Mirrors the last state passed to stateChange. It starts at STATE_STOP, so the first onResume
     * after onCreate starts playback.
     */
    private var playState = PlayerManager.STATE_STOP

    private val controlView: LiveControlView by lazy {
        LiveControlView(this)
    }

    private val groupLayoutManager by lazy {
        LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
    }

    private lateinit var titleBar: ConstraintLayout
    private lateinit var titleText: TextView
    private lateinit var liveList: RecyclerView
    private lateinit var backButton: ConstraintLayout
    private lateinit var fullScreenButton: ConstraintLayout
    private lateinit var controlContainer: FrameLayout
    private lateinit var playContainer: FrameLayout
    private lateinit var playButton: ConstraintLayout
    private lateinit var playIcon: ImageView
    private lateinit var groupLayout : ConstraintLayout
    private lateinit var groupList: RecyclerView
    private lateinit var nativeAdContainer : LinearLayout

    private val groupAdapter : LiveGroupAdapter by lazy {
        LiveGroupAdapter(groupLinks, groupClickListener)
    }
    private val liveAdapter : LiveAdapter by lazy{
        LiveAdapter(Int.MAX_VALUE, links, tvClickListener)
    }

    /**
     * Handles taps in the group strip. Tapping the already selected sub-link does nothing.
     * Otherwise only the tapped item is marked selected, the player is stopped and the new link is
     * played. Web links hide the control view and the play button, because they have no player
     * controls.
     */
    private val groupClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            if (selectedGroupIndex == position) {
                return
            }
            selectedGroupIndex = position

            for (idx in 0 until groupLinks.size) {
                groupLinks[idx].bSelected = idx == position
            }

            groupAdapter.notifyDataSetChanged()
            groupList.smoothScrollToPosition(selectedGroupIndex)
            
            val vo: LinkVo = groupLinks[selectedGroupIndex]
            player?.stop()
            play(vo.nPlayType, vo.strLink)

            if (vo.nPlayType == Const.PLAYTYPE_TV_WEB) {
                controlView.hideControlView()
                playButton.visibility = View.GONE

            } else {
                playButton.visibility = View.VISIBLE

            }
        }
    }

    /**
     * Calls performClick on ACTION_UP but returns false, so the touch is not consumed and the view
     * still handles it.
     */
    private val webTouchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_UP -> view.performClick()
        }
        return@OnTouchListener false
    }

    /**
     * Same as webTouchListener, but each finished tap also toggles the control overlay for
     * player-based links.
     */
    private val playerTouchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                controlView.onControlViewTouch()
                view.performClick()
            }
        }
        return@OnTouchListener false
    }

    /**
     * Handles taps in the channel grid. A tap on the current position is ignored, even for a group
     * entry. A group entry only opens the choice dialog, and selection, groupLinks and playback
     * stay unchanged until a sub-link is confirmed. A plain entry leaves group mode, updates the
     * selection and lists, and restarts playback with that link.
     */
    private val tvClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            if (selectedLinkIndex == position) {
                return
            }

            val vo = links[position]
            if (vo.isGroup()) {
                // The group's links go into a separate array. groupLinks is only replaced, and
                // group mode only entered, once a choice is made in the dialog.
                var link = LinkArray()
                // The fresh array and the entry's nRefGrp go to DaoLink.getGroupLink, and the same
                // array is then shown in the dialog.
                DaoLink.getGroupLink(this@LivePlayActivity, link, links[position].nRefGrp)
                showSelectDialog(link, position, vo.strTitle)

            } else {
                selectedLinkIndex = position
                groupMode = false
                setSelected()
                val vo = links[selectedLinkIndex]
                player?.stop()
                play(vo.nPlayType, vo.strLink)

                if (vo.nPlayType == Const.PLAYTYPE_TV_WEB) {
                    controlView.hideControlView()
                    playButton.visibility = View.GONE

                } else {
                    playButton.visibility = View.VISIBLE
                }

                liveAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setGroupVisible(isVisible: Boolean) {
        if (isVisible) {
            groupLayout.visibility = View.VISIBLE
        } else {
            groupLayout.visibility = View.GONE
        }
    }

    /**
     * Runs when the handler's delayed message fires. Only what == 0 is handled. The link id is
     * read at fire time from whichever list groupMode currently points to.
     */
    private val hitSendMessage = object : PlayHitSendMessage {
        override fun playHitSendHandleMessage(msg: Message) {
            if (msg.what == 0) {
                if (groupMode) {
                    ComEtc.sendLiveHit(
                        this@LivePlayActivity,
                        Const.HITTYPE_PLAY,
                        groupLinks.get(selectedGroupIndex).nAppLinkId
                    )
                } else {
                    ComEtc.sendLiveHit(
                        this@LivePlayActivity,
                        Const.HITTYPE_PLAY,
                        links.get(selectedLinkIndex).nAppLinkId
                    )
                }
            }
        }
    }

    /**
     * The ad container is made visible only after a native ad loads. A failed load leaves the
     * container as it was.
     */
    private val nativeAdsListener = object : NativeAdsListener{
        override fun onNativeLoaded() {
            nativeAdContainer.visibility = View.VISIBLE
        }

        override fun onNativeFailToLoad(errorMessage: String) {

        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_live)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val screenWidthDp = getScreenWidth()

        // bindViews must come first, because every later step reads the lateinit views.
        // loadIntentData must precede initControlView, which reads the loaded list at the selected
        // index.
        bindViews()
        initAds()
        loadIntentData()
        initControlView()
        setFullScreen(false)
        setupClicks()
        setupLiveList()
        setupGroupList()
        // The player is created last. Earlier play or stop calls go through player?. and do
        // nothing, and the first real playback happens in onResume.
        player = PlayerManager(this, this, playContainer, webTouchListener, playerTouchListener)

        liveList.smoothScrollToPosition(selectedLinkIndex)
    }

    override fun onDestroy() {
        super.onDestroy()

        nativeAds?.let {
            it.onDestroy()
        }

        // Nulling the player turns any later player?. call, such as a late stateChange path or
        // click, into a no-op.
        player?.destroy()
        player = null
    }

    override fun onPause() {
        super.onPause()
        nativeAds?.let {
            it.onPause()
        }

        // Stopping on pause and flagging it lets onResume choose pauseAndPlay over a fresh start.
        paused = true
        player?.stop()
    }

    override fun onResume() {
        super.onResume()

        nativeAds?.let {
            it.onResume()
        }

        // Coming back from onPause resumes the current link via its URL and skips the fresh-start
        // branch below.
        if (paused) {
            paused = false
            if (groupMode) {
                player?.pauseAndPlay(groupLinks[selectedGroupIndex].strLink)
            } else {
                player?.pauseAndPlay(links[selectedLinkIndex].strLink)
            }

            return
        }

        // Only a stopped player is started here. ERROR and BUFFERING states are left as they are.
        if (playState == PlayerManager.STATE_STOP) {
            if (groupMode) {
                play(groupLinks[selectedGroupIndex].nPlayType, groupLinks[selectedGroupIndex].strLink)
            } else {
                play(links[selectedLinkIndex].nPlayType, links[selectedLinkIndex].strLink)
            }
        }
    }

    /**
     * Without a network connection this returns without touching the player. PLAYTYPE_YOUTUBE is
     * passed on as PLAYTYPE_TV_YOUTUBE, and every other type is passed unchanged.
     */
    fun play(playType: Int, url: String) {
        if (!ComEtc.checkNetWork(this)) {
            return
        }

        if (playType == Const.PLAYTYPE_YOUTUBE) {
            player?.play(Const.PLAYTYPE_TV_YOUTUBE, url)
        } else {
            player?.play(playType, url)
        }
    }

    /**
     * Marks only selectedLinkIndex as selected in links, syncs the group strip, and scrolls both
     * lists to their selections. In group mode it reads groupLinks[0], so groupLinks must not be
     * empty then.
     */
    fun setSelected() {
        for (i in 0 until links.size) {
            val vo = links[i]
            vo.bSelected = i == selectedLinkIndex
        }

        liveAdapter.notifyDataSetChanged()

        if (groupMode) {
            // Sub-links without a title are named after the parent channel. For a parent titled
            // "News" with three sub-links, they become "News - 채널1", "News - 채널2" and "News -
            // 채널3". Only the first title is checked to decide this for all of them.
            if (groupLinks[0].strTitle.isNullOrBlank() || groupLinks[0].strTitle.isNullOrEmpty()) {
                for (i in 0 until groupLinks.size) {
                    groupLinks[i].strTitle = links[selectedLinkIndex].strTitle + " - 채널" + (i + 1)
                }
            }

            for (i in 0 until groupLinks.size) {
                groupLinks[i].bSelected = i == selectedGroupIndex
            }
        }

        setGroupVisible(groupMode)

        groupAdapter.notifyDataSetChanged()
        groupList.smoothScrollToPosition(selectedGroupIndex)

        liveList.smoothScrollToPosition(selectedLinkIndex)


    }

    /**
     * Keeps playState, the icons, the control view and the hit timer in line with what
     * PlayerManager reports. ERROR only records the state, so the next play-button press restarts
     * the link in togglePlayPause.
     */
    override fun stateChange(state: Int) {
        when (state) {
            PlayerManager.STATE_ERROR -> {
                playState = PlayerManager.STATE_ERROR
            }

            PlayerManager.STATE_STOP -> {
                playState = PlayerManager.STATE_STOP
                controlView.setPlay()

                showPlayIcon()

                playHitSendHandler.stop()
            }

            PlayerManager.STATE_PLAY -> {
                playState = PlayerManager.STATE_PLAY
                controlView.setPause()

                showPauseIcon()

                // hitStart first drops any pending message, so each new STATE_PLAY restarts the
                // one-minute wait. A STATE_STOP before it fires cancels the hit.
                playHitSendHandler.hitStart()
            }

            PlayerManager.STATE_BUFFERING -> {
                playState = PlayerManager.STATE_BUFFERING
                showLoading()

                controlView.setLoading()
                controlView.onControlViewTouch()
            }

            // Both YouTube events just flip the current mode. The event type itself is not used to
            // choose the new mode.
            PlayerManager.YOUTUBE_FULLSCREEN_ON, PlayerManager.YOUTUBE_FULLSCREEN_OFF -> {
                setFullScreen(!fullScreen)
            }
        }
    }



    /**
     * On a result, the dialog's array replaces groupLinks, nParam becomes the sub-link index and
     * position the channel index. nRes is not read. setSelected runs before play so that both
     * lists already show the new choice.
     */
    private fun showSelectDialog(linkArray: LinkArray, position: Int, dlgTitle: String) {
        selectDialog = SelectDialog(this@LivePlayActivity, linkArray, dlgTitle)
        selectDialog?.setOnDialogResult(object : OnBottomDialogListener {
            override fun onBottomResult(dlg: BaseBottomDialog, nRes: Int, nParam: Int) {
                closeSelectDlg()

                groupLinks.apply {
                    clear()
                    addAll(linkArray)
                }

                groupMode = true
                selectedGroupIndex = nParam
                selectedLinkIndex = position
                setSelected()

                player?.stop()
                play(groupLinks[selectedGroupIndex].nPlayType, groupLinks[selectedGroupIndex].strLink)

                if (groupLinks[selectedGroupIndex].nPlayType == Const.PLAYTYPE_TV_WEB) {
                    controlView.hideControlView()
                    playButton.visibility = View.GONE
                } else {
                    playButton.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Full mode hides the title bar, sets the window fullscreen flag, forces landscape and
     * stretches the control container. Otherwise the container height is 11/20 of the shorter
     * display side. For example, 1080x1920 gives 1080*11/20 = 594 px, and the result is the same
     * whether the display currently reports portrait or landscape sizes.
     */
    private fun setFullScreen(isFull: Boolean) {
        if (isFull) {
            titleBar.visibility = View.GONE
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            val containerParams = controlContainer.layoutParams
            containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            titleBar.visibility = View.VISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenHeight = displayMetrics.heightPixels.coerceAtMost(displayMetrics.widthPixels)
            val tvHeight = (screenHeight * 11) / 20

            val containerParams = controlContainer.layoutParams
            containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            containerParams.height = tvHeight
        }

        fullScreen = isFull
        controlView.setFullSize(fullScreen)
    }

    /**
     * In full screen, back only leaves full screen. Otherwise the activity finishes with the
     * closing popup animation.
     */
    private fun handleBack() {
        if (fullScreen) {
            setFullScreen(!fullScreen)

        } else {
            finish()
            ComEtc.closePopupAnimation(this)
        }
    }

    /**
     * Rebuilds links from the list stored in the application, which openTvActivity sets, and reads
     * the positions and title from the intent. The title extra is forced non-null, so a missing
     * EXTRA_PLAY_TITLE throws. openTvActivity always puts it.
     */
    private fun loadIntentData() {
        links.clear()
        groupLinks.clear()

        (application as MyApp).apply {
            getPlayLink(links)
        }

        val intent = getIntent()
        if (intent != null) {
            selectedLinkIndex = intent.getIntExtra(EXTRA_PLAY_POSITION, 0)
            title = intent.getStringExtra(EXTRA_PLAY_TITLE)!!
            selectedGroupIndex = intent.getIntExtra(EXTRA_PLAY_GROUP_POSITION, 0)
        }

        titleText.text = title

        loadGroup()
        setSelected()
    }

    /**
     * A group entry at the selected position fills groupLinks through DaoLink and enters group
     * mode. Any other entry empties groupLinks. The group index from the intent is kept as given.
     */
    private fun loadGroup(){
        if (links[selectedLinkIndex].isGroup()) {
            groupMode = true
            DaoLink.getGroupLink(this, groupLinks, links.get(selectedLinkIndex).nRefGrp)
            groupAdapter.notifyDataSetChanged()
        } else {
            groupMode = false
            groupLinks.clear()
            groupAdapter.notifyDataSetChanged()
        }

        setGroupVisible(groupMode)
    }

    private fun setupGroupList(){
        groupList.apply {
            overScrollMode = View.OVER_SCROLL_ALWAYS
            layoutManager = groupLayoutManager
            adapter = groupAdapter
        }
    }

    /**
     * GRID_SPAN columns, with SPAN_MARGIN passed to ItemDecoration for the spacing.
     */
    private fun setupLiveList() {
        liveList.apply {
            overScrollMode = View.OVER_SCROLL_NEVER
            layoutManager = GridLayoutManager(this@LivePlayActivity, GRID_SPAN)
            adapter = liveAdapter

            addItemDecoration(
                ItemDecoration(
                    GRID_SPAN,
                    SPAN_MARGIN,
                    arrayListOf(Int.MAX_VALUE),
                    true
                )
            )
        }
    }

    /**
     * Clears any running animation before starting wait_play, so repeated buffering events don't
     * stack animations. showPauseIcon and showPlayIcon clear it again.
     */
    private fun showLoading() {
        playIcon.apply {
            clearAnimation()
            setBackgroundResource(R.drawable.ic_loading)
            startAnimation(AnimationUtils.loadAnimation(this@LivePlayActivity, R.anim.wait_play))
        }
    }

    private fun setupClicks(){
        backButton.setOnClickListener {
            handleBack()
        }

        fullScreenButton.setOnClickListener {
            setFullScreen(!fullScreen)
        }

        playButton.setOnClickListener {
            togglePlayPause()
        }

    }

    private fun showPauseIcon(){
        playIcon.apply {
            clearAnimation()
            setBackgroundResource(R.drawable.ic_pause)
        }
    }

    private fun showPlayIcon(){
        playIcon.apply {
            clearAnimation()
            setBackgroundResource(R.drawable.ic_play)
        }
    }

    /**
     * After an error the current link is stopped and played from scratch. In STOP or PLAY, the
     * current URL goes to PlayerManager.pauseAndPlay, which decides the switch. BUFFERING does
     * nothing.
     */
    private fun togglePlayPause() {
        when (playState) {
            PlayerManager.STATE_ERROR -> {
                if (groupMode) {
                    player?.stop()
                    play(groupLinks[selectedGroupIndex].nPlayType, groupLinks[selectedGroupIndex].strLink)

                } else {
                    player?.stop()
                    play(links[selectedLinkIndex].nPlayType, links[selectedLinkIndex].strLink)
                }
            }

            PlayerManager.STATE_STOP,
            PlayerManager.STATE_PLAY -> {
                if (groupMode) {
                    player?.pauseAndPlay(groupLinks[selectedGroupIndex].strLink)
                } else {
                    player?.pauseAndPlay(links[selectedLinkIndex].strLink)
                }
            }
        }
    }

    /**
     * Builds the control overlay inside controlContainer and routes its play and full-screen
     * buttons to the same handlers as the activity's own buttons. Web links start with both the
     * overlay and the play button hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initControlView(){
        controlView.createView(this@LivePlayActivity, controlContainer)
        controlView.setPlayOnclickListener(View.OnClickListener {
            togglePlayPause()
        })

        controlView.setFullScreenOnclickListener(View.OnClickListener {
            setFullScreen(!fullScreen)
        })

        controlContainer.setOnTouchListener(controlTouchListener)

        if (groupMode) {
            if (groupLinks[selectedGroupIndex].nPlayType == Const.PLAYTYPE_TV_WEB) {
                playButton.visibility = View.GONE
                controlView.setVisibility(View.GONE)
            } else {
                playButton.visibility = View.VISIBLE
                controlView.setVisibility(View.VISIBLE)
            }
        } else {
            if (links[selectedLinkIndex].nPlayType == Const.PLAYTYPE_TV_WEB) {
                playButton.visibility = View.GONE
                controlView.setVisibility(View.GONE)
            } else {
                playButton.visibility = View.VISIBLE
                controlView.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Taps on the container toggle the overlay only when the current link is not a web link.
     * Returning false leaves the touch unconsumed.
     */
    private val controlTouchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                if (groupMode && groupLinks[selectedGroupIndex].nPlayType != Const.PLAYTYPE_TV_WEB
                    || !groupMode && links[selectedLinkIndex].nPlayType != Const.PLAYTYPE_TV_WEB) {
                    controlView.onControlViewTouch()
                    view.performClick()
                }
            }
        }
        return@OnTouchListener false
    }

    /**
     * Reads the ad type, the app id and an extra native id from AdPreference. With ADTYPE_NOAD, or
     * when getAds returns null, nativeAds stays null, and every lifecycle forward is then skipped.
     */
    private fun initAds(){
        val nID = AdPreference.readNewAdsType(this@LivePlayActivity)
        val strID = AdPreference.readNewAdsAppId(this@LivePlayActivity)
        val etcId : String = AdPreference.readNewAdsEtcNative(this@LivePlayActivity)

        if (nID != AdFactory.ADTYPE_NOAD){
            nativeAds = AdFactory.getAds(nID, this, strID)?.apply {
                setNativeLayout(R.layout.ad_native_admob_play, R.layout.ad_native_cauly_play, R.layout.ad_native_facebook_play, R.layout.ad_native_appnext_play)
                loadNative(nativeAdContainer, etcId, nativeAdsListener);
            }
        }
    }

    private fun bindViews(){
        titleBar = findViewById(R.id.title_bar)
        titleText = findViewById(R.id.tv_title)

        val playListContainer = findViewById<LinearLayout>(R.id.ll_list_container)
        liveList = findViewById(R.id.rv_live)

        backButton = findViewById(R.id.cl_back)
        fullScreenButton = findViewById(R.id.cl_fullScreen)
        controlContainer = findViewById(R.id.fl_control_container)
        playContainer = findViewById(R.id.fl_play_container)
        playButton = findViewById(R.id.cl_play)
        playIcon = findViewById(R.id.iv_play)
        groupList = findViewById(R.id.rv_group)
        groupLayout = findViewById(R.id.cl_group)
        nativeAdContainer = findViewById(R.id.ll_native_container)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first reads the lazy
     * playHitSendHandler. Every message it gets is passed to PlayHitSendMessage.
     */
    class PlayHitSendHandler(val hitSendMessage: PlayHitSendMessage) : Handler() {
        override fun handleMessage(msg: Message) {
            hitSendMessage.playHitSendHandleMessage(msg)
        }

        /**
         * Keeps at most one pending hit, fired 60000 ms (one minute) after the call.
         */
        fun hitStart() {
            removeMessages(0)
            sendEmptyMessageDelayed(0, 60000)
        }

        /**
         * Drops every pending message and callback, so a stop before the minute is up sends no
         * hit.
         */
        fun stop() {
            removeMessages(0)
            removeCallbacksAndMessages(null)
        }
    }

    interface PlayHitSendMessage {
        fun playHitSendHandleMessage(msg: Message)
    }

    /**
     * Dismisses and forgets the dialog. Any exception thrown while dismissing is swallowed.
     */
    fun closeSelectDlg() {
        try {
            if (selectDialog != null) {
                selectDialog!!.dialogDismiss()
            }

            selectDialog = null
        } catch (e: Exception) {
        }
    }

    /**
     * Width in pixels of the default display in its current orientation.
     */
    fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        return displayMetrics.widthPixels
    }

    companion object {
        const val EXTRA_PLAY_POSITION = "EXTRA_PLAY_POSITION"
        const val EXTRA_PLAY_TITLE = "EXTRA_PLAY_TITLE"
        const val EXTRA_PLAY_GROUP_POSITION = "EXTRA_PLAY_GROUP_POSITION"
        const val GRID_SPAN = 2
        const val SPAN_MARGIN = 8

        /**
         * The channel list is passed through the application object via setPlayLink, while the
         * positions and title go as intent extras. LivePlayActivity reads the list back in
         * loadIntentData.
         */
        fun openTvActivity(act: Activity, liveTvArr: LinkArray, title: String, linkPosition: Int, groupPosition: Int) {
            (act.application as MyApp).apply {
                setPlayLink(liveTvArr)
            }

            var intent = Intent(act, LivePlayActivity::class.java).apply {
                putExtra(EXTRA_PLAY_POSITION, linkPosition)
                putExtra(EXTRA_PLAY_GROUP_POSITION, groupPosition)
                putExtra(EXTRA_PLAY_TITLE, title)
            }

            act.startActivity(intent)
            ComEtc.openPopupAnimation(act)
        }
    }
}
