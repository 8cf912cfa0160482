package com.obribex.tvsche.lib.schedule

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obribex.tvsche.R
import com.obribex.tvsche.model.arr.ProgramArray
import com.obribex.tvsche.model.arr.ProgramViewArray
import com.obribex.tvsche.model.arr.ProgramsViewArray
import com.obribex.tvsche.model.arr.ScheduleArray
import com.obribex.tvsche.model.dataVo.ProgramViewVo
import com.obribex.tvsche.model.dataVo.ProgramVo
import com.obribex.tvsche.model.dataVo.ProgramsViewVo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

/**
 * 편성 항목 커스텀뷰 생성 및 관리 클래스
 *
 * @property context             context 값
 * @property timeWidth           60분당 너비값 (Dp)
 * @property programClickListener    EPG 클릭 이벤트 리스너
 * @property timeBar             현재시간 바 뷰
 */
class XwScheduleManager3 (
    private val context: Context,
    timeWidth: Int,
    private val programClickListener: XwProgramClickListener,
    private val timeBar : View
) {
    /**
     * viewChangeRatio 값
     */
    companion object {
        // 방송사 별 blowup/down 변화 값
        const val viewChangeRatio      = 5
        // 방송사 높이 값
        const val viewHeight           = 60
    }

    /**
     * 시간 항목 변수
     */
    private val hourWidth = dpToPx(timeWidth)
    /**
     * 시간당 분 변수
     */
    private val minuteWidth = hourWidth / 60

    /**
     * This is the last value passed to currentTimeBarSet. Zooming uses it to move the bar by the
     * same step as the widths.
     */
    private var currentTime = 0

    /**
     * 편성표 정보 변수
     */
    private var schedules = ScheduleArray()
    /**
     * 시간항목 변수
     */
    private val timeViews = arrayListOf<TextView>()
    /**
     * 방송사 리스트 변수
     */
    private val channelViews = ChannelViewArray()
    /**
     * 방송사 프로그램 리스트 변수
     */
    private val programsViews = ProgramsViewArray()
    /**
     * LayoutInflater 변수
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * 결과 : 프로그램 커스텀 뷰 반환
     */
    private fun createProgramView(program: ProgramVo, group: ViewGroup, channelTitle: String) =
        (inflater.inflate(R.layout.item_schedule_program, group, false) as TextView).apply {

            // Width is the runtime in minutes times the pixel width of one minute. With 6 px per
            // minute, a 90-minute program is 540 px wide.
            layoutParams = ViewGroup.LayoutParams((minuteWidth * program.runTime), dpToPx(viewHeight))

            val tvTitle : TextView = (this.findViewById(R.id.tv_title))

            // 찾기 프로그램이면 텍스트 색상 변경
            if ( program.pid != 0 ) {
                // A non-zero pid marks a searched program. It gets the prefix and the highlight
                // colour, while pid 0 keeps the plain title.
                val titlName = "ⓘ " + program.title
                tvTitle.text = titlName
                tvTitle.setTextColor(ContextCompat.getColor(context, R.color.secondary_searched))
            }
            else
                tvTitle.text = program.title

            setOnClickListener {
                // Blank cells report pid 0 with an empty channel title, so a listener can tell a
                // real program from a blank by pid.
                programClickListener.onProgramClick(program.pid, channelTitle)
            }
        }

    /**
     * 결과 : Dp 값을 Px 값으로 반환 (density 는 반올림 후 곱함)
     *
     * @param dp dp 값
     */
    private fun dpToPx(dp: Int): Int {
        // Density is rounded before multiplying, so 2.625 becomes 3 and 60 dp gives 180 px.
        val px = dp * Resources.getSystem().displayMetrics.density.roundToInt()
        // Odd results are bumped to even. With density 0.75 (rounded to 1), 5 dp gives 5, which
        // becomes 6.
        return if (px % 2 != 0) px + 1 else px
    }

    /**
     * 결과 : 방송사 리스트 관련 데이타 생성
     *
     * @param scheduleArr        편성표 정보
     * @param channelContainer   방송사 리스트 컨테이너
     * @param programContainer   방송사 프로그램 리스트 컨테이너
     * @param range              방송사 개수
     */
    fun channelDataCreate(
        scheduleArr: ScheduleArray,
        channelContainer: ViewGroup,
        programContainer: ViewGroup,
        range: Int
    ) {
        // Empty input returns early and keeps the previously built views and schedules.
        if (scheduleArr.isEmpty()) return

        channelViews.clear()
        programsViews.clear()
        schedules.clear()
        // schedules keeps every channel, not only the selected ones. Lookups must go through
        // indexOfChannel by cid, not by row position.
        schedules.addAll(scheduleArr)

        // All channel views share this one LayoutParams object, so a change to one applies to all
        // of them.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(viewHeight))

        // 수신가능 리스트안에 있는 채널만
        var cnt = 0
        for (row in scheduleArr.indices) {
            // range caps how many selected channels are built. A range of 0 builds none.
            if ( cnt == range ) break

            if ( scheduleArr[row].bSelected ) {

                cnt++

                scheduleArr[row].bSelected = true

                (inflater.inflate(R.layout.item_schedule_channel, channelContainer, false) as TextView).apply {
                    this.layoutParams = layoutParams
                    text = scheduleArr[row].cTitle
                    channelViews.add(ChannelViewVo(scheduleArr[row].cid, this))
                }

                val programArr = scheduleArr[row].programArr
                val apvArr = ProgramViewArray()

                // Views are only inflated and stored here, not attached. channelViewCreate adds
                // them to the containers.
                val layout: LinearLayout = inflater.inflate(R.layout.layout_schedule_container, programContainer, false) as LinearLayout

                for (column in scheduleArr[row].programArr.indices) {
                    val program = scheduleArr[row].programArr[column]

                    // 첫 프로그램 시작시간 전까지 공백 처리
                    if ( column == 0 ) {
                        if (program.startTime > 0) {
                            // This is the blank before the first program. A program starting at
                            // 360 (06:00) is preceded by 360 minutes of empty width.
                            val tvBlank = createBlankView(program.startTime, layout)

                            apvArr.add(ProgramViewVo(true, tvBlank))
                        }
                    }
                    else if ( column in 1 until programArr.size ) {

                        val pre = programArr[column - 1]

                        // The blank width is the gap to the previous program's end. Start 120
                        // after end 90 gives 30 minutes.
                        val tvBlank = createBlankView(program.startTime - pre.endTime, layout)

                        apvArr.add(ProgramViewVo(true, tvBlank))
                    }
                    val programView = createProgramView(program, layout, scheduleArr[row].cTitle)
                    apvArr.add(ProgramViewVo(false, programView))

                    // 마지막 프로그램 이후 24시(1440)까지 공백 처리
                    if ( column == programArr.size - 1 ) {
                        // This fills the row to the end of the day. A last program ending at 1380
                        // leaves 60 minutes of blank.
                        val tvBlank = createBlankView((1440- program.endTime), layout)

                        apvArr.add(ProgramViewVo(true, tvBlank))
                    }

                }

                val programsViewVo = ProgramsViewVo(scheduleArr[row].cid, layout, apvArr)
                programsViews.add(programsViewVo)
            }
        }
    }

    /**
     * 결과 : 방송사 리스트 관련 커스팀뷰 생성
     *
     * @param channelContainer   방송사 리스트 컨테이너
     * @param programContainer   방송사 프로그램 리스트 컨테이너
     */
    fun channelViewCreate(channelContainer: ViewGroup, programContainer: ViewGroup) {
        // 기존 뷰 삭제
        channelContainer.removeAllViews()
        // Both containers are emptied first, because a view can have only one parent.
        programContainer.removeAllViews()

        for (view in channelViews.indices)
            channelContainer.addView(channelViews[view].view)

        // 해당 채널에 속한 프로그램 커스텀 뷰 생성
        for (channel in programsViews.indices) {
            programContainer.addView(programsViews[channel].containerView)
            // 해당 채널에 속한 프로그램 개수만큼
            for (program in programsViews[channel].programViewArr.indices)
                programsViews[channel].containerView.addView(programsViews[channel].programViewArr[program].view)

        }
    }

    /**
     * 결과 : 현재시간 바 설정
     *
     * @param currentTime    현재 min
     * @param toDay          오늘날 여부
     */
    fun currentTimeBarSet(currentTime: Int, toDay: Boolean) {
        this.currentTime = currentTime

        // The cast requires timeBar to sit in a FrameLayout.
        val timeBarParams = timeBar.layoutParams as FrameLayout.LayoutParams
        // This converts minutes since midnight to pixels. 810 (13:30) at 6 px per minute gives
        // 4860 px.
        timeBarParams.marginStart = currentTime * minuteWidth

        timeBarParams.width   = dpToPx(2)  // 바 뷰 두께
        // The bar spans every channel row: one row height times the channel count.
        timeBarParams.height  = dpToPx(viewHeight) * channelViews.size

        timeBar.layoutParams = timeBarParams
        timeBar.requestLayout()
        if ( !toDay )
            timeBar.visibility = View.GONE
        else
            timeBar.visibility = View.VISIBLE
    }

    /**
     * 결과 : 현재시간 프로그램 배경색 변경
     *
     * @param toDay      오늘날 여부
     */
    fun setCurrentSelect(toDay: Boolean) {
        for (programsViewsRow in programsViews.indices) {
            // 해당 채널에 속한 모든 프로그램 커스텀 뷰
            val programViewArr = programsViews[programsViewsRow].programViewArr
            // 해당 채널에 속한 프로그램 데이타
            val index = indexOfChannel(programsViews[programsViewsRow])
            // The loop stops at the first channel with no matching schedule. Later channels are
            // not updated.
            if (index == -1) return
            val programArr = schedules[index].programArr

            val apvArr = ProgramViewArray()
            for (column in programViewArr.indices) {
                // 빈 칸은 제외하고 카피
                if (!programViewArr[column].isEmpty)
                    // Blanks are dropped so that apvArr positions line up with the indices in
                    // programArr.
                    apvArr.add(programViewArr[column])

            }
            // 채널 안에 프로그램
            for (program in apvArr.indices) {
                val data = programArr[program]

                if ( isOnAir(data) && toDay ) apvArr[program].view.background =
                    ContextCompat.getDrawable(context, R.drawable.item_program_sel_background)
                else apvArr[program].view.background =
                    ContextCompat.getDrawable(context, R.drawable.item_program_background)
            }
        }

        var curMin: Int

        // 시간바에 현재시간 분 표시
        val currentDate = Date(System.currentTimeMillis())
        // This uses the device's default time zone, the same as isOnAir.
        val sdfHour = SimpleDateFormat("HH", Locale.getDefault())
        val sdfMin = SimpleDateFormat("mm", Locale.getDefault())
        curMin = (sdfHour.format(currentDate)).toInt() * 60
        curMin += (sdfMin.format(currentDate)).toInt()

        // 현재시간 color 변경
        for (time in timeViews.indices) {
            val minutes = time * 60
            // Both ends are inclusive, so at exactly 14:00 both the 13:00 and 14:00 headers are
            // coloured.
            if ( minutes <= curMin && minutes + 60 >= curMin && toDay )
                timeViews[time].setTextColor(ContextCompat.getColor(context, R.color.primary_400))
        }
    }

    /**
     * 결과 : 실시간 방송사 포커스 설정(좌 위치로 이동)
     *
     * @param scv        XwHorizontalScrollView View
     */
    fun setFocus(scv: XwHorizontalScrollView) {
        for (programsViewsRow in programsViews.indices) {
            // 해당 채널에 속한 모든 프로그램 커스텀 뷰
            val programViewArr = programsViews[programsViewsRow].programViewArr
            // 해당 채널에 속한 프로그램 데이타
            val index = indexOfChannel(programsViews[programsViewsRow])
            if (index == -1) return
            val programArr = schedules[index].programArr

            // 빈 항목은 삭제하고 카피
            val apvArr = ProgramViewArray()
            for (column in programViewArr.indices) {
                // 빈 칸은 제외하고 카피
                if (!programViewArr[column].isEmpty)
                    apvArr.add(programViewArr[column])

            }
            // 채널 안에 프로그램
            for (program in apvArr.indices) {
                val data = programArr[program]

                // 현재 시간에 방송하는 프로그램이면 해당 커스텀적 뷰 좌측으로 이동(focus)
                if ( isOnAir(data) ) {
                    // The scroll is posted so it runs after layout. Before that, view.left is
                    // still 0.
                    scv.post {
                        scv.smoothScrollTo(apvArr[program].view.left,0)
                    }

                    // Only the first on-air program found, in channel order, is scrolled to.
                    return
                }
            }
        }
    }

    /**
     * 결과 : 시간 뷰 생성(24시간) 관련
     *
     * @param container      시간항목 컨테이너
     */
    fun timeDataCreate(container: ViewGroup) {
        timeViews.clear() // 기존 삭제

        val layoutParams = ViewGroup.LayoutParams(hourWidth, ViewGroup.LayoutParams.MATCH_PARENT)

        for (element in 0 until 24) {

            (inflater.inflate(R.layout.item_schedule_time, container, false) as TextView).apply {
                this.layoutParams = layoutParams
                // XX:00 형식
                text = String.format("%02d:00", element)
                timeViews.add(this)
            }
        }
    }

    /**
     * 결과 : 시간 뷰 생성(24시간) 및 커스텀뷰 생성
     *
     * @param container      시간항목 컨테이너
     */
    fun timeViewCreate(container: ViewGroup) {
        container.removeAllViews()
        // 기존 뷰 삭제후 생성
        for (view in timeViews.indices) {
            container.addView(timeViews[view])
        }
    }

    /**
     * 결과 : 화면 축소
     */
    fun viewBlowDown() {
        for (view in timeViews) {
            val paramW: ViewGroup.LayoutParams = view.layoutParams
            // 기존 너비에서 뺌
            paramW.width -= scaleByRatio(hourWidth)
            view.layoutParams.width = paramW.width
            view.requestLayout()
        }
        for (channelViewVo in channelViews) {
            val paramH: ViewGroup.LayoutParams = channelViewVo.view.layoutParams
            // 높이는 계산만 하고 변경하지 않음
            paramH.height - scaleByRatio(hourWidth)
        }

        // 화면 축소로 인한 프로그램 너비 변환
        for (programsViewsRow in programsViews.indices) {
            // 해당 채널에 속한 모든 프로그램 커스텀 뷰
            val programViewArr = programsViews[programsViewsRow].programViewArr
            // 해당 채널에 속한 프로그램 데이타
            val index = indexOfChannel(programsViews[programsViewsRow])
            if (index == -1) continue
            val minutes = cellMinutes(programViewArr, schedules[index].programArr)

            // 채널 안에 프로그램
            for (program in programViewArr.indices) {

                val paramW: ViewGroup.LayoutParams = programViewArr[program].view.layoutParams
                // 기존 너비에서 뺌
                paramW.width -= scaleByRatio(minutes[program] * minuteWidth)
                programViewArr[program].view.layoutParams.width = paramW.width
                programViewArr[program].view.requestLayout()
            }
        }

        // 현재시간 바
        val currentTimeBar = timeBar.layoutParams as FrameLayout.LayoutParams
        // 기존 마진에서 변경
        currentTimeBar.marginStart -= scaleByRatio(currentTime * minuteWidth)

        timeBar.layoutParams = currentTimeBar
        timeBar.requestLayout()
    }

    /**
     * 결과 : 화면 확대
     */
    fun viewBlowUp() {
        for (view in timeViews) {
            val paramW: ViewGroup.LayoutParams = view.layoutParams
            // 기존 너비에서 더함
            paramW.width += scaleByRatio(hourWidth)
            view.layoutParams.width = paramW.width
            view.requestLayout()
        }

        for (channelViewVo in channelViews) {
            val paramH: ViewGroup.LayoutParams = channelViewVo.view.layoutParams
            // 높이는 계산만 하고 변경하지 않음
            paramH.height + scaleByRatio(hourWidth)
        }

        // 화면 확대로 인한 프로그램 너비 변환
        for (programsViewsRow in programsViews.indices) {
            // 해당 채널에 속한 모든 프로그램 커스텀 뷰
            val programViewArr = programsViews[programsViewsRow].programViewArr
            // 해당 채널에 속한 프로그램 데이타
            val index = indexOfChannel(programsViews[programsViewsRow])
            if (index == -1) continue
            val minutes = cellMinutes(programViewArr, schedules[index].programArr)

            // 채널 안에 프로그램
            for (program in programViewArr.indices) {

                val paramW: ViewGroup.LayoutParams = programViewArr[program].view.layoutParams
                // 기존 너비에서 더함
                paramW.width += scaleByRatio(minutes[program] * minuteWidth)
                programViewArr[program].view.layoutParams.width = paramW.width
                programViewArr[program].view.requestLayout()
            }
        }

        // 현재시간 바
        val currentTimeBar = timeBar.layoutParams as FrameLayout.LayoutParams
        // 기존 마진에서 변경
        currentTimeBar.marginStart += scaleByRatio(currentTime * minuteWidth)
        currentTimeBar.width   = dpToPx(2)
        timeBar.layoutParams = currentTimeBar
        timeBar.requestLayout()

    }

    /**
     * 결과 : EPG 공백 뷰 생성
     *
     * @param min      분(minutes)
     * @param group    상위뷰
     */
    private fun createBlankView(min: Int, group: ViewGroup) =
        (LayoutInflater.from(context).inflate(R.layout.item_schedule_program, group, false) as TextView).apply {

            // min is in minutes. A 30-minute gap at 6 px per minute is 180 px wide.
            layoutParams = ViewGroup.LayoutParams((minuteWidth * min), dpToPx(viewHeight))
            text = ""
            setOnClickListener {
                programClickListener.onProgramClick(0, "")
            }
        }

    /**
     * 결과 : 한 채널의 칸별 분(minutes). A program cell has its runtime; a blank cell the gap before
     * the next program, or the rest of the day after the last one, as channelDataCreate built it.
     */
    private fun cellMinutes(programViewArr: ProgramViewArray, programArr: ProgramArray): List<Int> {
        var next = 0
        return programViewArr.map { cell ->
            when {
                !cell.isEmpty -> programArr[next++].runTime
                next < programArr.size -> programArr[next].startTime - (if (next == 0) 0 else programArr[next - 1].endTime)
                else -> 1440 - programArr[next - 1].endTime
            }
        }
    }

    /**
     * 결과 : viewChangeRatio 값에 맞춰 값 반환
     *
     * @param value 분(minutes)
     */
    private fun scaleByRatio(value: Int) = value / viewChangeRatio

    /**
     * 결과 : 프로그램 커스텀 뷰에 맞는 방송사 위치 값 얻기
     *
     * @param vo 프로그램 커스텀 View Data
     */
    private fun indexOfChannel(vo: ProgramsViewVo): Int {
        for (index in 0 until schedules.size) {
            if (vo.channelId == schedules[index].cid)
                return index
        }
        return -1
    }

    /**
     * 결과 : 현재 방영중인 프로그램 여부
     *
     * @param vo 프로그램 데이타
     */
    private fun isOnAir(vo: ProgramVo) : Boolean {

        val currentDate = Date(System.currentTimeMillis())

        val sdfHour = SimpleDateFormat("HH", Locale.getDefault())  // 시간
        val sdfMin = SimpleDateFormat("mm", Locale.getDefault())  // 분

        // Current minutes since midnight: 13:30 gives 810.
        var curMin = (sdfHour.format(currentDate)).toInt() * 60

        curMin += (sdfMin.format(currentDate)).toInt()

        // Both start and end are inclusive. At a boundary minute, the program ending and the one
        // starting both count as on air.
        if ( vo.startTime <= curMin && curMin <= vo.endTime )
            return true
        else
            return false
    }

    /**
     * 방송사 커스텀 뷰 ArrayList 선언
     */
    class ChannelViewArray : ArrayList<ChannelViewVo>()

    /**
     * 방송사 커스텀 뷰 ArrayList 변수
     */
    data class ChannelViewVo(
        var cid: Int,
        var view: TextView
    )

}
