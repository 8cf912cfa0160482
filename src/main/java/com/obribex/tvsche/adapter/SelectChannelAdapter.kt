/*
 * Lists schedule channels as check rows; each tap reports both the position and that entry's cType
 * to SelectChannelClickListener. bind mirrors bSelected into the check icon and the row
 * background. Selection changes therefore take effect only after the caller updates the flags and
 * notifies the adapter.
 */
package com.obribex.tvsche.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.R
import com.obribex.tvsche.model.arr.ScheduleArray
import com.obribex.tvsche.model.dataVo.ScheduleVo

class SelectChannelAdapter (
    private val channelArr: ScheduleArray,
    val itemClickListener: SelectChannelClickListener
) : RecyclerView.Adapter<SelectChannelAdapter.SelectChannelViewHolder>(){
    override fun getItemCount(): Int {
        return channelArr.size
    }

    override fun onBindViewHolder(holder: SelectChannelViewHolder, position: Int) {
        val vo = channelArr[position]
        holder.bind(vo)
    }

    /**
     * A single row layout is used; viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_channel, parent, false)
        return SelectChannelViewHolder(view)
    }

    inner class SelectChannelViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val rootLayout: ConstraintLayout = v.findViewById(R.id.cl_root)
        private val checkIcon: ImageView = v.findViewById(R.id.iv_check)
        private val titleView: TextView = v.findViewById(R.id.tv_title)

        init {
            v.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // cType is read from channelArr at tap time rather than captured at bind, so
                    // it follows the array's current contents.
                    val type = channelArr[adapterPosition].cType
                    itemClickListener.onClick(adapterPosition, type)
                }
            }
        }

        fun bind(vo: ScheduleVo) {
            titleView.text = vo.cTitle
            // Both branches set the icon and the background, so recycled holders never keep a
            // stale check state.
            when(vo.bSelected) {
                true -> {
                    checkIcon.setBackgroundResource(R.drawable.ic_check_on_white)
                    rootLayout.setBackgroundResource(R.drawable.item_select_channel_on)
                }
                false -> {
                    checkIcon.setBackgroundResource(R.drawable.ic_check_off)
                    rootLayout.setBackgroundResource(R.drawable.item_select_channel_off)
                }
            }
        }

    }

    /**
     * Callback for a tapped channel row, giving the adapter position plus the entry's cType.
     */
    interface SelectChannelClickListener {
        fun onClick(position: Int, type: Int)
    }

}
