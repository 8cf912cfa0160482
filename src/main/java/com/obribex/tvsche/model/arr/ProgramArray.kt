/*
 * Typed ArrayList of ProgramVo whose overrides only forward to ArrayList.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.ProgramVo

class ProgramArray : ArrayList<ProgramVo>(){

    override fun contains(element: ProgramVo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: ProgramVo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ProgramVo): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes by index through removeAt and throws IndexOutOfBoundsException, as ArrayList does,
     * when i is out of range.
     */
    @JvmName("removeIndex") fun remove(i: Int) :  ProgramVo { 	return  removeAt(i)}
    override fun removeAt(index: Int) : ProgramVo { 	return (super.removeAt(index)) }
    override fun remove(element: ProgramVo): Boolean { 	return super.remove(element)
    }

}
