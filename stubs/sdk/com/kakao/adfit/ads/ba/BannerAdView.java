// Stand-in for the Kakao AdFit SDK (no registry serves it): the banner view, an ad service.
// Nothing goes to a network: a load with a client id shows a plain placeholder ("AD" on a solid
// shape) and reports onAdLoaded; without one it reports onAdFailed.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends TextView {
    // AdFit's code for an ad request that cannot be made
    private static final int ERROR_LOAD_FAIL = 501;

    private String clientId;
    private AdListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTestMode(boolean testMode) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The answer comes later on the main thread, as the SDK's does.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            boolean loaded = clientId != null && !clientId.isEmpty();
            if (loaded) {
                setText("AD");
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.rgb(0xFF, 0xE8, 0x12));
            }
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailed(ERROR_LOAD_FAIL);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
