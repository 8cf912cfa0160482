// Stand-in for the AppNext SDK (no registry serves it): the native ad's media view in the app's layouts;
// NativeAd.setMediaView fills it with a plain placeholder ("AD" on a solid shape).
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMute(boolean mute) {
    }

    public void setAutoPLay(boolean autoPlay) {
    }
}
