// Stand-in for the Cauly SDK (no registry serves it): the interstitial, an ad service. Nothing goes to a
// network: a request with an app id is received at once, and show() opens a plain full-screen
// placeholder ("AD" on a solid shape) that closes on a tap or back; without an id the request fails.
package com.fsn.cauly;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class CaulyInterstitialAd {
    private CaulyAdInfo adInfo;
    private CaulyInterstitialAdListener listener;
    private Activity activity;

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestInterstitialAd(Activity activity) {
        this.activity = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adInfo.hasAppId()) listener.onReceiveInterstitialAd(this, true);
            else listener.onFailedToReceiveInterstitialAd(this, -100, "No app id");
        });
    }

    public void show() {
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        ad.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onClosedInterstitialAd(this);
        });
        dialog.show();
    }
}
