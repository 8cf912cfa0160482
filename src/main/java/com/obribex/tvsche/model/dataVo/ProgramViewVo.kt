/*
 * Pairs a TextView with a mutable isEmpty flag, defaulting to false.
 */
package com.obribex.tvsche.model.dataVo

import android.widget.TextView

data class ProgramViewVo(
    var isEmpty : Boolean = false,
    var view : TextView
)
