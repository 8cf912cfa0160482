// Stand-in for the AppNext SDK (no registry serves it): the native ad, an ad service. Nothing goes to a
// network: a load with a placement id gives a plain placeholder ad (title "AD", a solid icon and
// a solid media shape with "AD") and reports onAdLoaded; without one it reports onError.
package com.appnext.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public class NativeAd {
    private static final int COLOR = Color.rgb(0x00, 0x89, 0x7B);

    private final Context context;
    private final String placementId;
    private NativeAdListener listener;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (placementId == null || placementId.isEmpty()) listener.onError(this, new AppnextError("No placement id"));
            else listener.onAdLoaded(this, AppnextAdCreativeType.STATIC);
        });
    }

    public String getAdTitle() {
        return "AD";
    }

    public String getAdDescription() {
        return "";
    }

    public String getStoreRating() {
        return "";
    }

    public String getIconURL() {
        return "";
    }

    // No download: the icon is a solid shape.
    public void downloadAndDisplayImage(Context context, ImageView imageView, String url) {
        imageView.setImageDrawable(new ColorDrawable(COLOR));
    }

    public void setMediaView(MediaView mediaView) {
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(COLOR);
        mediaView.removeAllViews();
        mediaView.addView(ad, new MediaView.LayoutParams(MediaView.LayoutParams.MATCH_PARENT, MediaView.LayoutParams.MATCH_PARENT));
    }

    public void registerClickableViews(View view) {
    }

    public void setNativeAdView(NativeAdView view) {
    }

    public void destroy() {
        destroyed = true;
    }
}
