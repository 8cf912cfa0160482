/*
 * A Serializable holder; as a plain class it compares by identity.
 */
package com.obribex.tvsche.model.dataVo

import java.io.Serializable

class SearchVo : Serializable{
    var searchIdx = 0
    var searchDeleted = 0
    var searchText = ""
    var searchDate = ""
}
