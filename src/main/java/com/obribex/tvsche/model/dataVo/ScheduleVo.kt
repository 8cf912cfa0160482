/*
 * Holds cTitle, cid, cType and a ProgramArray, with a bSelected flag defaulting to false.
 */
package com.obribex.tvsche.model.dataVo

import com.obribex.tvsche.model.arr.ProgramArray

data class ScheduleVo(
    var cTitle : String = "",
    var cid : Int = 0,
    var cType : Int = 0,
    var programArr : ProgramArray = ProgramArray(),
    var bSelected : Boolean = false
)
