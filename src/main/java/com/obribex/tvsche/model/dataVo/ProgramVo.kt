/*
 * Holds program fields as mutable values, each defaulting to zero or an empty string.
 */
package com.obribex.tvsche.model.dataVo

data class ProgramVo(
    var pid : Int = 0,
    var cid : Int = 0,
    var title : String = "",
    var date : String = "",
    var hour : Int = 0,
    var minute : Int = 0,
    var runTime : Int = 0,
    var startTime : Int = 0,
    var endTime : Int = 0
)
