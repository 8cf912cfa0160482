/*
 * Shows an already loaded AdFit banner as a full-screen interstitial activity. The caller uses
 * openInterstitial, which starts this activity with no transition and stores the banner, listener
 * and ClearHandler in companion statics. onCreate reads those statics, moves the banner into the
 * layout, reports the open and starts the timer. Back or the close button finishes the activity
 * and reports the close, and onDestroy releases everything.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.kakao.adfit.ads.ba.BannerAdView
import com.lorratix.adfactory.listener.InterstitialAdsListener

class AdfitInterstitial : AppCompatActivity() {

    /**
     * Lazy so findViewById runs only after setContentView in onCreate; reading it earlier would
     * find no view for this non-null property.
     */
    private val container: LinearLayout by lazy {
        findViewById(R.id.Interstital_Fl)
    }

    private val closeBtn: LinearLayout by lazy {
        findViewById(R.id.adfit_interstitial_close_ll)
    }

    /**
     * Closes without calling super, so the listener hears the close exactly as with the close
     * button.
     */
    override fun onBackPressed() {
        finish()
        listener?.onInterstitialClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adfit_interstitial)

        // Hides the status bar so the banner fills the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        banner?.let {

            // A view can have only one parent, so the banner is detached from any earlier
            // container before addView; this also clears that container's other children.
            if (it.parent != null) {
                (it.parent as ViewGroup).removeAllViews()
            }
            container.addView(it)
        }

        println("XwAds_AdFit : interstitial is Open")
        listener?.onInterstitialOpend()
        // Starts the countdown when the ad is shown; onDestroy cancels it if it has not fired.
        clearHandler?.startTime()


        closeBtn.setOnClickListener {
            finish()
            println("Xwads_Adfit : Interstitial is Closed")
            listener?.onInterstitialClose()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the banner, stops a timeout that has not come yet and runs reload, then clears
        // every static so a later open cannot reuse this banner, listener or timer.
        banner?.destroy()
        clearHandler?.cancelTimeout()
        reload()
        banner = null
        listener = null
        clearHandler = null
    }

    /**
     * Mirrors the activity's pause and resume onto the banner.
     */
    override fun onPause() {
        super.onPause()
        banner?.pause()
    }

    override fun onResume() {
        super.onResume()
        banner?.resume()
    }

    companion object {

        const val EXTRA_ACTIVITY = "EXTRA_ACTIVITY"

        private var banner: BannerAdView? = null
        private var listener: InterstitialAdsListener? = null
        private var clearHandler: ClearHandler? = null
        /**
         * Hook set from outside and run on every destroy; the default does nothing.
         */
        var reload: () -> Unit = { }

        /**
         * Stores the banner, listener and handler that onCreate will read.
         */
        val openInterstitial: (Activity, BannerAdView, InterstitialAdsListener?, ClearHandler?) -> Unit =
            { activity, banner, intListener, clearInterHandler ->

                val intent = Intent(activity, AdfitInterstitial::class.java)
                intent.putExtra(EXTRA_ACTIVITY, activity::class.java)

                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)

                Companion.banner = banner
                listener = intListener
                clearHandler = clearInterHandler
            }
    }

}
