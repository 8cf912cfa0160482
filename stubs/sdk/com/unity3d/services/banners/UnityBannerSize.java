// Stand-in for the Unity Ads 3.x SDK (no registry serves it): a banner's size in dp.
package com.unity3d.services.banners;

public class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
