/*
 * Sorts MenuVo items by sort_key in descending order, so keys 7, 3 come out as 7 then 3.
 */
package com.obribex.tvsche.component.activity

import com.obribex.tvsche.model.dataVo.MenuVo

object MenuSortFailureComparator: Comparator<MenuVo> {

    override fun compare(vo: MenuVo, vo1: MenuVo): Int {

//        order= Descending (내림차순)
        return vo1.sort_key.compareTo(vo.sort_key)
    }

}
