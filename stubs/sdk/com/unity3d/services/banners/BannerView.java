// Stand-in for the Unity Ads 3.x SDK (no registry serves it): the banner view, an ad service.
// Nothing goes to a network: with Unity Ads initialized and a placement id, load() shows a plain
// placeholder ("AD" on a solid shape) and reports onBannerLoaded; otherwise onBannerFailedToLoad.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import com.unity3d.ads.UnityAds;

public class BannerView extends TextView {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.width * density));
        setMinHeight((int) (size.height * density));
        setGravity(Gravity.CENTER);
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (!UnityAds.isReady(placementId)) {
                if (listener != null) listener.onBannerFailedToLoad(this, new BannerErrorInfo("Unity Ads not initialized or no placement id"));
                return;
            }
            setText("AD");
            setTextColor(Color.WHITE);
            setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
            if (listener != null) listener.onBannerLoaded(this);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
