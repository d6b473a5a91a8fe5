/*
 * Runs the USB camera preview screen: it builds the view binding, places movable buttons from
 * saved preferences, holds camera start behind a privacy dialog and runtime permissions, and hands
 * the preview view and itself to the UvcCameraManager instance returned by getInstance. A
 * once-a-second refresh loop reads the manager's state (frames, fps, bandwidth, recoveries,
 * recording) into a status line and hides the connect tips once frames arrive. Order across the
 * lifecycle matters: initView wires the views and may call startCamera, onStop stores when and at
 * which frame count the screen was covered, and onResume uses those marks to decide whether to
 * recover the stream. onDestroy releases the manager and resets the references and counters this
 * activity left on it. Captured photos go through savePhoto, which publishes them to the gallery
 * depending on SDK level and refreshes the album thumbnail.
 */
package com.fenlerix.ruilishi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.camera.CameraUVC;
import com.jiangdg.ausbc.widget.AspectRatioTextureView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import album.ui.CameraSettingListener;
import album.ui.CapturePhotoClickListener;
import album.ui.HidePanelClickListener;
import album.ui.ImageSaver;
import album.ui.OpenAlbumClickListener;
import album.ui.OpenSettingsClick;
import album.ui.PhotoModeClickListener;
import album.ui.RecordVideoClickListener;
import album.ui.ResolutionDialogClick;
import album.ui.RotateClickListener;
import album.ui.ToggleSettingsClickListener;
import album.ui.VideoModeClickListener;
import album.ui.ViewPositionRunnable;

import app.camera.HealCheckTask;
import app.camera.UsbDeviceCallback;
import app.camera.UvcCameraManager;

import app.ui.AlbumScanner;
import app.ui.PermissionSettingsHelper;
import app.ui.PrivacyAgreeListener;
import app.ui.PrivacyDisagreeListener;
import app.ui.PrivacyLinkSpan;

import databinding.MainActivityBinding;
import util.ViewUtils;
import base.BaseActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import windowutil.WindowUtils;

/**
 * EasyPermissions reports results through onPermissionsGranted and onPermissionsDenied, which only
 * act on request code 10010 used by requestCameraPermission.
 */
public class MainActivity extends BaseActivity<MainActivityBinding> implements EasyPermissions.PermissionCallbacks {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Checked by onNewIntent, which rescans USB devices only while this is false.
     */
    public boolean paused;
    public LinearLayout topLayout;
    public ConstraintLayout.LayoutParams topBarParams;
    /**
     * Same view as binding.cameraView, cached in initView; applyPreviewZoom does nothing until it
     * is set.
     */
    public AspectRatioTextureView cameraView;
    /**
     * Built in initView with a single stream; if building or loading fails, the pool may stay null
     * or the id stay 0, and onDestroy null-checks the pool.
     */
    public SoundPool soundPool;
    public int shutterSoundId = 0;
    /**
     * True selects photo mode; updateModeTabs reads it to show either the capture or the recording
     * button, and setPhotoMode is the only place that changes it.
     */
    public boolean photoMode = true;
    /**
     * One-shot guard set whenever permissions are requested; onResume requests again only while it
     * is false and clears it once the permissions are held.
     */
    public boolean permissionRequested;
    /**
     * Keeps onResume from showing the settings dialog more than once until the permissions are
     * found granted again.
     */
    public boolean rationaleShown;
    /**
     * Makes startCamera do its work only once per activity instance.
     */
    public boolean cameraStarted;
    /** Whether the camera is open, as the manager last reported it. */
    public boolean cameraOpened;

    /**
     * Full permission set that getCameraPermissions returns below Android 10.
     */
    public final String[] requiredPermissions = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Installed in startCamera just before cameraController is assigned, so each callback
     * null-checks the manager.
     */
    public final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            UvcCameraManager controller = MainActivity.this.cameraController;
            if (controller != null) {
                controller.onSurfaceReady();
            }
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            UvcCameraManager controller = MainActivity.this.cameraController;
            if (controller != null) {
                controller.writeDiagLog("SURF: destroyed");
                controller.surfaceReady = false;
            }
            // Returning true tells the TextureView to release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            UvcCameraManager controller = MainActivity.this.cameraController;
            if (controller != null) {
                // A size change is handled like a newly available surface, so the manager runs its
                // ready handling again.
                controller.onSurfaceReady();
            }
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * RecordTimerTask reposts itself on this handler every 500 ms while recording; onDestroy
     * removes any pending run.
     */
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public final RecordTimerTask timerRunnable = new RecordTimerTask(this);

