/*
 * Gives a view a rounded-rectangle outline over its full size with an 18 dp corner radius (54 px
 * at density 3); initView pairs it with clipToOutline on the album thumbnail.
 */
package com.fenlerix.ruilishi;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        float radius = view.getResources().getDisplayMetrics().density * 18.0F;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
