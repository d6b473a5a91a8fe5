/*
 * Animates the view's scale back to 1.0 on both axes over 120 ms, starting from whatever scale it
 * currently has.
 */
package album.ui;

import android.view.View;

public final class ScaleUpRunnable implements Runnable {
    public final View view;

    public ScaleUpRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(120L).start();
    }
}
