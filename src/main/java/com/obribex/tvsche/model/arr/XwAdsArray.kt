/*
 * A typed list of XwAds whose overrides all delegate unchanged to ArrayList, so it behaves exactly
 * like a plain ArrayList<XwAds>.
 */
package com.obribex.tvsche.model.arr

import com.obribex.tvsche.model.dataVo.XwAds

class XwAdsArray : ArrayList<XwAds>() {
    override fun indexOf(element: XwAds): Int {
        return super.indexOf(element)
    }

    override fun contains(element: XwAds): Boolean {
        return super.contains(element)
    }

    override fun lastIndexOf(element: XwAds): Int {
        return super.lastIndexOf(element)
    }

    override val size: Int
        get() = super.size

    /**
     * Removes the first element equal to the argument and returns false when none matches.
     */
    override fun remove(element: XwAds): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): XwAds {
        return super.removeAt(index)
    }

}
