/*
 * Mutable link-group record that reports whether its media type is radio and can overwrite itself
 * from another instance.
 */
package com.obribex.tvsche.model.dataVo

import com.obribex.tvsche.global.Const

data class LinkGroupVo (
    var nId : Int = 0,
    var strName : String = "",
    var strSortKey : String = "",
    var nMediaType : Int = 0,
    var strGkey : String = "",
    var nShowMode : Int = 0
){


    fun isRadioCheck() : Boolean{
        return nMediaType == Const.MEDIA_RADIO_TYPE
    }

    /**
     * Copies all six fields from tb in place, so this object keeps its identity while taking on
     * the new values.
     */
    fun set(tb : LinkGroupVo){
        nId = tb.nId
        strName = tb.strName
        strSortKey = tb.strSortKey
        nMediaType = tb.nMediaType
        strGkey = tb.strGkey
        nShowMode = tb.nShowMode
    }
}
