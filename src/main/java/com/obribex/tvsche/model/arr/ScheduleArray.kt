/*
 * A typed list of ScheduleVo whose overrides all delegate unchanged to ArrayList, so it behaves
 * exactly like a plain ArrayList<ScheduleVo>.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.ScheduleVo

class ScheduleArray : ArrayList<ScheduleVo>() {
    override fun indexOf(element: ScheduleVo): Int {
        return super.indexOf(element)
    }

    override fun contains(element: ScheduleVo): Boolean {
        return super.contains(element)
    }

    override fun lastIndexOf(element: ScheduleVo): Int {
        return super.lastIndexOf(element)
    }

    override val size: Int
        get() = super.size

    override fun remove(element: ScheduleVo): Boolean {
        return super.remove(element)
    }

    /**
     * Removes by position and returns the removed element; an out-of-range index throws from
     * ArrayList.
     */
    override fun removeAt(index: Int): ScheduleVo {
        return super.removeAt(index)
    }

}
