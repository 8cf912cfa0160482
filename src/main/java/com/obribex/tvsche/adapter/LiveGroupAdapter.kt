/*
 * Shows live group names as tappable rows and highlights the selected group with a different
 * background and text color. Each bind reads bSelected from the shared groupArr, so the caller
 * must change the flags and notify the adapter to move the highlight. Taps report only the
 * position.
 */
package com.obribex.tvsche.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.R
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo

/**
 * 라이브 그룹 목록의 어댑터
 */
class LiveGroupAdapter(
    private val groupArr: LinkArray,
    private val itemClickListener: ItemClickListener
): RecyclerView.Adapter<LiveGroupAdapter.LiveGroupViewHolder>() {


    override fun getItemCount(): Int {
        return groupArr.size
    }

    override fun onBindViewHolder(holder: LiveGroupViewHolder, position: Int) {
        val vo = groupArr[position]
        holder.bind(vo)
    }

    /**
     * Every row uses the same layout; viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveGroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_live_group, parent, false)
        return LiveGroupViewHolder(view)
    }

    inner class LiveGroupViewHolder(v: View) : RecyclerView.ViewHolder(v){
        private val rootLayout: ConstraintLayout = v.findViewById(R.id.cl_root)
        private val titleView: TextView = v.findViewById(R.id.tv_title)

        init {
            v.setOnClickListener {
                // Ignored while the holder has no adapter position, such as during removal.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(adapterPosition)
                }
            }
        }
        fun bind(vo: LinkVo) {
            // Both branches set the background and the text color, so a recycled holder never
            // keeps a previous row's highlight.
            if (vo.bSelected) {
                rootLayout.setBackgroundResource(R.drawable.item_group_background_sel)
                titleView.setTextColor(ContextCompat.getColor(rootLayout.context, R.color.primary_400))
            } else {
                rootLayout.setBackgroundResource(R.drawable.item_group_background)
                titleView.setTextColor(ContextCompat.getColor(rootLayout.context, R.color.font_white_disabled))
            }
            titleView.text = vo.strTitle
        }
    }

}
