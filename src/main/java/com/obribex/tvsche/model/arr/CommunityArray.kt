/*
 * Typed ArrayList of CommunityVo that adds no behavior. Every override forwards to ArrayList, and
 * remove(i) removes by index under a separate JVM name.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.CommunityVo

class CommunityArray() : ArrayList<CommunityVo>() {

    override fun contains(element: CommunityVo): Boolean { 	return super.contains(element) }
    override fun indexOf(element: CommunityVo): Int { 	return super.indexOf(element) }
    override fun lastIndexOf(element: CommunityVo): Int { 	return super.lastIndexOf(element) }
    /**
     * Delegates to removeAt, returning the removed item and failing as ArrayList does when i is
     * out of range.
     */
    @JvmName("removeIndex") fun remove(i: Int) :  CommunityVo { 	return  removeAt(i)}
    override fun removeAt(index: Int) : CommunityVo { 	return (super.removeAt(index)) }
    override fun remove(element: CommunityVo): Boolean { 	return super.remove(element)
    }

}
