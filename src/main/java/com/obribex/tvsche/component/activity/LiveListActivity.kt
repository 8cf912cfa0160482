/*
 * Shows live TV channel links in one vertical section per group, each section a two-column grid. A
 * horizontal bar of group chips toggles which sections are visible. openTvListActivity stores the
 * link lists in MyApp, and onCreate reads them back, builds the five groups and inflates a section
 * for each. The jisang section also requests a native ad, and on load the ads listener rebuilds
 * that grid's span lookup and spacing so ad rows fill a whole row. Tapping a channel opens
 * LivePlayActivity, either directly or, for a group link, after a SelectDialog choice.
 */
package com.obribex.tvsche.component.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obribex.tvsche.R
import com.obribex.tvsche.adapter.ItemClickListener
import com.obribex.tvsche.adapter.ItemDecoration
import com.obribex.tvsche.adapter.LiveAdapter
import com.obribex.tvsche.adapter.TvListGroupAdapter
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.dao.DaoLink
import com.obribex.tvsche.dialog.BaseBottomDialog
import com.obribex.tvsche.dialog.OnBottomDialogListener
import com.obribex.tvsche.dialog.SelectDialog
import com.obribex.tvsche.dialog.WaitDialog
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.global.MyApp
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo
import com.obribex.tvsche.model.dataVo.TvGroupArr
import com.obribex.tvsche.model.dataVo.TvGroupVo
import com.obribex.tvsche.preference.AdPreference
import com.lorratix.adfactory.AdFactory
import com.lorratix.adfactory.Ads
import com.lorratix.adfactory.listener.ListNativeAdsListener

/**
 * The link lists are read from MyApp in initData, so they must be set there (openTvListActivity
 * does this) before the activity starts.
 */
class LiveListActivity : AppCompatActivity() {
    
    // 뷰 바인딩
    private lateinit var llRootView: LinearLayout
    private lateinit var clBack: ConstraintLayout
    private lateinit var clSearch: ConstraintLayout
  
    // group
    private lateinit var rvGroup: RecyclerView
 
    // jisang
    private lateinit var jisangAdapter: LiveAdapter
    /**
     * Assigned only in the jisang branch of buildGroupViews; adsListener later replaces its
     * spanSizeLookup rather than creating a new manager.
     */
    lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var jisangRv: RecyclerView
 
    /**
     * Kept so closeSelectDlg can dismiss the dialog after a choice and drop the reference.
     */
    private var selectDialog: SelectDialog? = null
 
    // ads
    private var ads: Ads? = null
    /**
     * Makes initAds a one-time request for this activity instance.
     */
    private var adRequested = false
    /**
     * Indices of ad rows in jisangLinks; after getAdPosition it is never empty, holding only
     * Int.MAX_VALUE when there are no ad rows.
     */
    var adPositionArr: ArrayList<Int>? = null

    // 데이터
    private var groupArr = TvGroupArr()
    /**
     * Section roots in the same order as groupArr, so group index i maps to groupViews[i].
     */
    private val groupViews = mutableListOf<ViewGroup>()
 
    // link list
    private val searchLinks = LinkArray()
    private val generalLinks = LinkArray()
    private val jisangLinks = LinkArray()
    private val cableLinks = LinkArray()
    private val sportsLinks = LinkArray()
    private val kidsLinks = LinkArray()
    
    // 지연 초기화
    private val myToast by lazy { MyToast(this) }

    // group
    private val groupAdapter by lazy {
      // Shares groupArr with the activity, so bSelected changes made by groupClickListener appear
      // after notifyDataSetChanged.
      TvListGroupAdapter(groupArr, groupClickListener)
    }

    private val groupLayoutManager by lazy {
        LinearLayoutManager(this).apply {
          orientation = LinearLayoutManager.HORIZONTAL
        }
    }
    
    // 대화상자
    private val waitDialog by lazy { WaitDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_list)

