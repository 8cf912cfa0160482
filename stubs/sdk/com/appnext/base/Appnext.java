// Stand-in for the AppNext SDK (no registry serves it): SDK start-up, which has nothing to set up here.
package com.appnext.base;

import android.content.Context;

public final class Appnext {
    private Appnext() {
    }

    public static void init(Context context) {
    }
}
