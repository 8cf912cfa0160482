/*
 * List dialog built on BaseBottomDialog that shows itself as soon as it is constructed and reports
 * the tapped row's position through sendResult with RES_OKEY. It passes itself to
 * SelectDialogAdapter as the ItemClickListener, so adapter clicks arrive in onItemClick.
 */
package com.obribex.tvsche.dialog

import android.content.Context
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.obribex.tvsche.R
import com.obribex.tvsche.adapter.ItemClickListener
import com.obribex.tvsche.adapter.SelectDialogAdapter
import com.obribex.tvsche.model.arr.LinkArray

class SelectDialog(context: Context, private val liveArr: LinkArray, private val groupTitle: String) : BaseBottomDialog(context), ItemClickListener {

    lateinit var rootView: LinearLayout
    lateinit var rvSelect: RecyclerView

    lateinit var selectDialogAdapter: SelectDialogAdapter

    private var hideTitle: Boolean = false
    init {
        setContentView(R.layout.dialog_select)
        viewBind()
        // show() runs inside init, so a caller gets a visible dialog from the constructor alone.
        show()
    }

    fun dialogDismiss() {
        cancel()
    }

    override fun onBackPressed() {
        dialogDismiss()
    }

    override fun onItemClick(position: Int) {
        sendResult(RES_OKEY, position)
    }

    fun viewBind() {
        rootView = findViewById<LinearLayout>(R.id.ll_select_root)!!
        rvSelect = findViewById<RecyclerView>(R.id.rv_select)!!

        // Only the first entry's strTitle decides hideTitle, so liveArr must hold at least one
        // item, and a blank first title hides titles for the whole list.
        if(liveArr.get(0).strTitle.isBlank() || liveArr.get(0).strTitle.length == 0) {
            hideTitle = true
        }
        selectDialogAdapter = SelectDialogAdapter(liveArr, this, hideTitle, groupTitle)
        rvSelect.adapter = selectDialogAdapter
    }
}