        // initData must run before buildGroupViews, which reads groupArr and the link lists;
        // viewBind must run before the listener and list setup, which use the bound views.
        initData()
        viewBind()
        setupClickListeners()
        setupGroupList()
    }
 
    private fun initData() {
      // struct in MyApp
      searchLinks.clear()
      // Lists are cleared first so that filling them from MyApp replaces the old contents instead
      // of appending to them.
      generalLinks.clear()
      jisangLinks.clear()
      cableLinks.clear()
      sportsLinks.clear()
      kidsLinks.clear()
      val myApp = application as MyApp
      myApp.getSearchLink(searchLinks)
      myApp.getGeneralLink(generalLinks)
      myApp.getJisangLink(jisangLinks)
      myApp.getCableLink(cableLinks)
      myApp.getSportsLink(sportsLinks)
      myApp.getKidsLink(kidsLinks)

      groupArr.clear()
      // Every group starts selected, so all sections are visible at first.
      val generalGroup = TvGroupVo(true, GENERAL_TITLE)
      val jisangGroup = TvGroupVo(true, JISANG_TITLE)
      val cableGroup = TvGroupVo(true, CABLE_TITLE)
      val sportsGroup = TvGroupVo(true, SPORTS_TITLE)
      val kidsGroup = TvGroupVo(true, KIDS_TITLE)
      // Insertion order sets both the chip order and the section order, so jisang comes first,
      // ahead of general.
      groupArr.add(jisangGroup)
      groupArr.add(generalGroup)
      groupArr.add(cableGroup)
      groupArr.add(sportsGroup)
      groupArr.add(kidsGroup)
    }

    fun viewBind() {
        llRootView = findViewById(R.id.ll_root)
        clBack = findViewById(R.id.cl_back)
        clSearch = findViewById(R.id.cl_search)

        findViewById<ConstraintLayout>(R.id.cl_group)
        rvGroup = findViewById(R.id.rv_group)
    }

    private fun setupClickListeners() {
        clBack.setOnClickListener {
            closeActivity()
        }

      // Passes each category list to search; searchLinks is not passed.
      clSearch.setOnClickListener {
          SearchActivity.openSearch(this, generalLinks, jisangLinks, cableLinks, sportsLinks, kidsLinks)
      }
    }

    private fun setupGroupList() {
      rvGroup.overScrollMode = View.OVER_SCROLL_NEVER
      rvGroup.layoutManager = groupLayoutManager
      rvGroup.adapter = groupAdapter

      // Sections are built after the chip list is wired, one per entry in groupArr.
      buildGroupViews()
    }

    private fun closeActivity() {
        finish()
        // The closing animation is applied after finish so it overrides the default transition.
        ComEtc.closePopupAnimation(this)
    }
    
    // 그룹 뷰 생성
    private fun buildGroupViews() {
        val count = groupArr.size

        for (i in 0 until count) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with llRootView as parent for layout params but not attached; addView below
            // attaches it with custom margins.
            val groupView = inflater.inflate(R.layout.layout_tv_group, llRootView, false)

            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            // 일관된 여백 적용
            lp.setMargins(
                resources.getDimensionPixelSize(R.dimen.spacing_margin),
                0,
                resources.getDimensionPixelSize(R.dimen.spacing_margin),
                resources.getDimensionPixelSize(R.dimen.spacing_xl)
            )
            // Adds the section, then records it in groupViews, so groupViews index matches
            // groupArr index i.
            llRootView.addView(groupView, lp)

            // 그룹 뷰 참조 보관
            groupViews.add(groupView as ViewGroup)

            // 제목 설정
            val tvGroupTitle = groupView.findViewById<TextView>(R.id.tv_group_title)
            tvGroupTitle.text = "${groupArr[i].title} 채널"

            // RecyclerView 설정
            val rvLive = groupView.findViewById<RecyclerView>(R.id.rv_group)
            // Nested scrolling is off so the grid scrolls with its outer container instead of by
            // itself.
            rvLive.isNestedScrollingEnabled = false
            rvLive.overScrollMode = View.OVER_SCROLL_NEVER
            rvLive.setHasFixedSize(true)

      // Titles come from the companion constants, so each group matches exactly one branch.
      when (groupArr[i].title) {

        GENERAL_TITLE -> {
          val linkArr = generalLinks

          rvLive.layoutManager = GridLayoutManager(this, GRID_SPAN)
          rvLive.adapter = LiveAdapter(100, linkArr) { pos ->
            openLiveTv(linkArr, pos, groupArr[i].title)
          }
        }

        JISANG_TITLE -> {
          // Snapshot of jisangLinks taken before any ad load changes that list; clicks are
          // resolved against this copy.
          val linkArr = LinkArray()
          jisangLinks.forEach {
            val newVo = LinkVo()
            newVo.set(it)
            linkArr.add(newVo)
          }

          // The ad request is made while the jisang section is built, and only once because of
          // adRequested.
          initAds()

          adPositionArr = getAdPosition(jisangLinks)

          jisangRv = rvLive
          jisangAdapter = LiveAdapter(100, jisangLinks) {
            // Maps the tapped jisangLinks position to the copy by nAppLinkId; e.g. a tapped item
            // at position 5 whose id sits at index 4 in the copy opens index 4, and if no id
            // matches, the tapped position is used as is.
            val linkId = jisangLinks[it].nAppLinkId
            var tempId = it
            linkArr.forEachIndexed { ix, vo -> if (vo.nAppLinkId == linkId) tempId = ix }
            openLiveTv(linkArr, tempId, groupArr[i].title)
          }
          rvLive.adapter = jisangAdapter

          gridLayoutManager = GridLayoutManager(this, GRID_SPAN).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
              override fun getSpanSize(position: Int): Int {
                // Each pass makes the same view-type check, so an ad-type item spans both columns
                // and every other item spans one.
                for (pos in adPositionArr!!) {
                  // 98: 광고 항목 뷰 타입
                  if (jisangAdapter.getItemViewType(position) == Const.PLAYTYPE_DYN_AD) {
                    return GRID_SPAN
                  }
                }
                return 1
              }
            }
          }
          rvLive.layoutManager = gridLayoutManager
        }

        CABLE_TITLE -> {
          rvLive.layoutManager = GridLayoutManager(this, GRID_SPAN)
          rvLive.adapter = LiveAdapter(100, cableLinks, {
            openLiveTv(cableLinks, it, groupArr[i].title)
          })
        }

        SPORTS_TITLE -> {
          rvLive.layoutManager = GridLayoutManager(this, GRID_SPAN)
          rvLive.adapter = LiveAdapter(100, sportsLinks) {
            openLiveTv(sportsLinks, it, groupArr[i].title)
          }
        }

        KIDS_TITLE -> {
          rvLive.layoutManager = GridLayoutManager(this, GRID_SPAN)
          rvLive.adapter = LiveAdapter(100, kidsLinks) {
            openLiveTv(kidsLinks, it, groupArr[i].title)
          }
        }

      }

          // 그리드 간격
          rvLive.addItemDecoration(ItemDecoration(GRID_SPAN, SPAN_MARGIN, arrayListOf(Int.MAX_VALUE), true))
      }
    }

    /**
     * Sets the section at groupPos to VISIBLE when its group is selected and to GONE otherwise.
     */
    private fun updateGroupVisibility(groupPos: Int) {
      val count = groupArr.size
      for (i in 0 until count) {
          val groupVo = groupArr[groupPos]

          if (groupVo.bSelected) {
              groupViews[groupPos].visibility = View.VISIBLE
          }
          else if (!groupVo.bSelected) {
              groupViews[groupPos].visibility = View.GONE
          }
      }
    }

  private val groupClickListener: ItemClickListener = object : ItemClickListener {
    override fun onItemClick(pos: Int) {
      // Toggles the group, updates its section, then refreshes the chips so their look matches
      // bSelected.
      groupArr[pos].bSelected = !groupArr[pos].bSelected
      updateGroupVisibility(pos)
      groupAdapter.notifyDataSetChanged()
    }
  }

    private fun initAds() {
        if (adRequested) return
        // The wait dialog stays up until adsListener reports either load or failure.
        waitDialog.show()

        val adsType = AdPreference.readNewAdsType(this)
        val appId = AdPreference.readNewAdsAppId(this)
        val listNativeId = AdPreference.readNewAdsListNative(this)

        ads = AdFactory.getAds(adsType, this, appId)
        // One native layout per ad network, passed in a fixed order.
        ads?.setListNativeLayout(R.layout.ad_native_admob_medium, R.layout.ad_native_cauly_medium, R.layout.ad_native_facebook_medium, R.layout.ad_native_appnext_medium)
        ads?.loadListNative(listNativeId, adsListener)

        adRequested = true
    }

    /**
     * Collects indices whose nPlayType is the ad type; e.g. ad entries at 4 and 9 give [4, 9], and
     * none gives [Int.MAX_VALUE], a position no item reaches.
     */
    fun getAdPosition(linkArray: LinkArray): ArrayList<Int> {
        val adPosArr = arrayListOf<Int>()

        for (index in linkArray.indices) {
            // 98: 광고 항목 재생 타입
            if (linkArray[index].nPlayType == Const.PLAYTYPE_DYN_AD)
                adPosArr.add(index)
        }
        if (adPosArr.isEmpty()) adPosArr.add(Int.MAX_VALUE)

        return adPosArr
    }

    /**
     * A group link loads its member links by nRefGrp and, if any exist, asks the user to pick one;
     * any other link opens the player at position with a last argument of 0.
     */
    fun openLiveTv(liveArr: LinkArray, position: Int, title : String) {
        val linkVo = liveArr[position]

        if (linkVo.isGroup()) {
            val groupLinks = LinkArray()
            DaoLink.getGroupLink(this, groupLinks, linkVo.nRefGrp)

            if (groupLinks.isEmpty()) {
                // With no member links there is nothing to play, so only a toast is shown.
                myToast.show(R.string.toast_no_channel)
                return
            }

            showSelectDialog(groupLinks, liveArr, title, position, linkVo.strTitle)
        }
        else {
            LivePlayActivity.openTvActivity(this, liveArr, title, position, 0)
        }
    }

    private fun showSelectDialog(itemArr: LinkArray, liveArr: LinkArray, strTitle: String, pos: Int, dlgTitle : String) {
        selectDialog = SelectDialog(this, itemArr, dlgTitle)
        selectDialog?.setOnDialogResult(object : OnBottomDialogListener {
            override fun onBottomResult(dlg: BaseBottomDialog, nRes: Int, nParam: Int) {
                closeSelectDlg()
                // The chosen nParam is passed as the last argument in place of the 0 used for
                // plain links.
                LivePlayActivity.openTvActivity(this@LiveListActivity, liveArr, strTitle, pos, nParam)
            }
        })
    }

    fun closeSelectDlg() {
        // Any exception from dismissal is swallowed, and in that case the reference is not
        // cleared.
        try {
            selectDialog?.dialogDismiss()
            selectDialog = null
        } catch (e: Exception) {
            return
        }
    }

    private val adsListener = object : ListNativeAdsListener {
        override fun onListNativeLoaded(viewGroup: ViewGroup) {
            // On load, jisangLinks and the adapter get their ad content first, so getAdPosition
            // below sees the new ad entries.
            jisangLinks.makeAdsList(jisangLinks.size)
            jisangAdapter.makeAdsList(viewGroup)
            // All decorations are removed so the one added in buildGroupViews does not stack with
            // the new one.
            while (jisangRv.itemDecorationCount > 0) {
              jisangRv.removeItemDecorationAt(0)
            }
            adPositionArr = getAdPosition(jisangLinks)

            gridLayoutManager.apply {
                // This lookup compares the position with adPositionArr directly; with [4, 9],
                // positions 4 and 9 span both columns.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        for (pos in adPositionArr!!.indices) {
                            if (position == adPositionArr!![pos])
                                return GRID_SPAN
                        }
                        return 1
                    }
                }
            }

            // The last ItemDecoration argument is true only when the ad type is ADTYPE_NOAD.
            if (AdPreference.readNewAdsType(this@LiveListActivity) == AdFactory.ADTYPE_NOAD) {
                jisangRv.addItemDecoration(ItemDecoration(GRID_SPAN, SPAN_MARGIN, adPositionArr!!, true))
            } else {
                jisangRv.addItemDecoration(ItemDecoration(GRID_SPAN, SPAN_MARGIN, adPositionArr!!, false))
            }

            // A full refresh is needed because items and positions may have shifted.
            jisangAdapter.notifyDataSetChanged()
            waitDialog.allDismiss()
        }

        override fun onListNativeFail(msg: String) {
          // On failure the jisang grid keeps its first layout, with no ad positions.
          waitDialog.allDismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lifecycle events are forwarded to the ad object; nothing happens if no ad was requested.
        ads?.onDestroy()
    }

    override fun onBackPressed() {
        // Back behaves like the back button, including the closing animation.
        closeActivity()
    }

    override fun onPause() {
        super.onPause()
        ads?.onPause()
    }

    override fun onResume() {
        super.onResume()
        ads?.onResume()
    }

    companion object {

        val TAG: String = LiveListActivity::class.java.simpleName
        
        // 그룹 타이틀 상수화
        const val GENERAL_TITLE = "종합편성"
        const val JISANG_TITLE = "지상파"
        const val CABLE_TITLE = "케이블"
        const val SPORTS_TITLE = "스포츠"
        const val KIDS_TITLE = "어린이"
        
        // GridLayout 스팬 수 상수
        const val GRID_SPAN = 2
        // 스팬 마진 상수
        const val SPAN_MARGIN = 8

        fun openTvListActivity(
          act: Activity
          , allArr: LinkArray
          , generalArr: LinkArray
          , jisangArr: LinkArray
          , cableArr: LinkArray
          , sportsArr: LinkArray
          , kidsArr: LinkArray
        ) {
            // The lists go through MyApp rather than the intent, because initData reads them from
            // there; allArr becomes searchLinks.
            val myApp = act.application as MyApp
            myApp.setSearchLink(allArr)
            myApp.setGeneralLink(generalArr)
            myApp.setJisangLink(jisangArr)
            myApp.setCableLink(cableArr)
            myApp.setSportsLink(sportsArr)
            myApp.setKidsLink(kidsArr)

            val intent = Intent(act, LiveListActivity::class.java)
            act.startActivity(intent)

            ComEtc.openPopupAnimation(act)
        }
    }
}
