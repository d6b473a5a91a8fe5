package album.ui;

import app.base.BaseActivity;
import app.databinding.MainActivityBinding;

import com.fenlerix.ruilishi.MainActivity;

/**
 * Shows the recording indicator; value 0 is VISIBLE.
 */
public final class ShowIndicatorRunnable implements Runnable {
    public final RecordingCallback owner;

    @Override
    public final void run() {
        BaseActivity activity = owner.activity;
        int state = MainActivity.state;
        ((MainActivityBinding) activity.binding).recordingIndicator.setVisibility(0);
    }

    public ShowIndicatorRunnable(RecordingCallback owner) {
        this.owner = owner;
    }
}
