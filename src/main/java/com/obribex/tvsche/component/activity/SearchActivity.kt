/*
 * Lets the user search five categories of TV links (general, jisang, cable, sports, kids) by
 * title. The companion's openSearch first stores the five lists in the MyApp application object,
 * and onCreate reads them back through loadLinks. performSearch lowercases the typed keyword,
 * leaves out ad play types and copies the matching links into five result lists, which were given
 * to the lazily built adapters. It then shows or hides each category container and the hint view.
 * Tapping a result opens LivePlayActivity directly, or, for a group link, first loads the group's
 * links and offers them in a SelectDialog whose result picks the link.
 */
package com.obribex.tvsche.component.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.R
import com.obribex.tvsche.adapter.ItemClickListener
import com.obribex.tvsche.adapter.ItemDecoration
import com.obribex.tvsche.adapter.LiveAdapter
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.dao.DaoLink
import com.obribex.tvsche.dialog.BaseBottomDialog
import com.obribex.tvsche.dialog.OnBottomDialogListener
import com.obribex.tvsche.dialog.SelectDialog
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.global.MyApp
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo

/**
 * Search Activity.
 */
class SearchActivity : AppCompatActivity() {

    /** view */
    private lateinit var clBack: ConstraintLayout
    private lateinit var clSearch: ConstraintLayout
    private lateinit var etSearch: EditText
    private lateinit var scvSearch: NestedScrollView
    private lateinit var llHintContainer: LinearLayout
    /**
     * One container per category, hidden by performSearch when that category has no matches so
     * that no empty heading shows.
     */
    private lateinit var llContainerGeneral: LinearLayout
    private lateinit var llContainerJisang: LinearLayout
    private lateinit var llContainerCable: LinearLayout
    private lateinit var llContainerSports: LinearLayout
    private lateinit var llContainerKids: LinearLayout
    private lateinit var rvGeneral: RecyclerView
    private lateinit var rvJisang: RecyclerView
    private lateinit var rvCable: RecyclerView
    private lateinit var rvSports: RecyclerView
    private lateinit var rvKids: RecyclerView

    /** variable */
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Set by showSelectDialog and set back to null by closeSelectDlg once the dialog is dismissed.
     */
    private var selectDialog: SelectDialog? = null
    /**
     * Last keyword searched, already trimmed and lowercased; performSearch compares against it to
     * skip repeating an identical search.
     */
    private var keyword: String = ""
    /**
     * Full source lists per category, refilled from the application object by loadLinks and only
     * read afterwards.
     */
    private val generalLinks = LinkArray()
    private val jisangLinks = LinkArray()
    private val cableLinks = LinkArray()
    private val sportsLinks = LinkArray()
    private val kidsLinks = LinkArray()
    /**
     * Result lists bound to the adapters; performSearch clears and refills these same objects
     * rather than assigning new lists.
     */
    private val generalResults = LinkArray()
    private val jisangResults = LinkArray()
    private val cableResults = LinkArray()
    private val sportsResults = LinkArray()
    private val kidsResults = LinkArray()

    /** lazy */
    private val generalAdapter by lazy { LiveAdapter(Int.MAX_VALUE, generalResults, generalClickListener) }
    private val jisangAdapter by lazy { LiveAdapter(Int.MAX_VALUE, jisangResults, jisangClickListener) }
    private val cableAdapter by lazy { LiveAdapter(Int.MAX_VALUE, cableResults, cableClickListener) }
    private val sportsAdapter by lazy { LiveAdapter(Int.MAX_VALUE, sportsResults, sportsClickListener) }
    private val kidsAdapter by lazy { LiveAdapter(Int.MAX_VALUE, kidsResults, kidsClickListener) }
    private val myToast by lazy { MyToast(this) }

