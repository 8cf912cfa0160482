// Stand-in for the AppNext SDK (no registry serves it): interstitial closed callback.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
