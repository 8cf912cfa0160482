/*
 * Lists a link array as plain text rows in a selection dialog. Each row shows the link's own title
 * or, when titleEmpty is set, a numbered label built from groupName. Taps on the title view report
 * the row position.
 */
package com.obribex.tvsche.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.R
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo

class SelectDialogAdapter(
    val link: LinkArray,
    val itemClickListener: ItemClickListener,
    val titleEmpty: Boolean,
    val groupName: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return link.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vo = link[position]
        // onCreateViewHolder creates only SelectDialogViewHolder, so this cast matches every
        // holder.
        holder as SelectDialogViewHolder
        holder.bind(vo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_select_tv, parent, false)
        return SelectDialogViewHolder(view)
    }

    inner class SelectDialogViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val titleView: TextView = v.findViewById(R.id.tv_title)

        init {
            // The click target is the title TextView, not the whole row.
            titleView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(adapterPosition)
                }
            }
        }

        fun bind(vo: LinkVo) {
            if (titleEmpty) {
                // Numbering starts at one; e.g. groupName News at position 2 gives News - 채널3.
                titleView.text = groupName + " - 채널" + (adapterPosition + 1)
            } else {
                titleView.text = vo.strTitle
            }
        }
    }

}
