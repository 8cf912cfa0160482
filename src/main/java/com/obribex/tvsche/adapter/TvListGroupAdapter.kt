/*
 * Shows each group of a TvGroupArr as a selectable row. onCreateViewHolder inflates
 * item_live_group, and onBindViewHolder passes the group at that position to bind. Taps go back to
 * the ItemClickListener as positions. The adapter never changes bSelected itself, so the
 * listener's owner must update the flags and notify the adapter before the highlight moves.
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
import com.obribex.tvsche.model.dataVo.TvGroupArr
import com.obribex.tvsche.model.dataVo.TvGroupVo

class TvListGroupAdapter(private val groupArr: TvGroupArr, private val itemClickListener: ItemClickListener)
    : RecyclerView.Adapter<TvListGroupAdapter.LiveGroupViewHolder>() {

    override fun getItemCount() = groupArr.size

    inner class LiveGroupViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val clRoot = v.findViewById<ConstraintLayout>(R.id.cl_root)
        private val tvTitle = v.findViewById<TextView>(R.id.tv_title)

        init {
            v.setOnClickListener() {
                // Ignores taps that land while the holder is detached or its item is being
                // removed, because adapterPosition is NO_POSITION then.
                if (adapterPosition != RecyclerView.NO_POSITION){
                    itemClickListener.onItemClick(adapterPosition)
                }
            }
        }
        fun bind(vo: TvGroupVo) {
            // Both branches set the background and the text color, so a recycled holder never
            // keeps the selected look of the item it showed before.
            if (vo.bSelected) {
                clRoot.setBackgroundResource(R.drawable.item_group_background_sel)
                tvTitle.setTextColor(ContextCompat.getColor(clRoot.context, R.color.primary_400))
            } else {
                clRoot.setBackgroundResource(R.drawable.item_group_background)
                tvTitle.setTextColor(ContextCompat.getColor(clRoot.context, R.color.font_white_disabled))
            }
            tvTitle.text = vo.title + "채널"
        }
    }
    override fun onBindViewHolder(holder: LiveGroupViewHolder, position: Int) {
        val vo = groupArr[position]
        holder.bind(vo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : LiveGroupViewHolder{
        return LiveGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_group, parent, false))
    }

}
