/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. The preview view: a plain TextureView that keeps its cover flag.
 */
package com.jiangdg.ausbc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {
    private boolean coverAspect;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true: the preview fills the view and is cropped; false: it fits inside the view. */
    public void setCoverAspect(boolean coverAspect) {
        this.coverAspect = coverAspect;
    }
}
