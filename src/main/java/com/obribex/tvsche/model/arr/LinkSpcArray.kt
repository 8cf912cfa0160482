/*
 * Typed ArrayList of LinkSpcVo that adds no behavior; each override forwards to ArrayList.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.LinkSpcVo

class LinkSpcArray : ArrayList<LinkSpcVo>() {

    override fun contains(element: LinkSpcVo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: LinkSpcVo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: LinkSpcVo): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Index removal under its own JVM name, so it does not clash with removeAt's JVM signature
     * remove(int). It returns the removed item.
     */
    @JvmName("removeIndex") fun remove(i: Int): LinkSpcVo {
        return removeAt(i)
    }

    override fun removeAt(index: Int): LinkSpcVo {
        return super.removeAt(index)
    }

    override fun remove(element: LinkSpcVo): Boolean {
        return super.remove(element)
    }
}
