// Stand-in for the AppNext SDK (no registry serves it): a banner request, with no options here.
package com.appnext.banners;

public class BannerAdRequest {
}
