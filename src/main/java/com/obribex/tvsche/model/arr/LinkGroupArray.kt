/*
 * Holds LinkGroupVo entries and answers queries by group id or by field. Lookups by nId scan in
 * order and use the first match, returning false or an empty string when none is found. The
 * filters return a new LinkGroupArray that holds the same objects rather than copies, and leave
 * this list unchanged.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.LinkGroupVo

class LinkGroupArray  : ArrayList<LinkGroupVo>()  {

    override fun contains(element: LinkGroupVo): Boolean {
        return super.contains(element) }
    /**
     * Keeps the groups whose strGkey is non-empty.
     */
    fun getGkeyGroup(): LinkGroupArray {
        val arr = LinkGroupArray()
        for (vo in this) {
            if (vo.strGkey.length > 0)
                arr.add(vo)
        }
        return arr
    }

    fun isRadioGroup(nGroupId: Int): Boolean {
        for (i in 0 until this.size) {
            val vo: LinkGroupVo = get(i)
            if (vo.nId == nGroupId) {
                return vo.isRadioCheck()
            }
        }
        return false
    }

    fun getName(nGroupId: Int): String {
        for (i in 0 until this.size) {
            val vo: LinkGroupVo = get(i)
            if (vo.nId == nGroupId) {
                return vo.strName
            }
        }
        return ""
    }


    /**
     * Iterates this list while removing from the copy, so the loop never changes the list it
     * walks. Only groups with nShowMode 1 remain.
     */
    fun getRunGroup(): LinkGroupArray {
        val arrAll = LinkGroupArray()
        arrAll.addAll(this)
        for (vo in this) {
            if (vo.nShowMode != 1) arrAll.remove(vo)
        }
        return arrAll
    }

    override val size: Int get() {



        return super.size
                         }
    override fun indexOf(element: LinkGroupVo): Int { 	return super.indexOf(element) }
    override fun lastIndexOf(element: LinkGroupVo): Int { 	return super.lastIndexOf(element) }
    @JvmName("removeIndex") fun remove(i: Int) :  LinkGroupVo { 	return  removeAt(i)}
    override fun removeAt(index: Int) : LinkGroupVo { 	return (super.removeAt(index)) }
    override fun remove(element: LinkGroupVo): Boolean { 	return super.remove(element)
    }
}
