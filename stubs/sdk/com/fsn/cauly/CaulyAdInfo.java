// Stand-in for the Cauly SDK (no registry serves it): the ad settings that the builders make.
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appId;
    final int layoutId;
    final int titleId;
    final int mainImageId;

    CaulyAdInfo(String appId, int layoutId, int titleId, int mainImageId) {
        this.appId = appId;
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.mainImageId = mainImageId;
    }

    boolean hasAppId() {
        return appId != null && !appId.isEmpty();
    }
}
