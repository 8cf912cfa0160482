// Stand-in for the AppNext SDK (no registry serves it): interstitial opened callback.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
