/*
 * Typed ArrayList of ProgramsViewVo; each override simply calls the matching ArrayList member.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.ProgramsViewVo

class ProgramsViewArray  : ArrayList<ProgramsViewVo>()  {
    override fun contains(element: ProgramsViewVo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: ProgramsViewVo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ProgramsViewVo): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes and returns the item at i through removeAt. It is renamed on the JVM so it does not
     * collide with remove(int).
     */
    @JvmName("removeIndex") fun remove(i: Int) :  ProgramsViewVo { 	return  removeAt(i)}
    override fun removeAt(index: Int) : ProgramsViewVo { 	return (super.removeAt(index)) }
    override fun remove(element: ProgramsViewVo): Boolean { 	return super.remove(element)
    }

}
