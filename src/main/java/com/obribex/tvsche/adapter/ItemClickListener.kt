/*
 * Callback carrying the adapter position of a tapped list row.
 */
package com.obribex.tvsche.adapter

fun interface ItemClickListener {
    fun onItemClick(position: Int,)
}
