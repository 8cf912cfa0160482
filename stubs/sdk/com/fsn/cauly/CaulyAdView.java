// Stand-in for the Cauly SDK (no registry serves it): the banner view, an ad service. Nothing goes to a
// network: the view asks for its ad once it has its settings, and with an app id shows a plain
// placeholder ("AD" on a solid shape) and reports onReceiveAd; without one onFailedToReceiveAd.
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class CaulyAdView extends TextView {
    private CaulyAdViewListener listener;
    private boolean destroyed;

    public CaulyAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (adInfo.hasAppId()) {
                setText("AD");
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
            }
            if (listener == null) return;
            if (adInfo.hasAppId()) listener.onReceiveAd(this, true);
            else listener.onFailedToReceiveAd(this, -100, "No app id");
        });
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        this.listener = listener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
