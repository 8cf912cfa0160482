// Stand-in for the AppNext SDK (no registry serves it): the banner view, an ad service. Nothing goes to a
// network: a load with a placement id shows a plain placeholder ("AD" on a solid shape) and reports
// onAdLoaded; without one it reports onError. The answer comes later on the main thread.
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public class BannerView extends TextView {
    private String placementId;
    private BannerListener listener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerSize(BannerSize size) {
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            boolean loaded = placementId != null && !placementId.isEmpty();
            if (loaded) {
                setText("AD");
                setTextColor(Color.WHITE);
                setBackgroundColor(Color.rgb(0x00, 0x89, 0x7B));
            }
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(placementId, AppnextAdCreativeType.STATIC);
            else listener.onError(new AppnextError("No placement id"));
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
