// Stand-in for the AppNext SDK (no registry serves it): banner callbacks, each empty unless overridden.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public abstract class BannerListener {
    public void onAdLoaded(String placementId, AppnextAdCreativeType creativeType) {
    }

    public void onError(AppnextError error) {
    }
}
