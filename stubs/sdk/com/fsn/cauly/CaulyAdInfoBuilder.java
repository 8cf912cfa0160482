// Stand-in for the Cauly SDK (no registry serves it): builds banner and interstitial settings; the
// display options have no effect on the placeholder.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String appId;

    public CaulyAdInfoBuilder(String appId) {
        this.appId = appId;
    }

    public CaulyAdInfoBuilder effect(String effect) {
        return this;
    }

    public CaulyAdInfoBuilder bannerHeight(String bannerHeight) {
        return this;
    }

    public CaulyAdInfoBuilder statusbarHide(boolean hide) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appId, 0, 0, 0);
    }
}