    public AlertDialog alertDialog;
    /**
     * Main-thread handler for the status loop; initView and onStart remove any pending run before
     * posting, so only one loop is active, and onStop and onDestroy stop it.
     */
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Rebuilds the diagnostic status once a second; a closed camera shows just "NC", an open one
     * something like "CONN · 1280x720 · 30fps · bw-auto1.0 · healed-x2".
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraController != null && binding != null) {
                String status;
                if (cameraController.isCameraOpened()) {
                    StringBuilder builder = new StringBuilder("CONN");

                    // The preview size comes from the camera request, which may be absent; any
                    // exception here only drops the size part of the line.
                    try {
                        MultiCameraClient.ICamera camera;
                        if ((camera = cameraController.camera) != null && camera.getCameraRequest() != null) {
                            builder.append(" · ").append(cameraController.camera.getCameraRequest().getPreviewWidth()).append("x").append(cameraController.camera.getCameraRequest().getPreviewHeight());
                        }
                    } catch (Exception ignored) {
                    }

                    // fps is rounded to nearest by adding 0.5 before the int cast, e.g. 29.6
                    // becomes 30; the bandwidth factor is appended straight after "bw-auto" or
                    // "bw" with no space.
                    builder.append(" · ").append((int) (cameraController.fps + 0.5F)).append("fps").append(" · ").append(cameraController.bandwidthAdjustEnabled ? "bw-auto" : "bw").append(cameraController.bandwidthFactor);
                    if (cameraController.recording) {
                        builder.append(" · REC");
                    }

                    // At most one of these three tails is added: no frames yet wins over recovery
                    // counts, and more than 3 recoveries replaces the count with a replug hint.
                    if (cameraController.frameCount <= 0) {
                        builder.append(" · wait-ff");
                    } else if (cameraController.recoverCount > 3) {
                        builder.append(" · heal-stop: replug");
                    } else if (cameraController.recoverCount > 0) {
                        builder.append(" · healed-x").append(cameraController.recoverCount);
                    }

                    // Added when automatic bandwidth is on, its step has reached 3 and the
                    // measured rate is above 0 but below 12 fps.
                    if (cameraController.bandwidthAdjustEnabled && cameraController.bandwidthStep == 3 && cameraController.fps > 0.0F && cameraController.fps < 12.0F) {
                        builder.append(" · bw-floor: manual");
                    }

                    status = builder.toString();
                } else {
                    status = "NC";
                }

                binding.tvDiag.setText(status);
                // The tips are hidden only once frames have actually arrived, not merely when the
                // camera reports open; this loop never shows them again, onResume does that.
                boolean streaming = cameraController.isCameraOpened() && cameraController.frameCount > 0;
                if (streaming && binding.linearConnectTips.getVisibility() == View.VISIBLE) {
                    binding.linearConnectTips.setVisibility(View.GONE);
                }
            }

            // Rescheduled even when the manager or binding is still null, so the loop keeps
            // polling until they exist.
            refreshHandler.postDelayed(this, 1000L);
        }
    };
    public UvcCameraManager cameraController;

    /**
     * Inflates the layout without a parent and checks each required view in turn; missingId always
     * holds the id being checked, so a break out of the labeled block names exactly the view that
     * was absent.
     */
    @Override
    public final MainActivityBinding createBinding() {
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        int missingId;
        lookup:
        {
            missingId = R.id.album_thumb_box;
            FrameLayout albumThumbBox = (FrameLayout) ViewUtils.findChildViewById(root, missingId);
            if (albumThumbBox == null) {
                break lookup;
            }
            missingId = R.id.camera_view;
            AspectRatioTextureView cameraTextureView = (AspectRatioTextureView) ViewUtils.findChildViewById(root, missingId);
            if (cameraTextureView == null) {
                break lookup;
            }
            missingId = R.id.filter_image;
            ImageView filterImage = (ImageView) ViewUtils.findChildViewById(root, missingId);
            if (filterImage == null) {
                break lookup;
            }
            missingId = R.id.ibtn_capture;
            ImageButton ibtnCapture = (ImageButton) ViewUtils.findChildViewById(root, missingId);
            if (ibtnCapture == null) {
                break lookup;
            }
            missingId = R.id.ibtn_recording;
            ImageButton ibtnRecording = (ImageButton) ViewUtils.findChildViewById(root, missingId);
            if (ibtnRecording == null) {
                break lookup;
            }
            missingId = R.id.iv_adjust;
            ImageButton ivAdjust = (ImageButton) ViewUtils.findChildViewById(root, missingId);
            if (ivAdjust == null) {
                break lookup;
            }
            // Checked for presence only; iv_connect, preview_container and relative_alb are not
            // passed to the binding.
            missingId = R.id.iv_connect;
            if ((ImageView) ViewUtils.findChildViewById(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.iv_resolution_ratio;
            ImageButton ivResolutionRatio = (ImageButton) ViewUtils.findChildViewById(root, missingId);
            if (ivResolutionRatio == null) {
                break lookup;
            }
            missingId = R.id.iv_screen_ratio;
            ImageButton ivScreenRatio = (ImageButton) ViewUtils.findChildViewById(root, missingId);
            if (ivScreenRatio == null) {
                break lookup;
            }
            missingId = R.id.iv_set;
            ImageButton ivSet = (ImageButton) ViewUtils.findChildViewById(root, missingId);
            if (ivSet == null) {
                break lookup;
            }
            missingId = R.id.linear_connect_tips;
            LinearLayout linearConnectTips = (LinearLayout) ViewUtils.findChildViewById(root, missingId);
            if (linearConnectTips == null) {
                break lookup;
            }
            missingId = R.id.panel_adjust;
            LinearLayout panelAdjust = (LinearLayout) ViewUtils.findChildViewById(root, missingId);
            if (panelAdjust == null) {
                break lookup;
            }
            missingId = R.id.preview_container;
            if ((FrameLayout) ViewUtils.findChildViewById(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.relative_alb;
            if ((ConstraintLayout) ViewUtils.findChildViewById(root, missingId) == null) {
                break lookup;
            }
            missingId = R.id.relative_set;
            LinearLayout relativeSet = (LinearLayout) ViewUtils.findChildViewById(root, missingId);
            if (relativeSet == null) {
                break lookup;
            }
            missingId = R.id.sb_brightness;
            SeekBar sbBrightness = (SeekBar) ViewUtils.findChildViewById(root, missingId);
            if (sbBrightness == null) {
                break lookup;
            }
            missingId = R.id.sb_contrast;
            SeekBar sbContrast = (SeekBar) ViewUtils.findChildViewById(root, missingId);
            if (sbContrast == null) {
                break lookup;
            }
            missingId = R.id.sb_saturation;
            SeekBar sbSaturation = (SeekBar) ViewUtils.findChildViewById(root, missingId);
            if (sbSaturation == null) {
                break lookup;
            }
            missingId = R.id.seg_mode;
            LinearLayout segMode = (LinearLayout) ViewUtils.findChildViewById(root, missingId);
            if (segMode == null) {
                break lookup;
            }
            missingId = R.id.tv_adjust_close;
            TextView tvAdjustClose = (TextView) ViewUtils.findChildViewById(root, missingId);
            if (tvAdjustClose == null) {
                break lookup;
            }
            missingId = R.id.tv_connect_tip;
            TextView tvConnectTip = (TextView) ViewUtils.findChildViewById(root, missingId);
            if (tvConnectTip == null) {
                break lookup;
            }
            missingId = R.id.tv_diag;
            TextView tvDiag = (TextView) ViewUtils.findChildViewById(root, missingId);
            if (tvDiag == null) {
                break lookup;
            }
            missingId = R.id.tv_mode_photo;
            TextView tvModePhoto = (TextView) ViewUtils.findChildViewById(root, missingId);
            if (tvModePhoto == null) {
                break lookup;
            }
            missingId = R.id.tv_mode_video;
            TextView tvModeVideo = (TextView) ViewUtils.findChildViewById(root, missingId);
            if (tvModeVideo == null) {
                break lookup;
            }
            missingId = R.id.tv_time;
            TextView tvTime = (TextView) ViewUtils.findChildViewById(root, missingId);
            if (tvTime == null) {
                break lookup;
            }
            missingId = R.id.view_flash;
            View viewFlash = ViewUtils.findChildViewById(root, missingId);
            if (viewFlash == null) {
                break lookup;
            }
            // The root is cast to ConstraintLayout, so the layout's top element must be one.
            return new MainActivityBinding((ConstraintLayout) root, albumThumbBox, cameraTextureView, filterImage,
                    ibtnCapture, ibtnRecording, ivAdjust, ivResolutionRatio, ivScreenRatio, ivSet,
                    linearConnectTips, panelAdjust, relativeSet, sbBrightness, sbContrast, sbSaturation, segMode,
                    tvAdjustClose, tvConnectTip, tvDiag, tvModePhoto, tvModeVideo, tvTime, viewFlash);
        }
        // Reached only through a break, that is when a lookup returned null.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Touch-down events are tested against the adjust panel's window bounds before normal
     * dispatch; every other event goes to the window and then to onTouchEvent without calling
     * super.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View panel;
            boolean outside;
            if ((panel = binding.panelAdjust).getVisibility() != View.GONE) {
                int[] location = new int[2];
                panel.getLocationInWindow(location);
                float left = location[0];
                float top = location[1];
                // The edges count as outside because of <= and >=; e.g. with the panel at x 100 to
                // 400, a tap at x 400 closes it.
                outside = ev.getX() <= left || ev.getX() >= (float) panel.getWidth() + left || ev.getY() <= top || ev.getY() >= (float) panel.getHeight() + top;
            } else {
                outside = false;
            }

            // a touch outside the adjust panel closes it
            if (outside) {
                // The event is still dispatched normally; the panel only hides 100 ms later.
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        binding.panelAdjust.setVisibility(View.GONE);
                    }
                }, 100L);
            }

            return super.dispatchTouchEvent(ev);
        } else {
            return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
    }

    /**
     * Uses the coordinates saved under btn_cx_<key> and btn_cy_<key>; -1 is the default for
     * nothing saved, and a single saved coordinate without the other also counts as nothing saved.
     */
    public static void applyDraggablePosition(View view, ConstraintLayout layout, String key) {
        float centerX = SPUtils.getInstance().getFloat("btn_cx_" + key, -1.0F);
        float centerY = SPUtils.getInstance().getFloat("btn_cy_" + key, -1.0F);
        if (!(centerX < 0.0F) && !(centerY < 0.0F)) {
            // remember the original parent and params so the button can be put back later
            if (view.getTag(R.id.iv_screen_ratio) == null && view.getParent() != layout) {
                // Only the first move records the original parent and params in the tag; later
                // calls find the tag and skip re-parenting, and a view that is already a direct
                // child of layout is neither moved nor tagged.
                ViewGroup parent = (ViewGroup) view.getParent();
                view.setTag(R.id.iv_screen_ratio, new Object[]{parent, view.getLayoutParams()});
                parent.removeView(view);
                // The new params pin the view to the layout's top-start with no margins; the saved
                // coordinates go to the posted ViewPositionRunnable.
                ConstraintLayout.LayoutParams params;
                (params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layout.addView(view, params);
            }

            // Deferred with post rather than applied immediately, and the method returns without
            // touching the tag.
            view.post(new ViewPositionRunnable(view, layout, centerX, centerY));
            return;
        }
        // With no saved position, a view tagged by an earlier move returns to its original parent
        // with its original params and the tag is cleared; an untagged view is left where it is.
        Object tag = view.getTag(R.id.iv_screen_ratio);
        if (tag != null) {
            Object[] saved = (Object[]) tag;
            ViewGroup originalParent = (ViewGroup) saved[0];
            ViewGroup.LayoutParams originalParams = (ViewGroup.LayoutParams) saved[1];
            ViewGroup parent;
            if ((parent = (ViewGroup) view.getParent()) != null) {
                parent.removeView(view);
            }

            if (originalParent != null) {
                originalParent.addView(view, originalParams);
            }

            view.setTag(R.id.iv_screen_ratio, null);
        }
    }

    /**
     * Re-applies saved positions for the seven movable controls; run from initView and every
     * onResume. Both shutter buttons read the "capture" key, so they share one saved position.
     */
    public final void applyButtonPositions() {
        MainActivityBinding viewBinding = this.binding;
        ConstraintLayout root = viewBinding.rootView;
        applyDraggablePosition(viewBinding.ivAdjust, root, "adjust");
        applyDraggablePosition(viewBinding.ivResolutionRatio, root, "res");
        applyDraggablePosition(viewBinding.ivSet, root, "set");
        applyDraggablePosition(viewBinding.segMode, root, "mode");
        applyDraggablePosition(viewBinding.ibtnCapture, root, "capture");
        applyDraggablePosition(viewBinding.ibtnRecording, root, "capture");
        applyDraggablePosition(viewBinding.albumThumbBox, root, "album");
    }

    /**
     * Scales the preview by the saved preview_zoom, raised to at least 1, e.g. 0.8 becomes 1; with
     * a 1920x1080 view a zoom of 1.5 applies, while a 1080x1920 view or one not yet laid out
     * (width 0) resets the scale to 1.
     */
    public final void applyPreviewZoom() {
        if (this.cameraView != null) {
            float scale = 1.0F;
            float zoom = SPUtils.getInstance().getFloat("preview_zoom", 1.0F);
            if (zoom < 1.0F) {
                zoom = 1.0F;
            }

            // zoom only applies in landscape
            if (this.cameraView.getWidth() > 0 && this.cameraView.getWidth() >= this.cameraView.getHeight()) {
                scale = zoom;
            }
            this.cameraView.setScaleX(scale);
            this.cameraView.setScaleY(scale);
        }
    }

    /**
     * Re-anchors the rotate button from the rotate_pos setting, then moves the album box to the
     * side the button does not use. Every constraint and margin is cleared first so anchors from
     * an earlier position cannot linger; "rb" and any unknown value fall to the last branch,
     * bottom-right.
     */
    public final void placeRotateButton() {
        String position = SPUtils.getInstance().getString("rotate_pos", "rb");
        ImageButton rotateButton = this.binding.ivScreenRatio;
        // One dp in whole pixels, rounded; e.g. density 2.75 gives 3, so a 24 dp margin becomes 72
        // px.
        int dp = (int) (getResources().getDisplayMetrics().density + 0.5F);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rotateButton.getLayoutParams();
        params.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
        params.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        params.endToStart = ConstraintLayout.LayoutParams.UNSET;
        params.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        params.startToStart = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.setMargins(0, 0, 0, 0);
        if ("lb".equals(position)) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftMargin = 24 * dp;
            params.bottomMargin = 30 * dp;
        } else if ("rm".equals(position)) {
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = R.id.preview_container;
            params.bottomToBottom = R.id.preview_container;
            params.rightMargin = 24 * dp;
        } else if ("lm".equals(position)) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = R.id.preview_container;
            params.bottomToBottom = R.id.preview_container;
            params.leftMargin = 24 * dp;
        } else if ("rt".equals(position)) {
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = R.id.relative_set;
            params.rightMargin = params.topMargin = 12 * dp;
        } else if ("lt".equals(position)) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToBottom = R.id.relative_set;
            params.leftMargin = 16 * dp;
            params.topMargin = 12 * dp;
        } else if ("custom".equals(position)) {
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            rotateButton.post(new RotateButtonPlacer(rotateButton));
        } else {
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightMargin = 24 * dp;
            params.bottomMargin = 30 * dp;
        }

        rotateButton.setLayoutParams(params);
        // The album box goes to the end side only when the rotate button sits at left-bottom;
        // every other position puts it at the start side with a 24 dp left margin.
        View albumBox = this.binding.albumThumbBox;
        ConstraintLayout.LayoutParams albumParams;
        (albumParams = (ConstraintLayout.LayoutParams) albumBox.getLayoutParams()).endToEnd = ConstraintLayout.LayoutParams.UNSET;
        albumParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
        if ("lb".equals(position)) {
            albumParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            albumParams.setMarginEnd(24 * dp);
            albumParams.leftMargin = 0;
        } else {
            albumParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            albumParams.leftMargin = 24 * dp;
            albumParams.rightMargin = 0;
        }

        albumBox.setLayoutParams(albumParams);
    }

    /**
     * Publishes a captured JPEG at path to the gallery and refreshes the album thumbnail; upscaled
     * only changes the diagnostic log and the toast text.
     */
    public final void savePhoto(String path, boolean upscaled) {
        try {
            File file;
            // Diagnostic only; the catch also covers a null cameraController, so logging cannot
            // stop the save.
            this.cameraController.writeDiagLog("PIC: sdk" + Build.VERSION.SDK_INT + " exists=" + (file = new File(path)).exists() + " len=" + file.length() + " up=" + upscaled);
        } catch (Exception ignored) {
        }

        // From Android 10 the media scanner only indexes the file where it is; older versions copy
        // it into the public Pictures folder first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                MediaScannerConnection.scanFile(this.context, new String[]{path}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public final void onScanCompleted(String scannedPath, Uri uri) {
                        MainActivity.this.cameraController.writeDiagLog("SCAN: " + scannedPath + " -> " + uri);
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            // copy into the public Pictures folder, fall back to saving the decoded bitmap
            boolean copied = false;
            String copiedPath;
            try {
                File source = new File(path);
                // The copy keeps the source file's name, so a file with that name already in
                // Pictures is overwritten.
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), source.getName());
                // try-with-resources closes both streams even when the copy throws; any Throwable
                // leaves copied false and leads to the bitmap fallback.
                try (FileInputStream input = new FileInputStream(source);
                     FileOutputStream output = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];

                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                }
                copied = true;
                copiedPath = target.getAbsolutePath();
            } catch (Throwable error) {
                error.printStackTrace();
                copiedPath = null;
            }

            if (copied) {
                try {
                    MediaScannerConnection.scanFile(this.context, new String[]{copiedPath}, new String[]{"image/jpeg"}, null);
                } catch (Exception ignored) {
                }
            } else {
                // The fallback decodes the whole image and hands it to ImageSaver; the warning
                // toast appears only when that also fails or throws.
                boolean saved = false;
                try {
                    saved = ImageSaver.saveBitmap(this.context, BitmapFactory.decodeFile(path));
                } catch (Exception error) {
                    error.printStackTrace();
                }

                if (!saved) {
                    Toasty.warning(this.context, "照片系统相册转存失败（请检查存储权限）").show();
                }
            }
        }

        (new Handler(this.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                // Posted to the main looper so the UI update runs on the UI thread whatever thread
                // called savePhoto, and skipped if the activity is finishing or destroyed by then.
                MainActivity activity = MainActivity.this;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The thumbnail loads from the saved path, with ic_empty_photo while loading
                    // and on error.
                    RequestBuilder<Drawable> builder = Glide.with((Context) activity.context).load(path).placeholder(R.drawable.ic_empty_photo).error(R.drawable.ic_empty_photo);
                    builder.into(activity.binding.filterImage);
                    Toasty.normal(activity.context, upscaled ? "拍照成功（低清已放大至≥1280×720）" : "拍照成功").show();

                    try {
                        ImageView thumb = activity.binding.filterImage;
                        // Pulse: grow to 1.35x in 110 ms, then ImageScaleResetRunnable shrinks it
                        // back to 1.0 in 150 ms.
                        thumb.animate().scaleX(1.35F).scaleY(1.35F).setDuration(110L).withEndAction(new ImageScaleResetRunnable(thumb)).start();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Sets up the views, then either shows the privacy dialog or starts the camera, loads the
     * newest photo as thumbnail, wires every control, starts the status loop and loads the shutter
     * sound.
     */
    @Override
    public final void initView() {
        this.topBarParams = (ConstraintLayout.LayoutParams) (this.topLayout = this.binding.relativeSet).getLayoutParams();
        // The top bar is pushed below the status bar plus 30 px.
        this.topBarParams.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(this) + 30, 0, 0);
        this.topLayout.setLayoutParams(this.topBarParams);
        this.cameraView = this.binding.cameraView;
        this.cameraView.setCoverAspect(true);
        this.binding.filterImage.setClipToOutline(true);
        // Rounded clipping of the thumbnail comes from RoundOutlineProvider together with
        // clipToOutline.
        this.binding.filterImage.setOutlineProvider(new RoundOutlineProvider());
        // Runs on every layout of the preview: the render size is pushed to the camera only when
        // width or height changed, while the label position and the zoom are refreshed every time.
        this.cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                MainActivity activity = MainActivity.this;
                if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
                    UvcCameraManager controller;
                    if ((controller = activity.cameraController) != null) {
                        // Zero sizes and a missing camera are skipped; setRenderSize failures are
                        // ignored.
                        if (width > 0 && height > 0 && controller.camera != null) {
                            try {
                                controller.camera.setRenderSize(width, height);
                                controller.writeDiagLog("RS: " + width + "x" + height);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                MainActivityBinding viewBinding = activity.binding;
                if (viewBinding != null && activity.cameraView != null) {
                    View diagView = viewBinding.tvDiag;
                    // keep the diagnostics label pinned to the preview's top-left corner
                    if (diagView.getParent() == activity.cameraView.getParent()) {
                        int previewLeft = activity.cameraView.getLeft();
                        int previewTop = activity.cameraView.getTop();
                        // The offset is 10 dp; e.g. density 3 and a preview at (0, 120) give
                        // margins of 30 and 150 px.
                        int offset = (int) (activity.getResources().getDisplayMetrics().density * 10.0F);
                        FrameLayout.LayoutParams diagParams = (FrameLayout.LayoutParams) diagView.getLayoutParams();
                        diagParams.gravity = Gravity.TOP | Gravity.START;
                        diagParams.leftMargin = previewLeft + offset;
                        diagParams.topMargin = previewTop + offset;
                        diagView.setLayoutParams(diagParams);
                    }
                }

                // Re-evaluated on every layout, so turning between landscape and portrait switches
                // the zoom on and off.
                activity.applyPreviewZoom();
            }
        });
        // Tabs are styled first so they match the default photo mode.
        this.updateModeTabs();
        // While the private flag is unset, the camera is not started here; the dialog's agree and
        // disagree listeners take over, the agree path receiving PrivacyCallback.
        if (!SPUtils.getInstance().getBoolean("private", false)) {
            PrivacyCallback callback = new PrivacyCallback();
            Dialog dialog = new Dialog(ActivityUtils.getTopActivity(), R.style.NormalDialogStyle);
            View dialogView = View.inflate(ActivityUtils.getTopActivity(), R.layout.dialog_privace, null);
            TextView contentView = (TextView) dialogView.findViewById(R.id.tv_content);
            TextView agreeView = (TextView) dialogView.findViewById(R.id.tv_agreee);
            TextView disagreeView = (TextView) dialogView.findViewById(R.id.tv_unAgree);
            agreeView.setOnClickListener(new PrivacyAgreeListener(dialog, callback));
            disagreeView.setOnClickListener(new PrivacyDisagreeListener(dialog));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String content = contentView.getText().toString();
            SpannableString spannable = new SpannableString(content);
            builder.append(spannable);
            // Characters 55 to 61 of the layout's text become the clickable, coloured link, so
            // that text must be at least 61 characters long or setSpan throws.
            builder.setSpan(new PrivacyLinkSpan(this), 55, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(this.getColor(R.color.color_3965F8)), 55, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod lets the span receive clicks; the transparent highlight hides the
            // press colour.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setHighlightColor(Color.TRANSPARENT);
            contentView.setText(builder);
            dialog.setContentView(dialogView);
            // The dialog can only be closed through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowUtils.setupWindow(window);
            WindowManager.LayoutParams attributes = window.getAttributes();
            float widthRatio = 0.65F;
            // The dialog is 65% of the screen width, e.g. 702 px on a 1080 px wide screen.
            attributes.width = (int) (widthRatio * ScreenUtils.getScreenWidth());
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            dialog.show();
        } else {
            this.startCamera();
        }

        RequestManager manager = Glide.with((Context) this.context);
        ArrayList<AlbumBean> photos;
        // Media folders depend on SDK level: public Movies and Pictures from Android 10, the app's
        // own "vedio" and "pic" subfolders before; only the photo list is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AlbumScanner.listVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath());
            photos = AlbumScanner.listPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        } else {
            File filesDir;
            AlbumScanner.listVideos(String.valueOf(filesDir = UVCKit.getAppContext().getExternalFilesDir(null)) + File.separator + "vedio");
            photos = AlbumScanner.listPhotos(filesDir + File.separator + "pic");
        }

        // the newest photo becomes the album thumbnail
        String latestPath = "";
        // A null list leaves latestPath empty; a strictly greater time wins, so among equal times
        // the first photo in the list is kept.
        if (photos != null) {
            long latestTime = -1L;
            for (int index = 0; index < photos.size(); index++) {
                AlbumBean bean = photos.get(index);
                long time = bean.getTime();
                String beanPath = bean.getPath();
                if (time > latestTime) {
                    latestPath = beanPath;
                    latestTime = time;
                }
            }
        }

        manager.load(latestPath).placeholder(R.drawable.ic_empty_photo).error(R.drawable.ic_empty_photo).into(this.binding.filterImage);
        this.placeRotateButton();
        this.applyButtonPositions();
        this.binding.ivScreenRatio.setOnClickListener(new RotateClickListener(this));
        this.binding.ibtnCapture.setOnClickListener(new CapturePhotoClickListener(this));
        this.binding.ibtnRecording.setOnClickListener(new RecordVideoClickListener(this));
        this.binding.filterImage.setOnClickListener(new OpenAlbumClickListener(this));
        this.binding.ivAdjust.setOnClickListener(new ToggleSettingsClickListener(this));
        this.binding.tvAdjustClose.setOnClickListener(new HidePanelClickListener(this));
        // All three seek bars use CameraSettingListener and differ only in the int constant passed
        // along with the activity.
        this.binding.sbBrightness.setOnSeekBarChangeListener(new CameraSettingListener(this, -2147483647));
        this.binding.sbContrast.setOnSeekBarChangeListener(new CameraSettingListener(this, -2147483646));
        this.binding.sbSaturation.setOnSeekBarChangeListener(new CameraSettingListener(this, -2147483640));
        this.binding.tvModePhoto.setOnClickListener(new PhotoModeClickListener(this));
        this.binding.tvModeVideo.setOnClickListener(new VideoModeClickListener(this));
        this.binding.ivSet.setOnClickListener(new OpenSettingsClick(this));
        this.binding.ivResolutionRatio.setOnClickListener(new ResolutionDialogClick(this));
        // Visibility follows show_diag; onResume reads it again.
        this.binding.tvDiag.setVisibility(SPUtils.getInstance().getBoolean("show_diag", false) ? View.VISIBLE : View.GONE);
        Handler handler = this.refreshHandler;
        Runnable runnable = this.refreshRunnable;
        // Removing first keeps a single pending refresh even if onStart already posted one.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000L);

        try {
            AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            // One stream at a time is enough for the shutter sound; a failure here is printed and
            // initView continues.
            this.soundPool = (new SoundPool.Builder()).setMaxStreams(1).setAudioAttributes(attributes).build();
            this.shutterSoundId = this.soundPool.load(this, R.raw.shutter, 1);
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Binds the shared manager to this activity and preview, sets bandwidth and resolution from
     * settings, registers a new USB client, opens devices already attached, schedules the
     * manager's watch task and requests missing permissions; cameraStarted makes later calls
     * no-ops.
     */
    public final void startCamera() {
        if (!this.cameraStarted) {
            this.cameraStarted = true;
            // Surface events reach the manager from here on; the listener null-checks because
            // cameraController is only assigned two lines later.
            this.cameraView.setSurfaceTextureListener(this.textureListener);
            UvcCameraManager manager = UvcCameraManager.getInstance();
            this.cameraController = manager;
            AspectRatioTextureView previewView = this.cameraView;
            UvcCameraManager.ActivityCallback callback = new MainActivityListener();
            manager.activity = this;
            manager.previewView = previewView;
            manager.activityCallback = callback;
            manager.startCameraTime = SystemClock.elapsedRealtime();
            // Automatic bandwidth defaults to on and forces the factor to 1; in manual mode the
            // saved factor is capped at 1, e.g. 1.4 becomes 1.0 while 0.6 stays.
            manager.bandwidthAdjustEnabled = SPUtils.getInstance().getBoolean("bw_auto", true);
            float factor;
            if (manager.bandwidthAdjustEnabled) {
                factor = 1.0F;
            } else {
                factor = SPUtils.getInstance().getFloat("bandwidth_factor", 1.0F);
            }

            manager.bandwidthFactor = factor;
            if (factor > 1.0F) {
                manager.bandwidthFactor = 1.0F;
            }

            // Compat mode forces 640x480 before the defaults are copied, so defaultWidth and
            // defaultHeight follow it.
            if (UvcCameraManager.isCompatMode()) {
                manager.previewWidth = 640;
                manager.previewHeight = 480;
            }

            manager.defaultWidth = manager.previewWidth;
            manager.defaultHeight = manager.previewHeight;
            // release runs before the new client is created and registered.
            manager.release();
            manager.deviceConnectListener = new UsbDeviceCallback(manager);
            manager.cameraClient = new MultiCameraClient(this, manager.deviceConnectListener);
            manager.cameraClient.register();
            manager.cameraClient.openDebug(true);
            List<UsbDevice> devices;
            // Devices already attached at start are handled now, and deviceSeen is set; a device
            // whose id is already in cameraMap is skipped.
            if ((devices = manager.cameraClient.getDeviceList(new ArrayList<>())) != null && !devices.isEmpty()) {
                manager.deviceSeen = true;
                int index = 0;

                for (int count = devices.size(); index < count; ++index) {
                    UsbDevice device = devices.get(index);
                    if (device != null && !manager.cameraMap.containsKey(device.getDeviceId())) {
                        manager.createCamera(device);
                        // Each new camera enters the opening state before its USB permission is
                        // requested.
                        manager.setCameraState(UvcCameraManager.CAMERA_STATE_OPENING);
                        manager.requestPermission(device);
                    }
                }
            }

            // Removing first keeps a single pending watch task; it first runs 800 ms after start.
            manager.handler.removeCallbacks(manager.watchTask);
            manager.handler.postDelayed(manager.watchTask, 800L);
            // Whatever the controller runs through hardwareButtonAction behaves exactly like a tap on
            // the capture button.
            this.cameraController.hardwareButtonAction = new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.binding.ibtnCapture.performClick();
                }
            };
            // permissionOverride mirrors the camera-permission check at start; onResume and
            // onPermissionsGranted update it later.
            boolean cameraGranted = this.hasCameraPermissions();
            this.cameraController.permissionOverride = cameraGranted;
            int sdk = Build.VERSION.SDK_INT;
            // on Android 13+ either full or user-selected media access is enough
            boolean mediaMissing = !(sdk < Build.VERSION_CODES.TIRAMISU || this.checkSelfPermission("android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED || this.checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED);
            // Any missing camera or media permission triggers one combined request.
            if (!cameraGranted || mediaMissing) {
                this.requestCameraPermission();
            }

            // The connect tips act as a retry button whose action depends on the manager's state;
            // taps in other states do nothing.
            this.binding.linearConnectTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MainActivity activity = MainActivity.this;
                    UvcCameraManager controller = activity.cameraController;
                    if (controller != null) {
                        int state;
                        if ((state = controller.cameraState) == UvcCameraManager.CAMERA_STATE_NO_PERMISSION) {
                            try {
                                // Without camera permission this opens the app's system settings
                                // page, falling back to a toast if that screen cannot be started.
                                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName())));
                            } catch (Exception error) {
                                Toasty.normal(activity.context, "请到系统设置授予相机权限").show();
                            }
                        } else if (state == UvcCameraManager.CAMERA_STATE_FAILED) {
                            // After a failed open the failure streak is reset and USB permission
                            // is requested again for the first listed device only; with no device
                            // listed the state becomes NO_DEVICE.
                            controller.openFailStreak = 0;
                            controller.writeDiagLog("RETRY:usb-perm");

                            try {
                                MultiCameraClient client = controller.cameraClient;
                                List<UsbDevice> deviceList;
                                if (client != null) {
                                    deviceList = client.getDeviceList(new ArrayList<>());
                                } else {
                                    deviceList = null;
                                }

                                if (deviceList != null && !deviceList.isEmpty()) {
                                    controller.setCameraState(UvcCameraManager.CAMERA_STATE_OPENING);
                                    controller.requestPermission(deviceList.get(0));
                                } else {
                                    controller.setCameraState(UvcCameraManager.CAMERA_STATE_NO_DEVICE);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Request code 10010 is what onPermissionsGranted and onPermissionsDenied match on.
     */
    public final void requestCameraPermission() {
        this.permissionRequested = true;
        this.requestPermissions(1, this.getCameraPermissions(), 10010);
    }

    /**
     * Permission set by SDK level: 33 and up camera plus image and video media, 30 to 32 camera
     * plus read storage, 29 camera plus write storage, below 29 the three in requiredPermissions.
     */
    public final String[] getCameraPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"} : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"} : (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ? new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"} : this.requiredPermissions));
    }

    /**
     * From Android 13 only the camera permission is checked, so a denied media permission does not
     * count as missing here; earlier levels need the whole set.
     */
    public final boolean hasCameraPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? EasyPermissions.hasPermissions(this, "android.permission.CAMERA") : EasyPermissions.hasPermissions(this, this.getCameraPermissions());
    }

    /**
     * Switching is refused with a toast while recording; choosing the current mode does nothing.
     */
    public final void setPhotoMode(boolean photo) {
        UvcCameraManager controller;
        if ((controller = this.cameraController) != null && controller.recording) {
            Toasty.normal(this.context, "正在录制").show();
        } else if (this.photoMode != photo) {
            this.photoMode = photo;
            this.updateModeTabs();
        }
    }

    /**
     * Styles the two mode tabs and swaps the shutter buttons; a null binding is ignored.
     */
    public final void updateModeTabs() {
        MainActivityBinding viewBinding = this.binding;
        if (viewBinding != null) {
            // style ^ 1 flips BOLD (1) and NORMAL (0), so the video tab always gets the opposite
            // weight.
            int style = this.photoMode ? Typeface.BOLD : Typeface.NORMAL;
            // The selected tab is black; the other gets the fixed non-black colour constant.
            int color = this.photoMode ? Color.BLACK : -1711276033;
            viewBinding.tvModePhoto.setTextColor(color);
            viewBinding.tvModePhoto.setTypeface(null, style);
            viewBinding.tvModePhoto.setBackgroundResource(this.photoMode ? R.drawable.bg_mode_selected : android.R.color.transparent);
            color = this.photoMode ? -1711276033 : Color.BLACK;
            viewBinding.tvModeVideo.setTextColor(color);
            viewBinding.tvModeVideo.setTypeface(null, style ^ 1);
            viewBinding.tvModeVideo.setBackgroundResource(this.photoMode ? android.R.color.transparent : R.drawable.bg_mode_selected);
            // INVISIBLE rather than GONE keeps the hidden button's space, so the layout does not
            // shift when switching.
            int visibility = this.photoMode ? View.VISIBLE : View.INVISIBLE;
            viewBinding.ibtnCapture.setVisibility(visibility);
            visibility = this.photoMode ? View.INVISIBLE : View.VISIBLE;
            viewBinding.ibtnRecording.setVisibility(visibility);
        }
    }

    /**
     * Stops both loops and the sound pool, ends any recording, releases the manager and resets the
     * fields this activity and its session set on it, so a later startCamera sees no stale
     * references, counters or timers.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.refreshHandler.removeCallbacks(this.refreshRunnable);

        try {
            if (this.soundPool != null) {
                this.soundPool.release();
                this.soundPool = null;
            }
        } catch (Exception ignored) {
        }

        this.timerHandler.removeCallbacks(this.timerRunnable);
        if (this.cameraController != null) {
            try {
                // Recording stops before release; errors are swallowed so the cleanup continues.
                if (this.cameraController.recording) {
                    this.cameraController.stopRecord();
                }
            } catch (Throwable ignored) {
            }

            UvcCameraManager controller = this.cameraController;
            controller.release();
            controller.activityCallback = null;
            controller.activity = null;
            controller.previewView = null;
            controller.cameraState = UvcCameraManager.CAMERA_STATE_NO_DEVICE;
            controller.deviceSeen = false;
            controller.surfaceReady = false;
            controller.deviceConnectListener = null;
            controller.openFailStreak = 0;
            controller.failCount = 0;
            controller.backoffUntil = 0L;
            controller.openStartTime = 0L;
            controller.permissionOverride = false;
            controller.cameraOpenedLastTick = false;
            controller.sessionStartTime = 0L;
            // -1 means no frames yet, which the status loop shows as wait-ff.
            controller.frameCount = -1;
            controller.lastFrameTime = 0L;
            controller.fps = 0.0F;
            controller.fpsSampleTime = 0L;
            controller.fpsSampleFrames = 0;
            controller.recoverCount = 0;
            controller.lastRecoverTime = 0L;
            controller.healthyStartTime = 0L;
            controller.bandwidthStep = 0;
            controller.lowFpsCount = 0;
            controller.bandwidthCooldownUntil = 0L;
            controller.lastBandwidthChangeTime = 0L;
            controller.resolutionSwitching = false;
        }

    }

    /**
     * A new intent triggers a device rescan unless paused is set or startCamera has not run yet.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!this.paused && this.cameraController != null) {
            this.cameraController.scanDevices();
        }

    }

    /**
     * Only request 10010 is handled: a denied camera permission opens the settings dialog, while
     * storage-only denials show a toast below Android 13 and are silent from 13 on.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10010) {
            if (perms != null && perms.contains("android.permission.CAMERA")) {
                PermissionSettingsHelper.showPermissionDialog(this);
            } else if (perms != null && !perms.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toasty.normal(this.context, "未授予存储权限，部分功能不可用").show();
            }
        }

    }

    /**
     * Granting camera permission marks it on the manager and rescans for devices.
     */
    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 10010 && this.cameraController != null && perms != null && perms.contains("android.permission.CAMERA")) {
            this.cameraController.permissionOverride = true;
            this.cameraController.scanDevices();
        }

    }

    /**
     * Re-applies the layout settings, re-checks permissions, probes for a stale stream after the
     * screen was covered, and syncs the connect tips and the diagnostic label.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.placeRotateButton();
        this.applyPreviewZoom();
        this.applyButtonPositions();
        // Permission and stream checks wait until startCamera has run.
        if (this.cameraController != null && this.cameraStarted) {
            if (!this.hasCameraPermissions()) {
                this.cameraController.permissionOverride = false;
                // missing permissions of which none asks for a rationale: point the user to the settings
                boolean sendToSettings;
                // An error inside the rationale loop keeps the value reached so far; an error
                // while listing missing permissions sets it to false, which leads to a new request
                // instead of the dialog.
                try {
                    ArrayList<String> missing = new ArrayList<>();
                    for (String permission : this.getCameraPermissions()) {
                        if (!EasyPermissions.hasPermissions(this, permission)) {
                            missing.add(permission);
                        }
                    }
                    sendToSettings = !missing.isEmpty();
                    try {
                        for (String permission : missing) {
                            if (this.shouldShowRequestPermissionRationale(permission)) {
                                sendToSettings = false;
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception error) {
                    sendToSettings = false;
                }

                if (sendToSettings) {
                    // The dialog and the request each happen once; both guards are cleared only
                    // when the permissions are found granted.
                    if (!this.rationaleShown) {
                        this.rationaleShown = true;
                        PermissionSettingsHelper.showPermissionDialog(this);
                    }
                } else if (!this.permissionRequested) {
                    this.permissionRequested = true;
                    this.requestCameraPermission();
                }
            } else {
                this.cameraController.permissionOverride = true;
                this.permissionRequested = false;
                this.rationaleShown = false;
            }

            UvcCameraManager controller = this.cameraController;
            // A set dirty flag skips this probe once and is cleared either way.
            boolean skipProbe = controller.dirty;
            controller.dirty = false;
            if (skipProbe) {
                controller.writeDiagLog("RSM: own-ui skip");
            } else if (!controller.recording && controller.isCameraOpened() && controller.camera != null && !controller.resolutionSwitching && controller.stopTime > 0L) {
                long coveredMillis = System.currentTimeMillis() - controller.stopTime;
                long framesSinceStop;
                // Frames delivered while covered; -1 when onStop could not read a count or reading
                // it now fails.
                if (controller.stopFrameCount >= 0L) {
                    try {
                        framesSinceStop = controller.camera.getFrameCount() - controller.stopFrameCount;
                    } catch (Exception error) {
                        framesSinceStop = -1L;
                    }
                } else {
                    framesSinceStop = -1L;
                }

                controller.stopTime = 0L;
                controller.stopFrameCount = -1L;
                // Covers of 1 s or less are ignored. Example: 4500 ms gives 4 s; if the last
                // recovery was 3200 ms ago, 1800 ms of the 5 s cooldown remain and HealCheckTask
                // runs after 1900 ms, otherwise recovery starts now with a reason like
                // "cover-stale(4s,120f)".
                if (coveredMillis > 1000L) {
                    long coveredSeconds = coveredMillis / 1000L;
                    controller.writeDiagLog("RSM-PROBE: cover" + coveredSeconds + "s rw(+" + framesSinceStop + "f)");
                    long cooldownLeft = 5000L - (SystemClock.elapsedRealtime() - controller.lastRecoverTime);
                    if (cooldownLeft > 0L) {
                        controller.writeDiagLog("RSM-PROBE: cooldown " + cooldownLeft + "ms → deferred rw");
                        (new Handler(Looper.getMainLooper())).postDelayed(new HealCheckTask(controller), cooldownLeft + 100L);
                    } else {
                        controller.recoverCamera("cover-stale(" + coveredSeconds + "s," + framesSinceStop + "f)");
                    }
                }
            }

            // Tips and timer follow whether the camera is open right now; the status loop hides
            // the tips later once frames flow.
            if (this.cameraController.isCameraOpened()) {
                this.binding.linearConnectTips.setVisibility(View.GONE);
            } else {
                this.binding.linearConnectTips.setVisibility(View.VISIBLE);
                this.binding.tvTime.setVisibility(View.GONE);
            }
        }

        // Read again on every resume so a change to show_diag takes effect.
        if (this.binding != null) {
            this.binding.tvDiag.setVisibility(SPUtils.getInstance().getBoolean("show_diag", false) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Restarts the status loop; removing first avoids a second copy.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
        this.refreshHandler.postDelayed(this.refreshRunnable, 1000L);
    }

    /**
     * Stores the wall-clock stop time and the camera frame count for onResume's stale-stream
     * probe, then stops the status loop.
     */
    @Override
    public final void onStop() {
        super.onStop();
        UvcCameraManager controller;
        if ((controller = this.cameraController) != null) {
            controller.stopTime = System.currentTimeMillis();

            try {
                CameraUVC camera = controller.camera;
                controller.stopFrameCount = camera != null ? camera.getFrameCount() : -1L;
            } catch (Exception error) {
                controller.stopFrameCount = -1L;
            }
        }

        this.refreshHandler.removeCallbacks(this.refreshRunnable);
    }

    /**
     * Callback handed to the manager in startCamera; it only carries a reference to this activity.
     */
    public final class MainActivityListener implements UvcCameraManager.ActivityCallback {
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Runs PrivacyDelayedTask on the UI thread 200 ms after the user agrees.
     */
    public final class PrivacyCallback implements Function0<Unit> {
        public final MainActivity activity = MainActivity.this;

        @Override
        public final Unit invoke() {
            ThreadUtils.runOnUiThreadDelayed(new PrivacyDelayedTask(this), 200L);
            return null;
        }
    }
}
