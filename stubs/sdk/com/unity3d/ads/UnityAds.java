// Stand-in for the Unity Ads 3.x SDK (no registry serves it), an ad service. Nothing goes to a
// network: once initialized with a game id every placement id is ready, and show() opens a plain
// full-screen placeholder ("AD" on a solid shape) that closes on a tap or back.
package com.unity3d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static boolean initialized;
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, String gameId, boolean testMode, boolean enablePerPlacementLoad) {
        initialized = gameId != null && !gameId.isEmpty();
    }

    // The SDK keeps one listener; a new one replaces the old.
    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, String placementId) {
        IUnityAdsListener showListener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isReady(placementId)) {
                if (showListener != null) showListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
                return;
            }
            TextView ad = new TextView(activity);
            ad.setText("AD");
            ad.setTextColor(Color.WHITE);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(ad);
            ad.setOnClickListener(v -> dialog.dismiss());
            dialog.setOnDismissListener(d -> {
                if (showListener != null) showListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            });
            dialog.show();
            if (showListener != null) showListener.onUnityAdsStart(placementId);
        });
    }
}
