/*
 * Plays one video whose path comes from the intent's path extra, inside a player view driven by a
 * standard controller with prepare, complete, error, playback, gesture and title components. A
 * state listener logs the video size when playback starts and logs switches between normal and
 * full-screen modes. Lifecycle methods keep the player in step with the activity: leaving while
 * preparing releases it, leaving while playing pauses it and records that, and coming back resumes
 * only such a pause.
 */
package com.fenlerix.ruilishi;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import base.BaseActivity;

import databinding.ActivityVedioBinding;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.L;

public class VedioActivity extends BaseActivity<ActivityVedioBinding> {

    public String videoPath;
    public VideoView videoView;
    /** Set when onPause paused a playing video, so onResume plays it on. */
    public boolean pausedOnLeave;
    /**
     * Single listener instance registered on the player in initView; both callbacks only log.
     */
    public final BaseVideoView.SimpleOnStateChangeListener mOnStateChangeListener = new BaseVideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == BaseVideoView.STATE_PLAYING) {
                // Size is read once playback starts; index 0 is logged as width and index 1 as
                // height.
                int[] videoSize = videoView.getVideoSize();
                L.d("视频宽：" + videoSize[0]);
                L.d("视频高：" + videoSize[1]);
            }

        }

        @Override
        public void onPlayerStateChanged(int playerState) {
            switch (playerState) {
                case BaseVideoView.PLAYER_NORMAL:
                    Log.e("TAG", "onPlayerStateChanged: >>>>>>>>>>>>>>>小屏");
                    break;
                case BaseVideoView.PLAYER_FULL_SCREEN:
                    Log.e("TAG", "onPlayerStateChanged: >>>>>>>>>>>>>>>全屏");
                    break;
            }
        }
    };

    @Override
    public ActivityVedioBinding createBinding() {
        // Root is cast to RelativeLayout; id tracks the lookup in progress so the exception names
        // the missing view.
        View view = getLayoutInflater().inflate(R.layout.activity_vedio, null, false);
        int id;
        missingId:
        {
            id = R.id.player;
            VideoView player = ViewBindings.findChildViewById(view, id);
            if (player == null) break missingId;
            id = R.id.topBar;
            QMUITopBarLayout topBar = ViewBindings.findChildViewById(view, id);
            if (topBar == null) break missingId;
            return new ActivityVedioBinding((RelativeLayout) view, player, topBar);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void initView() {
        binding.topBar.setTitle("").setTextColor(getColor(R.color.white));
        binding.topBar.setBackgroundResource(R.color.color_transparent);
        binding.topBar.updateBottomDivider(0, 0, 0, 0);
        binding.topBar.addLeftImageButton(R.mipmap.back_icon, R.mipmap.back_icon).setOnClickListener(v -> {
            finish();
        });
        // Assigned before the intent check, so onPause, onResume and onDestroy still have a player
        // even when no intent arrives.
        videoView = binding.player;
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("path");
            StandardVideoController controller = new StandardVideoController(this);
            controller.setEnableOrientation(false);
            PrepareView prepareView = new PrepareView(this);
            // setClickStart makes the prepare view start playback when it is clicked.
            prepareView.setClickStart();
            controller.addControlComponent(prepareView);
            controller.addControlComponent(new CompleteView(this));
            controller.addControlComponent(new ErrorView(this));
            controller.addControlComponent(new VodControlView(this));
            controller.addControlComponent(new GestureView(this));
            controller.setCanChangePosition(false);
            TitleView titleBar = new TitleView(this);
            controller.addControlComponent(titleBar);
            titleBar.setTitle("");
            // Controller options and components are all set up before the controller is attached
            // here.
            videoView.setVideoController(controller);
            // Listener is added before start so the first state changes are logged.
            videoView.addOnStateChangeListener(mOnStateChangeListener);
            // The path extra goes to setUrl as read, including when it is null.
            videoView.setUrl(videoPath);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, whatever state the player is in.
        videoView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // State 1 (preparing) is released; a playing video is paused until onResume.
        int currentPlayState = videoView.getCurrentPlayState();
        //仍在准备中时释放
        if (currentPlayState == BaseVideoView.STATE_PREPARING) {
            videoView.release();
        } else if (currentPlayState == BaseVideoView.STATE_PLAYING) {
            // The flag marks a pause made here; a video already paused by the user is not in the
            // playing state, so it stays paused after onResume.
            videoView.pause();
            pausedOnLeave = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedOnLeave) {
            // Flag is cleared before resuming so the next pause and resume cycle starts fresh.
            pausedOnLeave = false;
            videoView.resume();
        }
    }

}
