/*
 * Updates the recording timer label as mm:ss from the time since the manager's recordStartTime,
 * reposting itself every 500 ms; it stops as soon as recording is false or the manager is missing,
 * so each new recording needs a fresh post.
 */
package com.fenlerix.ruilishi;

import android.os.SystemClock;
import android.widget.TextView;

import java.text.DecimalFormat;

import app.camera.UvcCameraManager;

public final class RecordTimerTask implements Runnable {
    public final MainActivity activity;

    public RecordTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        UvcCameraManager controller = this.activity.cameraController;
        if (controller != null) {
            boolean recording = controller.recording;
            if (recording) {
                TextView timeView = this.activity.binding.tvTime;
                // Whole seconds; e.g. 125 000 ms elapsed shows "02:05".
                int seconds = (int) ((recording ? SystemClock.elapsedRealtime() - controller.recordStartTime : 0L) / 1000L);
                timeView.setText(new DecimalFormat("00").format(seconds / 60) + ":" + new DecimalFormat("00").format(seconds % 60));
                this.activity.timerHandler.postDelayed(this, 500L);
            }
        }

    }
}
