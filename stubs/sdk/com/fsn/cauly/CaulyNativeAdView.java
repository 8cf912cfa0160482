// Stand-in for the Cauly SDK (no registry serves it): the native ad view, an ad service. Nothing goes to
// a network: a request with an app id inflates the app's layout, puts "AD" in its title and a solid
// shape in its main image, and reports onReceiveNativeAd; without an id onFailedToReceiveNativeAd.
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaulyNativeAdView extends FrameLayout {
    private CaulyAdInfo adInfo;
    private CaulyNativeAdViewListener listener;
    private boolean destroyed;

    public CaulyNativeAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setAdViewListener(CaulyNativeAdViewListener listener) {
        this.listener = listener;
    }

    public void request() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (!adInfo.hasAppId()) {
                listener.onFailedToReceiveNativeAd(this, -100, "No app id");
                return;
            }
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(adInfo.layoutId, this, true);
            if (adInfo.titleId != 0) ((TextView) findViewById(adInfo.titleId)).setText("AD");
            if (adInfo.mainImageId != 0) findViewById(adInfo.mainImageId).setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
            listener.onReceiveNativeAd(this, true);
        });
    }

    public void attachToView(ViewGroup parent) {
        parent.addView(this);
    }

    public void destroy() {
        destroyed = true;
    }
}
