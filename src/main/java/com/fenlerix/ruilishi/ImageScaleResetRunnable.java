/*
 * Animates the wrapped view's scale back to 1.0 over 150 ms; savePhoto uses it as the end action
 * of the thumbnail's 1.35x pulse.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.ImageView;

public final class ImageScaleResetRunnable implements Runnable {
    public final View view;

    public ImageScaleResetRunnable(ImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150L).start();
    }
}
