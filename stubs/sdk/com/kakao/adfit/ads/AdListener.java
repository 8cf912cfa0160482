// Stand-in for the Kakao AdFit SDK (no registry serves it): the ad listener RdAdFit sets.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
