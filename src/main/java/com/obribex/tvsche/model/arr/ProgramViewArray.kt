/*
 * Typed ArrayList of ProgramViewVo with no added behavior; every override calls the ArrayList
 * version.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.ProgramViewVo

class ProgramViewArray  : ArrayList<ProgramViewVo>()  {

    override fun contains(element: ProgramViewVo): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() {
            return super.size
        }

    override fun indexOf(element: ProgramViewVo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ProgramViewVo): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Index removal that delegates to removeAt. The JVM name avoids a clash with removeAt's JVM
     * signature remove(int).
     */
    @JvmName("removeIndex") fun remove(i: Int) :  ProgramViewVo { 	return  removeAt(i)}
    override fun removeAt(index: Int) : ProgramViewVo { 	return (super.removeAt(index)) }
    override fun remove(element: ProgramViewVo): Boolean { 	return super.remove(element)
    }

}
