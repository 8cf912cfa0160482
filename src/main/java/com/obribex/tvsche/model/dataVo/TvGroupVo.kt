/*
 * Holds a title and bSelected flag; equality compares both fields.
 */
package com.obribex.tvsche.model.dataVo

data class TvGroupVo(
    var bSelected : Boolean = false,
    var title : String = ""
)
