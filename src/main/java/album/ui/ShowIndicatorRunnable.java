package album.ui;

import base.BaseActivity;
import databinding.MainActivityBinding;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Shows the recording indicator; value 0 is VISIBLE.
 */
public final class ShowIndicatorRunnable implements Runnable {
    public final RecordingCallback owner;

    @Override
    public final void run() {
        BaseActivity activity = owner.activity;
        int state = MainActivity.DEFAULT_VALUE;
        ((MainActivityBinding) activity.binding).tvTime.setVisibility(0);
    }

    public ShowIndicatorRunnable(RecordingCallback owner) {
        this.owner = owner;
    }
}
