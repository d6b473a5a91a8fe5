/*
 * Fades the given view to alpha 0 over 220 ms and hides it in the end action, so it disappears
 * only after the fade has finished.
 */
package album.ui;

import android.view.View;

public final class FadeOutRunnable implements Runnable {
    public final View view;

    @Override
    public final void run() {
        view.animate().alpha(0.0F).setDuration(220L).withEndAction(new Runnable() {
            @Override
            public final void run() {
                // INVISIBLE, so the view keeps its layout space.
                FadeOutRunnable.this.view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    public FadeOutRunnable(View view) {
        this.view = view;
    }
}
