// Stand-in for the AppNext SDK (no registry serves it): banner sizes.
package com.appnext.banners;

public enum BannerSize { BANNER }
