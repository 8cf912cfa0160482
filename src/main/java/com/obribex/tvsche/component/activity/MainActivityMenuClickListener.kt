/*
 * Handles a click on one drawer menu entry: the entry's act value picks how its click_link is
 * opened, and then a hit for the entry's seq is sent to the server. The hit is sent on every
 * click, even when act matches none of the three cases. Its result is only logged, so a failed
 * count never reaches the user.
 */
package com.obribex.tvsche.component.activity

import android.util.Log
import android.view.View
import com.obribex.tvsche.common.ComDrawer
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.component.service.AppService
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.model.dataVo.MenuVo
import com.obribex.tvsche.retrofit.NetRetrofit
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//--------------------------------------------------------------------------------//
// Drawer 메뉴 클릭 이벤트 정의
//--------------------------------------------------------------------------------//
internal class MainActivityMenuClickListener(private val _menu:MenuVo, private val activity: MainActivity) : View.OnClickListener
{
    // /////////////////////////////////////////////////////
    override fun onClick(v: View?)
    {
        // An act value other than these three constants opens nothing but still falls through to
        // the hit report below.
        when (_menu.act)
        {
            Const.ACT_NORMAL -> ComEtc.openUrl(activity, _menu.click_link)          // 인테넷 바로 호출

            Const.ACT_WEB ->
            {  // 웹 브라우져 창으로 열기
                ComDrawer.openOnlyDefaultWeb(activity, _menu.click_link)
            }
            Const.ACT_MARKET ->
            {    // 마켓으로 열기
                // The market URL is opened only when the vendor store could not open it.
                if (!ComDrawer.openOnlyVenderMarket(activity, _menu.click_link) )
                {
                    ComDrawer.openMarketUrl(activity, _menu.click_link)
                }
            }
        }

        // 좌측메뉴 클릭 카운트 설정
        NetRetrofit.sendDrawHit(activity, _menu.seq, object : Callback<JsonObject>
        {
            override fun onFailure(call: Call<JsonObject>, t: Throwable)
            {
                Log.d(AppService.TAG, "fail to DrawerHit")
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>)
            {
                Log.d(AppService.TAG, "DrawerHit: OK")
            }
        })
    }
}
