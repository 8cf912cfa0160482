/*
 * An exit confirmation dialog whose controls map to BaseDialog results: review gives RES_REVIEW,
 * cancel or a tap on the background gives RES_CANCEL, and exit gives RES_OK. When the stored ad
 * preferences select AdMob and give an exit native ad id, construction starts loading a native ad
 * into a container. The ad listener records whether loading succeeded, and showDialog shows or
 * hides the container by that flag. A back press sends no result; it releases the ad and dismisses
 * the dialog.
 */
package com.obribex.tvsche.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obribex.tvsche.R
import com.obribex.tvsche.preference.AdPreference
import com.lorratix.adfactory.AdFactory
import com.lorratix.adfactory.Ads
import com.lorratix.adfactory.listener.NativeAdsListener

class ExitDialog : BaseDialog {
    private lateinit var reviewButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var exitButton: TextView
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var nativeContainer: LinearLayout
    private var destroyed: Boolean = false
    private var ads: Ads? = null
    private var nativeLoaded = false

    val activity: Activity

    /**
     * Activity must be set before bindViews, which reads ad preferences through it, and
     * setContentView must come first so findViewById finds the views.
     */
    constructor(context: Activity) : super(context) {
        this.activity = context
        setContentView(R.layout.dialog_exit)
        bindViews()
        // The open animation is applied only when the dialog has a window.
        val window = getWindow()
        var param: WindowManager.LayoutParams? = null
        if (window != null) {
            param = window.getAttributes()
        }
        if (param != null) {
            param.windowAnimations = R.style.DialogAnimation
        }
    }

    private fun bindViews() {
        reviewButton = findViewById(R.id.tv_review)
        cancelButton = findViewById(R.id.tv_cancel)
        exitButton = findViewById(R.id.tv_exit)
        rootLayout = findViewById(R.id.cl_root)
        nativeContainer = findViewById(R.id.ll_native_container)
        // Taps on the buttons go to their own listeners; other taps on the root count as cancel.
        rootLayout.setOnClickListener { this@ExitDialog.sendResult(BaseDialog.RES_CANCEL, 0) }
        reviewButton.setOnClickListener { this@ExitDialog.sendResult(BaseDialog.RES_REVIEW, 0) }
        cancelButton.setOnClickListener { this@ExitDialog.sendResult(BaseDialog.RES_CANCEL, 0) }
        exitButton.setOnClickListener { this@ExitDialog.sendResult(BaseDialog.RES_OK, 0) }
        val adType: Int = AdPreference.readNewAdsType(activity)
        val adsAppId: String = AdPreference.readNewAdsAppId(activity)
        val strAdId: String = AdPreference.readNewAdsExitNative(activity)
        // Only the AdMob type with a non-empty exit id loads an ad; otherwise the container stays
        // hidden and nativeLoaded stays false.
        if (AdPreference.readNewAdsType(activity) == AdFactory.ADTYPE_ADMOB && strAdId.isNotEmpty()) {
            this.nativeContainer.visibility = View.VISIBLE
            this.nativeContainer.setBackgroundColor(Color.WHITE)
            ads = AdFactory.getAds(adType, activity, adsAppId)
            ads?.setNativeLayout(
                R.layout.ad_native_admob_large,
                R.layout.ad_native_cauly_large,
                R.layout.ad_native_facebook_large,
                R.layout.ad_native_appnext_large
            )
            // The outcome only sets nativeLoaded through nativeAdsListener; visibility is checked
            // again only in showDialog, so a load that finishes after showing does not change the
            // container.
            ads?.loadNative(nativeContainer, strAdId, nativeAdsListener)
        } else {
            this.nativeContainer.visibility = View.GONE
            this.nativeLoaded = false
        }
    }

    /**
     * This replaces BaseDialog's handling, so a back press gives the listener no RES_CANCEL.
     */
    override fun onBackPressed() {
        onDestroy()
    }

    /**
     * destroyed stops a later onNativeLoaded from marking the ad as loaded after teardown.
     */
    fun onDestroy() {
        if (ads != null) {
            ads?.onDestroy()
        }
        nativeLoaded = false
        destroyed = true
        this.dismiss()
    }

    /**
     * Both branches together cover every case, so the container always matches nativeLoaded when
     * the dialog appears.
     */
    fun showDialog() {
        if (nativeLoaded) {
            this.nativeContainer.visibility = View.VISIBLE
        } else if (!nativeLoaded) {
            this.nativeContainer.visibility = View.GONE
        }
        this.show()
    }

    /**
     * As a property initializer it runs before the secondary constructor body, so it is already
     * set when bindViews passes it to loadNative.
     */
    private val nativeAdsListener = object : NativeAdsListener {
        override fun onNativeFailToLoad(errorMessage: String) {
            nativeLoaded = false
        }

        override fun onNativeLoaded() {
            if (!destroyed) {
                nativeLoaded = true
            }
        }
    }
}
