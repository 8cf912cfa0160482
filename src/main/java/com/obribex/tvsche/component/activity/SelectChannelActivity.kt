/*
 * Lets the user choose which channels to keep, up to a count limit, from a list shared through the
 * application object, and tells the caller whether the choice changed. onCreate loads that list
 * into channelList and a snapshot, initialList, then copies its entries into five category lists
 * by cType and shows each list as a three-column grid. Cell taps and category header taps all pass
 * through trySetSelected, which enforces the limit and mirrors each flag into channelList by cid;
 * after every change the header checkbox is recomputed. confirmSelection is reached from the back
 * key, the back area or the confirm text: it hands channelList back to the application, stores the
 * selected ids, sets the result and finishes.
 */
package com.obribex.tvsche.component.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.R
import com.obribex.tvsche.adapter.SelectChannelAdapter
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.global.MyApp
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.model.arr.ScheduleArray
import com.obribex.tvsche.model.dataVo.ScheduleVo
import com.obribex.tvsche.preference.AppPreference

/**
 * Selection state lives in three places: channelList is the source for counting, change detection
 * and the saved result; initialList is the snapshot taken at start; the five section lists feed
 * the adapters and hold separate copy() results, so every flag change has to be written to both a
 * section list and channelList.
 */
class SelectChannelActivity : AppCompatActivity() {
    // 전체 채널
    private var channelList: ScheduleArray = ScheduleArray()

    // 시작시 선택채널 (변경됬을경우 비교해서 호출처에 REFRESH 처리)
    private var initialList: ScheduleArray = ScheduleArray()

    private lateinit var backLayout: ConstraintLayout               // 상단 왼쪽 백버튼 영역 레이아웃
    private lateinit var selectTextView: TextView                   // 상단 오른쪽 TEXTVIEW (선택완료)

    private lateinit var jisangContainer: LinearLayout              // 지상파 카테고리 레이아웃 전체 ContainLayout
    private lateinit var jisangCheckLayout: ConstraintLayout        // 지상파 전체 선택하기 CheckBox
    private lateinit var jisangCheckImage: ImageView                // 지상파 전체 선택하기 CheckBox 이미지
    private lateinit var jisangMoreImage: ImageView                 // 지상파 전체 선택하기 펼치기 이미지
    private lateinit var jisangMoreLayout: ConstraintLayout         // 지상파 전체 선택하기 펼치기 레이아웃
    private lateinit var jisangRecycler: RecyclerView               // 지상파 채널 RecyclerView

    private lateinit var generalContainer: LinearLayout             // 종합편성 카테고리 레이아웃 전체 ContainLayout
    private lateinit var generalCheckLayout: ConstraintLayout       // 종합편성 전체 선택하기 CheckBox
    private lateinit var generalCheckImage: ImageView               // 종합편성 전체 선택하기 CheckBox 이미지
    private lateinit var generalMoreImage: ImageView                // 종합편성 전체 선택하기 펼치기 이미지
    private lateinit var generalMoreLayout: ConstraintLayout        // 종합편성 전체 선택하기 펼치기 레이아웃
    private lateinit var generalRecycler: RecyclerView              // 종합편성 채널 RecyclerView

    private lateinit var cableContainer: LinearLayout               // 케이블 채널 카테고리 레이아웃 전체 ContainLayout
    private lateinit var cableCheckLayout: ConstraintLayout         // 케이블 채널 전체 선택하기 CheckBox
    private lateinit var cableCheckImage: ImageView                 // 케이블 채널 전체 선택하기 CheckBox 이미지
    private lateinit var cableMoreImage: ImageView                  // 케이블 채널 전체 선택하기 펼치기 이미지
    private lateinit var cableMoreLayout: ConstraintLayout          // 케이블 채널 전체 선택하기 펼치기 레이아웃
    private lateinit var cableRecycler: RecyclerView                // 케이블 채널 채널 RecyclerView

