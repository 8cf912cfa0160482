/*
 * Reloads groups, channel links and ads from the database into the activity's lists. It then sorts
 * the links into five per-category lists and requests the schedule for the current date. A wait
 * dialog is shown on the main thread before the work and dismissed after it. The schedule request
 * is made only after every list has been filled.
 */
package com.obribex.tvsche.component.activity

import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.dao.DaoGroup
import com.obribex.tvsche.dao.DaoLink
import com.obribex.tvsche.dao.DaoXwAds
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.model.dataVo.LinkGroupVo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

//--------------------------------------------------------------------------------//
// 그룹,하부채널(탭)데이터 읽어오기(from db)
//--------------------------------------------------------------------------------//
internal class MainActivityLoadData(private val activity: MainActivity) {

    suspend fun CoroutineScope.load() {

        withContext(Dispatchers.Main) { activity.waitDialog.show() }  // 로딩중 다이얼로그 오픈

        // 1) [그룹] 읽기
        // 2) [채널탭] 읽기

        val jobData: Deferred<Unit> = async {
            // Clearing first keeps a repeated load from appending duplicates to these lists.
            activity.groups.clear()
            activity.adsList.clear()
            activity.links.clear()
            activity.jisangLinks.clear()
            activity.sportsLinks.clear()
            activity.generalLinks.clear()
            activity.kidsLinks.clear()
            activity.cableLinks.clear()

            // Groups are read before links because each link's group name is looked up from them
            // just below.
            DaoGroup.getGroupAll(activity, activity.groups)
            DaoLink.getLinkAll(activity, activity.links)  // 그룹별 채널링크
            DaoXwAds.getAdsAll(activity, activity.adsList)  // 광고
            for (l in activity.links) l.strGroupName = activity.groups.getName(l.nGroupId)  // dbgroup에 사용된 nGroupId의 이름을 검색해서 setting
            // Renumbering comes after the group names are set and before classification, so the
            // category lists receive links that are already renumbered.
            activity.links.renumber()
            // Only groups returned by getGkeyGroup take part in classification; a link whose group
            // is not among them stays only in links.
            val groupGkeys: ArrayList<LinkGroupVo> = activity.groups.getGkeyGroup()
            for (l in activity.links) {   // 그룹 키별로 채널링크 분류
                for (g in groupGkeys) {
                    if (l.nGroupId == g.nId) {
                        when (g.strGkey) {
                            // Radio-type links are kept out of every category list, as are links
                            // whose group key matches none of these five constants.
                            Const.GROUP_KEY_JISANG -> if (!l.isRadioTypeCheck) activity.jisangLinks.add(l)
                            Const.GROUP_KEY_SPORTS -> if (!l.isRadioTypeCheck) activity.sportsLinks.add(l)
                            Const.GROUP_KEY_GENERAL -> if (!l.isRadioTypeCheck) activity.generalLinks.add(l)
                            Const.GROUP_KEY_KIDS -> if (!l.isRadioTypeCheck) activity.kidsLinks.add(l)
                            Const.GROUP_KEY_CABLE -> if (!l.isRadioTypeCheck) activity.cableLinks.add(l)
                        }
                    }
                }
            }
        }

        // Awaiting keeps the dialog open until every list is filled; an exception thrown inside
        // the async block is rethrown here, so the dialog stays open.
        jobData.await()

        withContext(Dispatchers.Main) { activity.waitDialog.dismiss() } // 로딩중 다이얼로그 닫기

        // Called after the dialog is dismissed, on whatever dispatcher the caller's coroutine
        // uses.
        activity.requestScheduleList(ComTime.date)
    }
}
