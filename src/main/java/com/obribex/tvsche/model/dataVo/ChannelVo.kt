/*
 * Parcelable channel entry holding an id, type, title and selection flag, all mutable with
 * defaults.
 */
package com.obribex.tvsche.model.dataVo

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChannelVo(
    var ch_id: Int = 0,
    var type: Int = 0,
    var ch_title: String = "",
    var bSelected: Boolean = false
) : Parcelable {

}
