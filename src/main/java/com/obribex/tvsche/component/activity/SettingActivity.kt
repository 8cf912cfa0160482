/*
 * Shows the settings screen, with the installed version compared against the version code kept in
 * AppPreference and an on/off switch for notices. onCreate binds the views first, then registers
 * listeners, then fills the version and notice labels, because each later step touches the
 * lateinit views. showVersionInfo sets updateAvailable once, and that flag decides whether tapping
 * the update label opens the market URL or only shows a toast. The alarm flag lives in
 * preferences; useAlarm is a copy that updateNoticeState reloads.
 */
package com.obribex.tvsche.component.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.obribex.tvsche.R
import com.obribex.tvsche.common.ComApp
import com.obribex.tvsche.common.ComDrawer
import com.obribex.tvsche.common.ComEtc
import com.obribex.tvsche.lib.MyToast
import com.obribex.tvsche.preference.AppPreference

class SettingActivity : AppCompatActivity() {
    private lateinit var btnBack: ConstraintLayout
    private lateinit var btnNoticeSetting: TextView
    private lateinit var tvUpdate: TextView
    private lateinit var tvNoticeState: TextView
    private lateinit var tvVersion: TextView
    /**
     * Working copy of the stored alarm flag, refreshed from AppPreference by updateNoticeState, so
     * a toggle flips the last stored value.
     */
    private var useAlarm: Boolean = false
    //기기에서 사용중인 버전이 서버에 등록된 버전보다 구버전인 경우
    private var updateAvailable: Boolean = false

    /**
     * Created on first use, after the activity exists, so the toast helper gets a usable context.
     */
    private val myToast by lazy { MyToast(this) }

    /**
     * Paired with the popup animation started in openSetting, so the back button and the back view
     * both leave the same way.
     */
    private fun closeActivity() {
        finish()
        ComEtc.closePopupAnimation(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Must run before the three calls below, since they read or write the bound lateinit views
        // and would throw on unbound ones.
        viewBind()
        setClickListeners()
        showVersionInfo()
        updateNoticeState()
    }

    override fun onBackPressed() {
        closeActivity()
    }

    private fun viewBind() {
        btnBack = findViewById(R.id.cl_back)
        btnNoticeSetting = findViewById(R.id.tv_notice_setting)
        tvUpdate = findViewById(R.id.tv_update)
        tvVersion = findViewById(R.id.tv_version)
        tvNoticeState = findViewById(R.id.tv_notice_state)
    }

    private fun showVersionInfo() {
        // The version name shown comes from preferences, not from the package, while the
        // comparison below mixes both sources.
        tvVersion.text = resources.getString(R.string.setting_version_current) + " : " + AppPreference.readAppVersionName(this)

        // 기기 버전 체크하여 구버전인지 아닌지 추가
        if (AppPreference.readAppVersionCode(this) > ComApp.getAppVersionNo(this)) {
            // Stored code greater than the installed code means a newer build exists, e.g. stored
            // 12 vs installed 10 gives true; equal or lower codes keep it false.
            updateAvailable = true
            tvUpdate.text = resources.getString(R.string.setting_version_old)
        } else {
            tvUpdate.text = resources.getString(R.string.setting_version_new)
        }
    }
    private fun setClickListeners() {
        btnBack.setOnClickListener { closeActivity() }
        btnNoticeSetting.setOnClickListener { toggleNotice() }
        tvUpdate.setOnClickListener { handleUpdateClick() }
    }

    /**
     * Flips, persists, then rereads through updateNoticeState, so the label shows what was written
     * to preferences.
     */
    private fun toggleNotice() {
        useAlarm = !useAlarm
        AppPreference.writeUseAlarm(this, useAlarm)
        updateNoticeState()

        val messageId = if (useAlarm) R.string.toast_push_on else R.string.toast_push_off
        myToast.show(messageId)
    }

   private fun updateNoticeState() {
       useAlarm = AppPreference.readUseAlarm(this)
       // Both branches fill the same format string, differing only in the ON or OFF argument.
       tvNoticeState.text = if (useAlarm) String.format(getString(R.string.setting_notice_current), "ON") else String.format(getString(R.string.setting_notice_current), "OFF")
    }

    private fun handleUpdateClick() {
        if (updateAvailable) {
            // With no market URL stored, the tap does nothing.
            AppPreference.readMarketUrl(this)?.let {
                ComDrawer.openMarketUrl(this, it)
            }
        } else {
            myToast.show(R.string.setting_version_new)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * Starts the settings screen on top of the caller, which stays open, unlike openUpdate.
         */
        fun openSetting(act: Activity) {
            val intent = Intent(act, SettingActivity::class.java)
            act.startActivity(intent)
            ComEtc.openPopupAnimation(act)
        }
    }
}
