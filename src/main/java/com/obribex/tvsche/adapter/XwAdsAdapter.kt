/*
 * Lists XwAds items as images whose aspect ratio comes from each item's size type. bind rewrites
 * the ConstraintLayout ratio of iv_ads, then Glide loads image_url into it. Taps on the root
 * layout report the position to an optional listener.
 */
package com.obribex.tvsche.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obribex.tvsche.R
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.model.arr.XwAdsArray
import com.obribex.tvsche.model.dataVo.XwAds

class XwAdsAdapter(private val xwAdsArr: XwAdsArray, private val itemClickListener: ItemClickListener?) : RecyclerView.Adapter<XwAdsAdapter.AdsViewHolder>() {

    inner class AdsViewHolder(val v: View) : RecyclerView.ViewHolder(v){

        private val clRoot = v.findViewById<ConstraintLayout>(R.id.cl_root)
        private val adsImage = v.findViewById<ImageView>(R.id.iv_ads)

        init {
            val tvIcon = v.findViewById<TextView>(R.id.tv_icon)

            clRoot.setOnClickListener() {
                if (adapterPosition != RecyclerView.NO_POSITION){
                    // With a null listener the tap does nothing.
                    itemClickListener?.onItemClick(adapterPosition)
                }
            }
        }
        fun bind(vo: XwAds) {
            // The ratio is rebuilt on every bind from the root's current constraints, because a
            // recycled holder still carries the ratio of the ad it showed before.
            val constraint = ConstraintSet()
            constraint.clone(clRoot)
            constraint.setDimensionRatio(R.id.iv_ads,ComEtc.parseAdsSizeType(vo.size_type))
            constraint.applyTo(clRoot)
            // Glide ties the request to the image view's context and replaces any load still
            // pending for this recycled view.
            Glide.with(adsImage.context).load(vo.image_url).into(adsImage)

        }
    }

    override fun getItemCount() = xwAdsArr.size

    override fun onBindViewHolder(holder: AdsViewHolder, position: Int) {
        val vo = xwAdsArr[position]
        holder.bind(vo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : AdsViewHolder{
        return AdsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_xw_ads, parent, false))
    }

}