    private lateinit var overseasContainer: LinearLayout            // 해외편성 채널 카테고리 레이아웃 전체 ContainLayout
    private lateinit var overseasCheckLayout: ConstraintLayout      // 해외편성 채널 전체 선택하기 CheckBox
    private lateinit var overseasCheckImage: ImageView              // 해외편성 채널 전체 선택하기 CheckBox 이미지
    private lateinit var overseasMoreImage: ImageView               // 해외편성 채널 전체 선택하기 펼치기 이미지
    private lateinit var overseasMoreLayout: ConstraintLayout       // 해외편성 채널 전체 선택하기 펼치기 레이아웃
    private lateinit var overseasRecycler: RecyclerView             // 해외편성 채널 채널 RecyclerView

    private lateinit var skyLifeContainer: LinearLayout             // 위성라이프 채널 카테고리 레이아웃 전체 ContainLayout
    private lateinit var skyLifeCheckLayout: ConstraintLayout       // 위성라이프 채널 전체 선택하기 CheckBox
    private lateinit var skyLifeCheckImage: ImageView               // 위성라이프 채널 전체 선택하기 CheckBox 이미지
    private lateinit var skyLifeMoreImage: ImageView                // 위성라이프 채널 전체 선택하기 펼치기 이미지
    private lateinit var skyLifeMoreLayout: ConstraintLayout        // 위성라이프 채널 전체 선택하기 펼치기 레이아웃
    private lateinit var skyLifeRecycler: RecyclerView              // 위성라이프 채널 채널 RecyclerView

    /**
     * Filled in place by splitByType. These lists must be mutated rather than reassigned, because
     * each lazy adapter keeps the list object it sees on first access.
     */
    private var jisangList: ScheduleArray = ScheduleArray()         // 지상파
    private var generalList: ScheduleArray = ScheduleArray()        // 종합편성
    private var cableList: ScheduleArray = ScheduleArray()          // 케이블채널
    private var overseasList: ScheduleArray = ScheduleArray()       // 해외채널
    private var skyLifeList: ScheduleArray = ScheduleArray()        // 스카이라이프

    /**
     * true marks a section's grid as shown. A tap on the more layout passes the negation to
     * setSectionExpanded, so the first tap collapses the section.
     */
    private var jisangExpanded = true
    private var generalExpanded = true
    private var cableExpanded = true
    private var overseasExpanded = true
    private var skyLifeExpanded = true

    /**
     * Cached result of updateAllCheckState, first set in initSections. selectAllInSection reads it
     * to decide whether a header tap selects or deselects the whole section.
     */
    private var jisangAllChecked = false
    private var generalAllChecked = false
    private var cableAllChecked = false
    private var overseasAllChecked = false
    private var skyLifeAllChecked = false

