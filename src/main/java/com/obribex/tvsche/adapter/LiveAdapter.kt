/*
 * Feeds a grid of live TV links, capped at maxItemCount rows. Entries with the dynamic-ad play
 * type show a single shared native ad view, and all other entries show a selectable title.
 * makeAdsList supplies that ad view and rebinds every row. Each ad row then moves the view into
 * its own container or collapses itself to zero size. Taps on either row type report the adapter
 * position through ItemClickListener.
 */
package com.obribex.tvsche.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obribex.tvsche.R
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo

class LiveAdapter(
    private val maxItemCount: Int,
    private val liveTvArr: LinkArray,
    private val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One ad view is shared by every ad row; a View can have only one parent, so bind must detach
     * it before adding it elsewhere.
     */
    private var nativeAd : ViewGroup? = null
    companion object {
        /**
         * View type for every row whose play type is not Const.PLAYTYPE_DYN_AD.
         */
        const val PLAYTYPE_LIVE = 11
    }

    override fun getItemCount(): Int {
        // Caps the row count; e.g. 40 links with a maxItemCount of 30 shows 30, and rows past the
        // cap are never bound.
        return if(liveTvArr.size > maxItemCount) {
            maxItemCount
        } else {
            liveTvArr.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        val linkVo = liveTvArr[position]
        // play type 98 is the ad item
        return when(linkVo.nPlayType) {
            Const.PLAYTYPE_DYN_AD -> Const.PLAYTYPE_DYN_AD
            else -> PLAYTYPE_LIVE
        }
    }

    /**
     * Zero-by-zero layout params collapse the row so it takes no space in the list.
     */
    fun hideAdsView(vg : ViewGroup) {
        val noAdsParams = LinearLayout.LayoutParams(0,0)
        vg.layoutParams = noAdsParams
    }

    fun makeAdsList(ads: ViewGroup) {
        nativeAd = ads
        // A full rebind lets ad rows already on screen pick up the new view.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val linkVo = liveTvArr[position]

        when (holder) {
            is PreViewHolder -> {
                holder.bind(linkVo)
            }
            is AdsViewHolder -> {
                holder.bind(linkVo)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var isAd = false
        lateinit var view : View

        // viewType only comes from getItemViewType, which returns just these two values, so one
        // branch assigns view before it is used.
        when(viewType) {
            PLAYTYPE_LIVE -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_tv, parent, false)
            }
            Const.PLAYTYPE_DYN_AD -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ad, parent, false)
                isAd = true
            }
        }

        return if(isAd) {
            AdsViewHolder(view)
        } else {
            PreViewHolder(view)
        }
    }

    inner class PreViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rootView: LinearLayout = v.findViewById(R.id.ll_root)
        val title: TextView = v.findViewById(R.id.tv_title)

        init {
            v.setOnClickListener {
                // NO_POSITION means the holder is being removed or is not yet laid out, so the tap
                // is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(adapterPosition)
                }
            }
        }


        fun bind(vo: LinkVo) {
            title.text = vo.strTitle
            if (vo.bSelected) {
                rootView.setBackgroundResource(R.drawable.item_check_background)
            } else {
                rootView.setBackgroundResource(R.drawable.item_background)
            }

        }
    }

    inner class AdsViewHolder(v : View) : RecyclerView.ViewHolder(v) {
        val llRoot: LinearLayout = v.findViewById(R.id.ll_root)
        val llContainer: LinearLayout = v.findViewById(R.id.ll_native_container)

        init {
            v.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(adapterPosition)
                }
            }
        }

        fun bind(vo: LinkVo) {
            // Only ad rows titled NATIVE show the ad, and only once it has been supplied; every
            // other case collapses the row.
            if(nativeAd != null && vo.strTitle == "NATIVE") {
                try {
                    // detach the ad view from its previous parent before re-adding it
                    if (nativeAd?.parent != null)
                        (nativeAd?.parent as ViewGroup).removeView(nativeAd)
                    llContainer.addView(nativeAd)
                    llContainer.visibility = ViewGroup.VISIBLE
                    // A holder collapsed by hideAdsView gets its full size back.
                    llRoot.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                } catch (e : Exception) {
                    hideAdsView(llRoot)
                }
            } else {
                    hideAdsView(llRoot)
            }
        }
    }
}
