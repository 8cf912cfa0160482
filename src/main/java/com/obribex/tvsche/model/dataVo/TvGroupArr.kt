/*
 * Typed ArrayList of TvGroupVo; every override just delegates to ArrayList, so lookups and
 * removals behave exactly as in the base list.
 */
package com.obribex.tvsche.model.dataVo

class TvGroupArr : ArrayList<TvGroupVo>() {

    override fun contains(element: TvGroupVo): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: TvGroupVo): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: TvGroupVo): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): TvGroupVo {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

    /**
     * Removes the first value-equal element, compared by bSelected and title.
     */
    override fun remove(element: TvGroupVo): Boolean {
        return super.remove(element)
    }
}
