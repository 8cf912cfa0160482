// Stand-in for the Cauly SDK (no registry serves it): builds native ad settings: the app's layout and the
// ids of its views. The placeholder fills the title and the main image; the other ids are taken.
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder {
    private final String appId;
    private int layoutId;
    private int titleId;
    private int mainImageId;

    public CaulyNativeAdInfoBuilder(String appId) {
        this.appId = appId;
    }

    public CaulyNativeAdInfoBuilder layoutID(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CaulyNativeAdInfoBuilder sponsorVisible(boolean visible) {
        return this;
    }

    public CaulyNativeAdInfoBuilder adRatio(String ratio) {
        return this;
    }

    public CaulyNativeAdInfoBuilder titleID(int id) {
        titleId = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder mainImageID(int id) {
        mainImageId = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder subtitleID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder textID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder iconImageID(int id) {
        return this;
    }

    public CaulyNativeAdInfoBuilder clickingView(int id) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appId, layoutId, titleId, mainImageId);
    }
}
