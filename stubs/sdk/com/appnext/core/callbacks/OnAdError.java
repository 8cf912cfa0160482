// Stand-in for the AppNext SDK (no registry serves it): interstitial load-error callback.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