    /** listener */
    private val generalClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            openLiveTv(generalResults, position, baseContext.getString(R.string.general))
        }
    }
    private val jisangClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            openLiveTv(jisangResults, position, baseContext.getString(R.string.jisang))
        }
    }
    private val cableClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            openLiveTv(cableResults, position, baseContext.getString(R.string.cable))
        }
    }
    private val sportsClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            openLiveTv(sportsResults, position, baseContext.getString(R.string.sports))
        }
    }
    private val kidsClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            openLiveTv(kidsResults, position, baseContext.getString(R.string.kids))
        }
    }
    /**
     * Consumes only the keyboard's search action; returning false for any other action leaves that
     * action to the default handling.
     */
    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    performSearch()
                    return true
                }
            }
            return false
        }
    }

    /**
     * Shows hint
     */
    private fun showHint(visibility: Boolean) {
        // true shows the hint and hides the scrolling results, false does the reverse, so exactly
        // one of the two is visible.
        if (visibility) {
            scvSearch.visibility = View.GONE
            llHintContainer.visibility = View.VISIBLE
        } else if (visibility.not()) {
            scvSearch.visibility = View.VISIBLE
            llHintContainer.visibility = View.GONE
        }
    }

    /**
     * Close activity.
     */
    private fun closeActivity() {
        // Shared by the back button and onBackPressed, so both close the screen the same way.
        finish()
        ComEtc.closePopupAnimation(this)
    }

    /**
     * Perform search
     */
    private fun performSearch() {
        // titles are matched against their lower-case form
        val keyword = etSearch.text.toString().trim().lowercase(java.util.Locale.getDefault())

        // Empty input shows a toast and the hint and stores the empty keyword, so the next
        // non-empty search always runs. Input equal to the last keyword returns at once; for
        // example, searching "news" twice leaves the first results on screen untouched.
        when {
            keyword.isEmpty() -> {
                myToast.show(R.string.hint_search)
                showHint(true)
                // The results are hidden now, so the next search runs even for the same word.
                this.keyword = keyword
                return
            }
            this.keyword == keyword -> return
        }

        // Hides the soft keyboard so it no longer covers the results; inputMethodManager is set in
        // showKeyboard.
        inputMethodManager?.hideSoftInputFromWindow(etSearch.windowToken, 0)

        // Matches are gathered in local lists first and copied into the bound fields only after
        // all five loops finish.
        val generalResults = LinkArray()
        val jisangResults = LinkArray()
        val cableResults = LinkArray()
        val sportsResults = LinkArray()
        val kidsResults = LinkArray()

        // Stored before the loops because they match against this.keyword.
        this.keyword = keyword

        // A link matches when its play type is neither ad type and its lowercase title contains
        // the keyword as a substring; for example, "sport" matches a title stored as "sports 1".
        // Each match is added as a new LinkVo filled by set.
        for (link in generalLinks) {
            if (link.nPlayType != Const.PLAYTYPE_AD && link.nPlayType != Const.PLAYTYPE_DYN_AD && link.strLowerTitle.contains(this.keyword)) {
                val search = LinkVo()
                search.set(link)
                generalResults.add(search)
            }
        }

        for (link in jisangLinks) {
            if (link.nPlayType != Const.PLAYTYPE_AD && link.nPlayType != Const.PLAYTYPE_DYN_AD && link.strLowerTitle.contains(this.keyword)) {
                val search = LinkVo()
                search.set(link)
                jisangResults.add(search)
            }
        }

        for (link in cableLinks) {
            if (link.nPlayType != Const.PLAYTYPE_AD && link.nPlayType != Const.PLAYTYPE_DYN_AD && link.strLowerTitle.contains(this.keyword)) {
                val search = LinkVo()
                search.set(link)
                cableResults.add(search)
            }
        }

        for (link in sportsLinks) {
            if (link.nPlayType != Const.PLAYTYPE_AD && link.nPlayType != Const.PLAYTYPE_DYN_AD && link.strLowerTitle.contains(this.keyword)) {
                val search = LinkVo()
                search.set(link)
                sportsResults.add(search)
            }
        }

        for (link in kidsLinks) {
            if (link.nPlayType != Const.PLAYTYPE_AD && link.nPlayType != Const.PLAYTYPE_DYN_AD && link.strLowerTitle.contains(this.keyword)) {
                val search = LinkVo()
                search.set(link)
                kidsResults.add(search)
            }
        }

        // Clearing and then adding keeps the list objects that were passed to the adapters when
        // they were created.
        this.generalResults.clear()
        this.jisangResults.clear()
        this.cableResults.clear()
        this.sportsResults.clear()
        this.kidsResults.clear()

        this.generalResults.addAll(generalResults)
        this.jisangResults.addAll(jisangResults)
        this.cableResults.addAll(cableResults)
        this.sportsResults.addAll(sportsResults)
        this.kidsResults.addAll(kidsResults)

        // When no category matched, the toast and hint appear and the containers are left as they
        // were. The keyword stays stored, so entering the same word again returns at the equality
        // check without a toast.
        if (generalResults.isEmpty() && jisangResults.isEmpty() && cableResults.isEmpty() && sportsResults.isEmpty() && kidsResults.isEmpty()) {
            myToast.show(R.string.toast_search_no_result)
            showHint(true)
            return
        }

        when {
            // Each category is handled on its own: an empty one is hidden, a non-empty one has its
            // adapter notified and is made visible.
            generalResults.size == 0 ->
                llContainerGeneral.visibility = View.GONE
            else -> {
                generalAdapter.notifyDataSetChanged()
                llContainerGeneral.visibility = View.VISIBLE
            }
        }
        when {
            jisangResults.size == 0 ->
                llContainerJisang.visibility = View.GONE
            else -> {
                jisangAdapter.notifyDataSetChanged()
                llContainerJisang.visibility = View.VISIBLE
            }
        }
        when {
            cableResults.size == 0 ->
                llContainerCable.visibility = View.GONE
            else -> {
                cableAdapter.notifyDataSetChanged()
                llContainerCable.visibility = View.VISIBLE
            }
        }
        when {
            sportsResults.size == 0 ->
                llContainerSports.visibility = View.GONE
            else -> {
                sportsAdapter.notifyDataSetChanged()
                llContainerSports.visibility = View.VISIBLE
            }
        }
        when {
            kidsResults.size == 0 ->
                llContainerKids.visibility = View.GONE
            else -> {
                kidsAdapter.notifyDataSetChanged()
                llContainerKids.visibility = View.VISIBLE
            }
        }

        // Reached only when at least one category has matches, so the results view replaces the
        // hint.
        showHint(false)
    }

    /**
     * Setup cable list
     */
    private fun setupCableList() {
        // Two-column grid with no overscroll glow. setHasFixedSize tells the RecyclerView that
        // data changes do not alter its own size.
        rvCable.overScrollMode = View.OVER_SCROLL_NEVER
        rvCable.layoutManager = GridLayoutManager(this, 2)
        rvCable.adapter = cableAdapter
        rvCable.setHasFixedSize(true)
        rvCable.addItemDecoration(ItemDecoration(2, 8, arrayListOf(Int.MAX_VALUE), true))
    }

    /**
     * Loads links
     */
    private fun loadLinks() {
        // Clearing first keeps a repeated call from appending duplicates. The lists come from what
        // openSearch stored in MyApp, and they must be filled before any search runs.
        generalLinks.clear()
        jisangLinks.clear()
        cableLinks.clear()
        sportsLinks.clear()
        kidsLinks.clear()
        val application = application as MyApp
        application.getGeneralLink(generalLinks)
        application.getJisangLink(jisangLinks)
        application.getCableLink(cableLinks)
        application.getSportsLink(sportsLinks)
        application.getKidsLink(kidsLinks)
    }

    /**
     * Setup general list
     */
    private fun setupGeneralList() {
        rvGeneral.overScrollMode = View.OVER_SCROLL_NEVER
        rvGeneral.layoutManager = GridLayoutManager(this, 2)
        rvGeneral.adapter = generalAdapter
        rvGeneral.setHasFixedSize(true)
        rvGeneral.addItemDecoration(ItemDecoration(2, 8, arrayListOf(Int.MAX_VALUE), true))
    }

    /**
     * Setup jisang list
     */
    private fun setupJisangList() {
        rvJisang.overScrollMode = View.OVER_SCROLL_NEVER
        rvJisang.layoutManager = GridLayoutManager(this, 2)
        rvJisang.adapter = jisangAdapter
        rvJisang.setHasFixedSize(true)
        rvJisang.addItemDecoration(ItemDecoration(2, 8, arrayListOf(Int.MAX_VALUE), true))
    }

    /**
     * Setup kids list
     */
    private fun setupKidsList() {
        rvKids.overScrollMode = View.OVER_SCROLL_NEVER
        rvKids.layoutManager = GridLayoutManager(this, 2)
        rvKids.adapter = kidsAdapter
        rvKids.setHasFixedSize(true)
        rvKids.addItemDecoration(ItemDecoration(2, 8, arrayListOf(Int.MAX_VALUE), true))
    }

    /**
     * Setup click listeners
     */
    private fun setupClickListeners() {
        clBack.setOnClickListener {
            closeActivity()
        }
        clSearch.setOnClickListener {
            performSearch()
        }
        etSearch.setOnEditorActionListener(editorActionListener)
    }

    /**
     * Setup sports list
     */
    private fun setupSportsList() {
        rvSports.overScrollMode = View.OVER_SCROLL_NEVER
        rvSports.layoutManager = GridLayoutManager(this, 2)
        rvSports.adapter = sportsAdapter
        rvSports.setHasFixedSize(true)
        rvSports.addItemDecoration(ItemDecoration(2, 8, arrayListOf(Int.MAX_VALUE), true))
    }

    /**
     * Show keyboard
     */
    private fun showKeyboard() {
        // Keeps the InputMethodManager that performSearch later uses to hide the keyboard.
        // Handler() binds to the current thread's looper, so focusing and showing the keyboard run
        // on the main thread 200 ms after onCreate returns.
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        Handler().postDelayed({
            etSearch.requestFocus()
            inputMethodManager?.showSoftInput(etSearch, 0)
        }, 200)
    }

    /**
     * view Bind
     */
    private fun viewBind() {
        // Assigns every lateinit view, so it must run before any setup method reads them; an
        // earlier read throws UninitializedPropertyAccessException.
        clBack = findViewById(R.id.cl_back)
        clSearch = findViewById(R.id.cl_search)
        etSearch = findViewById(R.id.et_search)
        scvSearch = findViewById(R.id.scv_search)
        llHintContainer = findViewById(R.id.ll_hint_container)
        val llRoot: LinearLayout = findViewById(R.id.ll_root)
        llContainerGeneral = findViewById(R.id.ll_general_container)
        llContainerJisang = findViewById(R.id.ll_jisang_container)
        llContainerCable = findViewById(R.id.ll_cable_container)
        llContainerSports = findViewById(R.id.ll_sports_container)
        llContainerKids = findViewById(R.id.ll_kids_container)
        rvGeneral = findViewById(R.id.rv_general)
        rvJisang = findViewById(R.id.rv_jisang)
        rvCable = findViewById(R.id.rv_cable)
        rvSports = findViewById(R.id.rv_sports)
        rvKids = findViewById(R.id.rv_kids)
    }

    /**
     * Close select dialog
     */
    fun closeSelectDlg() {
        // Any exception from dismissing is swallowed. When dismissing succeeds, the reference is
        // then dropped so a later call does nothing.
        try {
            selectDialog?.dialogDismiss()
            selectDialog = null
        } catch (ignored: Exception) {
        }
    }

    /**
     * Routes the system back action through closeActivity.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * Order matters: viewBind must come before the click and list setup that use its views, and
     * each list setup builds its lazy adapter. showKeyboard comes last so the search field exists
     * when focus is requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        loadLinks()
        viewBind()
        setupClickListeners()
        setupGeneralList()
        setupJisangList()
        setupCableList()
        setupSportsList()
        setupKidsList()
        showKeyboard()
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
     * Opens tv activity, or the select dialog for a group
     */
    fun openLiveTv(liveArr: LinkArray, position: Int, title: String) {
        // position indexes liveArr, the filtered result list of the tapped category. A group entry
        // loads its member links by nRefGrp and asks the user to pick one. A plain entry opens the
        // player with 0 as the last argument, in the place where the group path passes the picked
        // value.
        val linkVo = liveArr[position]
        if (linkVo.isGroup()) {

            val groupLinks = LinkArray()

            DaoLink.getGroupLink(this, groupLinks, linkVo.nRefGrp)

            showSelectDialog(groupLinks, liveArr, title, position, linkVo.strTitle)

        } else {

            LivePlayActivity.openTvActivity(this, liveArr, title, position, 0)
        }
    }

    /**
     * Creates dialog for selecting a link of the group
     */
    private fun showSelectDialog(groupArr: LinkArray, liveArr: LinkArray, title: String, position: Int, groupTitle: String) {
        // The result callback dismisses the dialog first, then opens the player with the same
        // liveArr and position of the group entry, passing the dialog's nParam as the last
        // argument.
        selectDialog = SelectDialog(this, groupArr, groupTitle)
        selectDialog?.setOnDialogResult(object : OnBottomDialogListener {
            override fun onBottomResult(dlgBase: BaseBottomDialog, nRes: Int, nParam: Int) {
                closeSelectDlg()
                LivePlayActivity.openTvActivity(this@SearchActivity, liveArr, title, position, nParam)
            }
        })
    }

    /**
     * openSearch hands the five lists over through the MyApp object, not intent extras, and
     * onCreate reads them back through loadLinks.
     */
    companion object {

        /**
         * Open search
         */
        fun openSearch(act: Activity, generalArr: LinkArray, jisangArr: LinkArray, cableArr: LinkArray, sportsArr: LinkArray, kidsArr: LinkArray) {

            (act.application as MyApp).apply {
                // Stored before startActivity so the new activity's loadLinks finds them.
                setGeneralLink(generalArr)
                setJisangLink(jisangArr)
                setCableLink(cableArr)
                setSportsLink(sportsArr)
                setKidsLink(kidsArr)
            }

            act.startActivity(
                Intent(
                    act
                    , SearchActivity::class.java
                )
            )

            // Called right after starting the activity, on the calling activity, as closeActivity
            // does with closePopupAnimation when leaving.
            ComEtc.openPopupAnimation(act)
        }
    }
}
