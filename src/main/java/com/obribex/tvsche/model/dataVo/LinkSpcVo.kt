/*
 * Mutable record whose spc type starts at 1 and whose rank starts at Const.MAX_RANK.
 */
package com.obribex.tvsche.model.dataVo

import com.obribex.tvsche.global.Const

class LinkSpcVo {

    var nSpcId : Int = 0
    var nAppLinkId : Int = 0
    var nLinkId : Int = 0
    var nSpcType : Int = 1
    var nRank : Int = Const.MAX_RANK
}
