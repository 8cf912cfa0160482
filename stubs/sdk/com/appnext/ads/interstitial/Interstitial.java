// Stand-in for the AppNext SDK (no registry serves it): the interstitial, an ad service. Nothing goes to a
// network: a load with a placement id is ready at once, and showAd() opens a plain full-screen
// placeholder ("AD" on a solid shape) that closes on a tap or back; without an id the load fails.
package com.appnext.ads.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {
    private final Context context;
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    private OnAdClosed onAdClosed;
    private OnAdOpened onAdOpened;
    private boolean adLoaded;
    private boolean destroyed;

    public Interstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setMute(boolean mute) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (placementId == null || placementId.isEmpty()) {
                if (onAdError != null) onAdError.adError("No placement id");
                return;
            }
            adLoaded = true;
            if (onAdLoaded != null) onAdLoaded.adLoaded(placementId, AppnextAdCreativeType.STATIC);
        });
    }

    public void showAd() {
        if (!adLoaded || destroyed) return;
        adLoaded = false;
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x00, 0x89, 0x7B));
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        ad.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            if (onAdClosed != null) onAdClosed.onAdClosed();
        });
        dialog.show();
        if (onAdOpened != null) onAdOpened.adOpened();
    }

    public void destroy() {
        destroyed = true;
    }
}
