/*
 * Ties a LinearLayout container to a channel id and, by default, a fresh ProgramViewArray.
 */
package com.obribex.tvsche.model.dataVo

import android.widget.LinearLayout
import com.obribex.tvsche.model.arr.ProgramViewArray

data class ProgramsViewVo(
    var channelId : Int = 0,
    var containerView : LinearLayout,
    var programViewArr : ProgramViewArray = ProgramViewArray()
)
