/*
 * Makes the time label visible through the binding of the RecordingCallback's activity; it touches
 * a view, so it has to run on the UI thread.
 */
package album.ui;

import android.view.View;

import base.BaseActivity;
import databinding.MainActivityBinding;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Shows the recording indicator.
 */
public final class ShowIndicatorRunnable implements Runnable {
    public final RecordingCallback owner;

    @Override
    public final void run() {
        BaseActivity activity = owner.activity;
        ((MainActivityBinding) activity.binding).tvTime.setVisibility(View.VISIBLE);
    }

    public ShowIndicatorRunnable(RecordingCallback owner) {
        this.owner = owner;
    }
}