    /**
     * One listener serves all five adapters. type picks the section list, and position indexes
     * that section list, not channelList.
     */
    private val itemClickListener: SelectChannelAdapter.SelectChannelClickListener = object : SelectChannelAdapter.SelectChannelClickListener {
        override fun onClick(position: Int, type: Int) {
            when (type) {
                Const.SCHEDULE_TYPE_JISANG -> {
                    val vo = jisangList[position]
                    val willSelect = !vo.bSelected
                    // trySetSelected returns false only when a select is refused at the limit. In
                    // that case the entry is forced off in both the section list and channelList,
                    // so the two never disagree about this cid.
                    if (!trySetSelected(vo, willSelect)) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                    }
                    // Only the tapped cell is rebound. The header is then recomputed, because this
                    // one toggle may complete the section or break it.
                    jisangAdapter.notifyItemChanged(position)
                    updateAllCheckState(Const.SCHEDULE_TYPE_JISANG)
                }
                Const.SCHEDULE_TYPE_GENERAL -> {
                    val vo = generalList[position]
                    val willSelect = !vo.bSelected
                    if (!trySetSelected(vo, willSelect)) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                    }
                    generalAdapter.notifyItemChanged(position)
                    updateAllCheckState(Const.SCHEDULE_TYPE_GENERAL)
                }
                Const.SCHEDULE_TYPE_CABLE -> {
                    val vo = cableList[position]
                    val willSelect = !vo.bSelected
                    if (!trySetSelected(vo, willSelect)) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                    }
                    cableAdapter.notifyItemChanged(position)
                    updateAllCheckState(Const.SCHEDULE_TYPE_CABLE)
                }
                Const.SCHEDULE_TYPE_OVERSEAS -> {
                    val vo = overseasList[position]
                    val willSelect = !vo.bSelected
                    if (!trySetSelected(vo, willSelect)) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                    }
                    overseasAdapter.notifyItemChanged(position)
                    updateAllCheckState(Const.SCHEDULE_TYPE_OVERSEAS)
                }
                Const.SCHEDULE_TYPE_SKYLIFE -> {
                    val vo = skyLifeList[position]
                    val willSelect = !vo.bSelected
                    if (!trySetSelected(vo, willSelect)) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                    }
                    skyLifeAdapter.notifyItemChanged(position)
                    updateAllCheckState(Const.SCHEDULE_TYPE_SKYLIFE)
                }
            }
        }
    }

    /**
     * Lazy, so each adapter is built the first time viewBind reads it, which onCreate runs after
     * splitByType has filled the list.
     */
    private val jisangAdapter by lazy { SelectChannelAdapter(jisangList, itemClickListener) }
    private val generalAdapter by lazy { SelectChannelAdapter(generalList, itemClickListener) }
    private val cableAdapter by lazy { SelectChannelAdapter(cableList, itemClickListener) }
    private val overseasAdapter by lazy { SelectChannelAdapter(overseasList, itemClickListener) }
    private val skyLifeAdapter by lazy { SelectChannelAdapter(skyLifeList, itemClickListener) }

    /**
     * Stays 0 when the intent has no EXTRA_MAX_COUNT. In that case every new selection is refused,
     * since 0 < 0 is false, while deselects still work.
     */
    private var maxSelectCount: Int = 0

    /**
     * Decides the activity result from two things: whether any flag differs from the snapshot, and
     * whether the channel-check preference was already set. It then persists the selection and
     * closes the screen.
     */
    private fun confirmSelection() {
        //선택 셋팅값 변경 체크
        var bChange = false
        //선택채널 리스트 체크
        var bRefreshCheck = false

        val selectedIds = arrayListOf<Int>()

        // Compares the two lists index by index. This relies on initialList being built from
        // channelList in the same order in loadChannels. A single mismatch is enough to count as a
        // change.
        initialList.forEachIndexed { index, scheduleVo ->
            if (scheduleVo.bSelected != channelList[index].bSelected) {
                bChange = true
            }
        }

        // Ids are collected in channelList order. They include selected channels whose cType
        // matches no section, because these are never dropped from channelList.
        channelList.forEach {
            if(it.bSelected) {
                selectedIds.add(it.cid)
            }
        }

        (application as MyApp).setScheduleList(channelList)
        // The flag is read here before writeScheduleChannelcheck sets it to true below. On a first
        // run (flag false) the result is RESULT_OK even with no changes; on later runs only a real
        // change gives RESULT_OK.
        val itemChecked = AppPreference.readScheduleChannelcheck(this)

        //선택값 변경됬거나 처음 보여주는 상태인경우 refresh
        if(bChange || !itemChecked) {
            bRefreshCheck = true
        }

        if(bRefreshCheck) {
            setResult(Activity.RESULT_OK)
        }else {
            setResult(Activity.RESULT_CANCELED)
        }

        AppPreference.setJsonArrayList(this, selectedIds)
        AppPreference.writeScheduleChannelcheck(this, true)
        // finish is called before the closing animation helper, so the caller's onActivityResult
        // receives the result set just above.
        finish()
        ComEtc.closePopupAnimation(this)
    }

    /**
     * Must run first in onCreate, because splitByType and the snapshot both read channelList.
     * channelList is handed to the application's getScheduleList, and whatever entries it holds
     * afterwards are the working list.
     */
    private fun loadChannels() {
        (application as MyApp).getScheduleList(channelList)

        channelList.forEach {
            // Each snapshot entry is a copy() of the channelList entry at the same index.
            // confirmSelection relies on this matching order.
            initialList.add(it.copy())
        }

        // The count is read only when the key is present. The fallback of 20 only applies if the
        // stored value cannot be read as an Int; a missing key leaves maxSelectCount at 0.
        if(intent.hasExtra(EXTRA_MAX_COUNT)) {
            maxSelectCount = intent.getIntExtra(EXTRA_MAX_COUNT, 20)
        }
    }

    /**
     * Counts across all of channelList, not one section. Selections in every section, and in
     * channels that appear in no section, all count toward maxSelectCount.
     */
    private fun countSelected(): Int {
        var cnt = 0
        for(i in 0 until channelList.size){
            if(channelList[i].bSelected){
                cnt++
            }
        }
        return cnt
    }

    /**
     * The back area and the confirm text both lead to confirmSelection. initSections decides which
     * of the two is visible.
     */
    private fun bindListeners() {

        backLayout.setOnClickListener {
            confirmSelection()
        }

        selectTextView.setOnClickListener {
            confirmSelection()
        }

        jisangCheckLayout.setOnClickListener {
            selectAllInSection(Const.SCHEDULE_TYPE_JISANG)
        }
        generalCheckLayout.setOnClickListener {
            selectAllInSection(Const.SCHEDULE_TYPE_GENERAL)
        }
        cableCheckLayout.setOnClickListener {
            selectAllInSection(Const.SCHEDULE_TYPE_CABLE)
        }
        overseasCheckLayout.setOnClickListener {
            selectAllInSection(Const.SCHEDULE_TYPE_OVERSEAS)
        }
        skyLifeCheckLayout.setOnClickListener {
            selectAllInSection(Const.SCHEDULE_TYPE_SKYLIFE)
        }
        jisangMoreLayout.setOnClickListener {
            setSectionExpanded(Const.SCHEDULE_TYPE_JISANG, !jisangExpanded)
        }
        generalMoreLayout.setOnClickListener {
            setSectionExpanded(Const.SCHEDULE_TYPE_GENERAL, !generalExpanded)
        }
        cableMoreLayout.setOnClickListener {
            setSectionExpanded(Const.SCHEDULE_TYPE_CABLE, !cableExpanded)
        }
        overseasMoreLayout.setOnClickListener {
            setSectionExpanded(Const.SCHEDULE_TYPE_OVERSEAS, !overseasExpanded)
        }
        skyLifeMoreLayout.setOnClickListener {
            setSectionExpanded(Const.SCHEDULE_TYPE_SKYLIFE, !skyLifeExpanded)
        }
    }

    /**
     * A collapsed grid is set to GONE, so it takes no layout space. The arrow icon and the
     * section's expanded flag are updated together. An unknown sectionType changes nothing.
     */
    private fun setSectionExpanded(sectionType: Int, expanded: Boolean) {
        when (sectionType) {
            Const.SCHEDULE_TYPE_JISANG -> {
                if (expanded) {
                    jisangMoreImage.setBackgroundResource(R.drawable.ic_up)
                    jisangRecycler.visibility = View.VISIBLE
                } else {
                    jisangMoreImage.setBackgroundResource(R.drawable.ic_down)
                    jisangRecycler.visibility = View.GONE
                }
                jisangExpanded = expanded
            }
            Const.SCHEDULE_TYPE_GENERAL -> {
                if (expanded) {
                    generalMoreImage.setBackgroundResource(R.drawable.ic_up)
                    generalRecycler.visibility = View.VISIBLE
                } else {
                    generalMoreImage.setBackgroundResource(R.drawable.ic_down)
                    generalRecycler.visibility = View.GONE
                }
                generalExpanded = expanded
            }
            Const.SCHEDULE_TYPE_CABLE -> {
                if (expanded) {
                    cableMoreImage.setBackgroundResource(R.drawable.ic_up)
                    cableRecycler.visibility = View.VISIBLE
                } else {
                    cableMoreImage.setBackgroundResource(R.drawable.ic_down)
                    cableRecycler.visibility = View.GONE
                }
                cableExpanded = expanded
            }
            Const.SCHEDULE_TYPE_OVERSEAS -> {
                if (expanded) {
                    overseasMoreImage.setBackgroundResource(R.drawable.ic_up)
                    overseasRecycler.visibility = View.VISIBLE
                } else {
                    overseasMoreImage.setBackgroundResource(R.drawable.ic_down)
                    overseasRecycler.visibility = View.GONE
                }
                overseasExpanded = expanded
            }
            Const.SCHEDULE_TYPE_SKYLIFE -> {
                if (expanded) {
                    skyLifeMoreImage.setBackgroundResource(R.drawable.ic_up)
                    skyLifeRecycler.visibility = View.VISIBLE
                } else {
                    skyLifeMoreImage.setBackgroundResource(R.drawable.ic_down)
                    skyLifeRecycler.visibility = View.GONE
                }
                skyLifeExpanded = expanded
            }
        }
    }

    /**
     * Entries are copied into sections by cType. An entry matching none of the five constants gets
     * no cell, but it stays in channelList, where it still counts toward the limit and is still
     * saved if selected.
     */
    private fun splitByType() {
        channelList.forEach {
            when (it.cType) {
                Const.SCHEDULE_TYPE_JISANG -> jisangList.add(it.copy())
                Const.SCHEDULE_TYPE_GENERAL -> generalList.add(it.copy())
                Const.SCHEDULE_TYPE_CABLE -> cableList.add(it.copy())
                Const.SCHEDULE_TYPE_OVERSEAS -> overseasList.add(it.copy())
                Const.SCHEDULE_TYPE_SKYLIFE -> skyLifeList.add(it.copy())
            }
        }
    }

    /**
     * Needs both viewBind (for the views) and splitByType (for the list contents). Any section
     * with no entries has its whole container hidden.
     */
    private fun initSections() {
        if (jisangList.isEmpty()) {
            jisangContainer.visibility = View.GONE
        }
        if (generalList.isEmpty()) {
            generalContainer.visibility = View.GONE
        }
        if (cableList.isEmpty()) {
            cableContainer.visibility = View.GONE
        }
        if (overseasList.isEmpty()) {
            overseasContainer.visibility = View.GONE
        }
        if (skyLifeList.isEmpty()) {
            skyLifeContainer.visibility = View.GONE
        }
        // Sets every header icon and AllChecked flag from the loaded selection. An empty section
        // comes out as all-checked, because the loop finds no unselected entry.
        updateAllCheckState(Const.SCHEDULE_TYPE_JISANG)
        updateAllCheckState(Const.SCHEDULE_TYPE_GENERAL)
        updateAllCheckState(Const.SCHEDULE_TYPE_CABLE)
        updateAllCheckState(Const.SCHEDULE_TYPE_OVERSEAS)
        updateAllCheckState(Const.SCHEDULE_TYPE_SKYLIFE)

        // When the preference is false, only the confirm text is shown; once confirmSelection has
        // stored true, only the back area is shown.
        val itemChecked = AppPreference.readScheduleChannelcheck(this)
        if(!itemChecked){
            backLayout.visibility = View.GONE
            selectTextView.visibility = View.VISIBLE
        }else {
            backLayout.visibility = View.VISIBLE
            selectTextView.visibility = View.GONE
        }
    }

    /**
     * The lateinit views are assigned here, so nothing may touch them before this runs. This first
     * access also creates the lazy adapters.
     */
    private fun viewBind() {
        backLayout = findViewById(R.id.cl_back)
        selectTextView = findViewById(R.id.tv_select_confirm)

        jisangContainer = findViewById(R.id.ll_jisang_container)
        jisangCheckLayout = findViewById(R.id.cl_jisang_check)
        jisangCheckImage = findViewById(R.id.iv_jisang_check)
        jisangMoreLayout = findViewById(R.id.cl_jisang_more)
        jisangMoreImage = findViewById(R.id.iv_jisang_more)
        jisangRecycler = findViewById(R.id.rv_jisang)

        generalContainer = findViewById(R.id.ll_general_container)
        generalCheckLayout = findViewById(R.id.cl_general_check)
        generalCheckImage = findViewById(R.id.iv_general_check)
        generalMoreLayout = findViewById(R.id.cl_general_more)
        generalMoreImage = findViewById(R.id.iv_general_more)
        generalRecycler = findViewById(R.id.rv_general)

        cableContainer = findViewById(R.id.ll_cable_container)
        cableCheckLayout = findViewById(R.id.cl_cable_check)
        cableCheckImage = findViewById(R.id.iv_cable_check)
        cableMoreLayout = findViewById(R.id.cl_cable_more)
        cableMoreImage = findViewById(R.id.iv_cable_more)
        cableRecycler = findViewById(R.id.rv_cable)

        overseasContainer = findViewById(R.id.ll_overses_container)
        overseasCheckLayout = findViewById(R.id.cl_overseas_check)
        overseasCheckImage = findViewById(R.id.iv_overseas_check)
        overseasMoreLayout = findViewById(R.id.cl_overseas_more)
        overseasMoreImage = findViewById(R.id.iv_overseas_more)
        overseasRecycler = findViewById(R.id.rv_overseas)

        skyLifeContainer = findViewById(R.id.ll_skylife_container)
        skyLifeCheckLayout = findViewById(R.id.cl_skylife_check)
        skyLifeCheckImage = findViewById(R.id.iv_skylife_check)
        skyLifeMoreLayout = findViewById(R.id.cl_skylife_more)
        skyLifeMoreImage = findViewById(R.id.iv_skylife_more)
        skyLifeRecycler = findViewById(R.id.rv_skylife)

        jisangRecycler.apply {
            // Each section is a vertical grid with three cells per row.
            layoutManager = GridLayoutManager(this@SelectChannelActivity, 3).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = jisangAdapter
            // The grid takes no part in nested scrolling and never shows overscroll effects.
            setNestedScrollingEnabled(false)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        generalRecycler.apply {
            layoutManager = GridLayoutManager(this@SelectChannelActivity, 3).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = generalAdapter
            setNestedScrollingEnabled(false)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        cableRecycler.apply {
            layoutManager = GridLayoutManager(this@SelectChannelActivity, 3).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = cableAdapter
            setNestedScrollingEnabled(false)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        overseasRecycler.apply {
            layoutManager = GridLayoutManager(this@SelectChannelActivity, 3).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = overseasAdapter
            setNestedScrollingEnabled(false)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        skyLifeRecycler.apply {
            layoutManager = GridLayoutManager(this@SelectChannelActivity, 3).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = skyLifeAdapter
            setNestedScrollingEnabled(false)
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        // Redraws every grid with the entries splitByType placed in the lists.
        jisangAdapter.notifyDataSetChanged()
        generalAdapter.notifyDataSetChanged()
        cableAdapter.notifyDataSetChanged()
        overseasAdapter.notifyDataSetChanged()
        skyLifeAdapter.notifyDataSetChanged()
    }

    /**
     * super is not called. confirmSelection finishes the activity itself, so pressing back always
     * saves the selection and sets a result.
     */
    override fun onBackPressed() {
        confirmSelection()
    }

    /**
     * The call order matters: load the list, split it into sections, bind the views and adapters,
     * attach listeners, then sync the headers and buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_channel)
        loadChannels()
        splitByType()
        viewBind()
        bindListeners()
        initSections()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The direction comes from the cached AllChecked flag: all checked means deselect all,
     * otherwise select all. Example: with max 10 and 8 selected elsewhere, a header tap on a
     * section of four unselected entries selects two (8→9, 9→10), is refused at the third, and the
     * header stays off.
     */
    private fun selectAllInSection(sectionType: Int) {
        when (sectionType) {
            Const.SCHEDULE_TYPE_JISANG -> {
                val newState = !jisangAllChecked
                for (vo in jisangList) {
                    // At the limit, an entry that is already selected still returns true, so the
                    // loop moves past it. The loop stops at the first real refusal, and entries
                    // selected before that point stay selected. Deselecting never stops.
                    val ok = trySetSelected(vo, newState)
                    if (!ok) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                        break
                    }
                }
                jisangAdapter.notifyDataSetChanged()
                updateAllCheckState(Const.SCHEDULE_TYPE_JISANG)
            }
            Const.SCHEDULE_TYPE_GENERAL -> {
                val newState = !generalAllChecked
                for (vo in generalList) {
                    val ok = trySetSelected(vo, newState)
                    if (!ok) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                        break
                    }
                }
                updateAllCheckState(Const.SCHEDULE_TYPE_GENERAL)
                generalAdapter.notifyDataSetChanged()
            }
            Const.SCHEDULE_TYPE_CABLE -> {
                val newState = !cableAllChecked
                for (vo in cableList) {
                    val ok = trySetSelected(vo, newState)
                    if (!ok) {
                        vo.bSelected = false
                        setChannelSelected(vo.cid, false)
                        break
                    }
                }
                updateAllCheckState(Const.SCHEDULE_TYPE_CABLE)
                cableAdapter.notifyDataSetChanged()
            }
            Const.SCHEDULE_TYPE_OVERSEAS -> {
                val newState = !overseasAllChecked
                for (vo in overseasList) {
                    val ok = trySetSelected(vo, newState)
                    if (!ok) {
                        // In these two sections, the forced reset after a refusal runs only when
                        // the cid is absent from channelList. Otherwise the loop simply stops and
                        // leaves the entry as it was.
                        if (!containsCid(vo.cid)) {
                            vo.bSelected = false
                            setChannelSelected(vo.cid, false)
                        }
                        break
                    }
                }
                updateAllCheckState(Const.SCHEDULE_TYPE_OVERSEAS)
                overseasAdapter.notifyDataSetChanged()
            }
            Const.SCHEDULE_TYPE_SKYLIFE -> {
                val newState = !skyLifeAllChecked
                for (vo in skyLifeList) {
                    val ok = trySetSelected(vo, newState)
                    if (!ok) {
                        if (!containsCid(vo.cid)) {
                            vo.bSelected = false
                            setChannelSelected(vo.cid, false)
                        }
                        break
                    }
                }
                updateAllCheckState(Const.SCHEDULE_TYPE_SKYLIFE)
                skyLifeAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Scans the whole of channelList even after a match. It returns true if any entry has the cid,
     * and false for an empty list.
     */
    private fun containsCid(cid: Int): Boolean {
        var contains = false
        for(i in 0 until channelList.size){
            if(channelList[i].cid == cid){
                contains = true
            }
        }
        return contains
    }

    /**
     * Updates every channelList entry with this cid, so duplicate cids all change together. An
     * unknown cid changes nothing.
     */
    private fun setChannelSelected(cid: Int, selected: Boolean) {
        for(i in 0 until channelList.size){
            if(channelList[i].cid == cid){
                channelList[i].bSelected = selected
            }
        }
    }

    /**
     * Sets the header icon and AllChecked flag for one section. It stops at the first unselected
     * entry (off, returns false); otherwise the section counts as all selected (red on, returns
     * true). An unknown type returns false and leaves the views unchanged. The callers shown here
     * ignore the return value.
     */
    private fun updateAllCheckState(sectionType: Int): Boolean {
        when (sectionType) {
            Const.SCHEDULE_TYPE_JISANG -> {
                for (vo in jisangList) {
                    if (!vo.bSelected) {
                        jisangCheckImage.setBackgroundResource(R.drawable.ic_check_off)
                        jisangAllChecked = false
                        return false
                    }
                }
                jisangCheckImage.setBackgroundResource(R.drawable.ic_check_on_red)
                jisangAllChecked = true
                return true
            }
            Const.SCHEDULE_TYPE_GENERAL -> {
                for (vo in generalList) {
                    if (!vo.bSelected) {
                        generalCheckImage.setBackgroundResource(R.drawable.ic_check_off)
                        generalAllChecked = false
                        return false
                    }
                }
                generalCheckImage.setBackgroundResource(R.drawable.ic_check_on_red)
                generalAllChecked = true
                return true
            }
            Const.SCHEDULE_TYPE_CABLE -> {
                for (vo in cableList) {
                    if (!vo.bSelected) {
                        cableCheckImage.setBackgroundResource(R.drawable.ic_check_off)
                        cableAllChecked = false
                        return false
                    }
                }
                cableCheckImage.setBackgroundResource(R.drawable.ic_check_on_red)
                cableAllChecked = true
                return true
            }
            Const.SCHEDULE_TYPE_OVERSEAS -> {
                for (vo in overseasList) {
                    if (!vo.bSelected) {
                        overseasCheckImage.setBackgroundResource(R.drawable.ic_check_off)
                        overseasAllChecked = false
                        return false
                    }
                }
                overseasCheckImage.setBackgroundResource(R.drawable.ic_check_on_red)
                overseasAllChecked = true
                return true
            }
            Const.SCHEDULE_TYPE_SKYLIFE -> {
                for (vo in skyLifeList) {
                    if (!vo.bSelected) {
                        skyLifeCheckImage.setBackgroundResource(R.drawable.ic_check_off)
                        skyLifeAllChecked = false
                        return false
                    }
                }
                skyLifeCheckImage.setBackgroundResource(R.drawable.ic_check_on_red)
                skyLifeAllChecked = true
                return true
            }
        }
        return false
    }

    private val myToast by lazy { MyToast(this) }
    /**
     * Deselecting always succeeds. Selecting succeeds only while channelList holds fewer than
     * maxSelectCount selected entries; the entry is then flagged and mirrored into channelList.
     * Example: max 3 with 2 selected lets a third through, and a fourth is refused with a toast.
     */
    private fun trySetSelected(vo: ScheduleVo, select: Boolean): Boolean {
        //deselect 는 항상 가능
        if(!select){
            vo.bSelected = select
            setChannelSelected(vo.cid, false)
            return true
        }

        // select 일 때만 max 체크
        val selectedCount = countSelected()
        return if (selectedCount < maxSelectCount) {
            vo.bSelected = select
            setChannelSelected(vo.cid, true)
            true
        } else {
            myToast.show("최대 ${maxSelectCount}개 까지 가능합니다.")
            // At the limit, this returns true only if the entry is already selected, so there is
            // no change and no failure. An unselected entry returns false, after the toast showing
            // the limit.
            return vo.bSelected == select
        }
    }

    companion object{
        const val EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT"
        const val REQUEST_CODE = 5334

        /**
         * The list is stored in the application before the activity starts, so loadChannels can
         * read it back. The caller should handle REQUEST_CODE in onActivityResult, where RESULT_OK
         * means the selection changed or this was the first confirmation.
         */
        fun openSelectChannel(act: Activity, scheduleArr: ScheduleArray, maxCount: Int){
            (act.application as MyApp).setScheduleList(scheduleArr)
            val intent = Intent(act, SelectChannelActivity::class.java)
            intent.putExtra(EXTRA_MAX_COUNT, maxCount)
            act.startActivityForResult(intent, REQUEST_CODE)
            ComEtc.openPopupAnimation(act)
        }
    }
}
