/*
 * Carries the camera screen's views in final fields, passed in once, and getRoot returns the
 * ConstraintLayout. The tests check how the screen drives these views. The connect tips and the
 * diagnostic line follow the camera state. The adjust panel holds three sliders. The capture,
 * record and album controls move to the positions saved by the button editor.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jiangdg.ausbc.widget.AspectRatioTextureView;

/** The views of layout activity_main (the camera screen). */
public final class MainActivityBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    /**
     * The camera screen centres this box on the album position saved by the button editor.
     */
    public final FrameLayout albumThumbBox;
    public final AspectRatioTextureView cameraView;
    public final ImageView filterImage;
    /**
     * When a capture position is saved, this button is centred there. Once that key is cleared, it
     * goes back to a parent with id relative_alb.
     */
    public final ImageButton ibtnCapture;
    /**
     * In video mode this button is placed on the same saved position as the capture button.
     */
    public final ImageButton ibtnRecording;
    public final ImageButton ivAdjust;
    public final ImageButton ivResolutionRatio;
    public final ImageButton ivScreenRatio;
    public final ImageButton ivSet;
    /**
     * Shown while no camera is open. A tap leads to the app settings or to a retry, depending on
     * the camera state.
     */
    public final LinearLayout linearConnectTips;
    /**
     * Opened by ivAdjust and closed by tvAdjustClose or by a touch elsewhere on the screen. Its
     * sliders start from the camera's current values.
     */
    public final LinearLayout panelAdjust;
    public final LinearLayout relativeSet;
    public final SeekBar sbBrightness;
    public final SeekBar sbContrast;
    public final SeekBar sbSaturation;
    public final LinearLayout segMode;
    public final TextView tvAdjustClose;
    public final TextView tvConnectTip;
    /**
     * Shows "NC" when there is no camera. Once connected it shows the state, preview size and
     * frame rate.
     */
    public final TextView tvDiag;
    public final TextView tvModePhoto;
    public final TextView tvModeVideo;
    public final TextView tvTime;
    public final View viewFlash;

    public MainActivityBinding(ConstraintLayout rootView, FrameLayout albumThumbBox, AspectRatioTextureView cameraView,
                               ImageView filterImage, ImageButton ibtnCapture, ImageButton ibtnRecording,
                               ImageButton ivAdjust, ImageButton ivResolutionRatio, ImageButton ivScreenRatio,
                               ImageButton ivSet, LinearLayout linearConnectTips, LinearLayout panelAdjust,
                               LinearLayout relativeSet, SeekBar sbBrightness, SeekBar sbContrast,
                               SeekBar sbSaturation, LinearLayout segMode, TextView tvAdjustClose,
                               TextView tvConnectTip, TextView tvDiag, TextView tvModePhoto, TextView tvModeVideo,
                               TextView tvTime, View viewFlash) {
        this.rootView = rootView;
        this.albumThumbBox = albumThumbBox;
        this.cameraView = cameraView;
        this.filterImage = filterImage;
        this.ibtnCapture = ibtnCapture;
        this.ibtnRecording = ibtnRecording;
        this.ivAdjust = ivAdjust;
        this.ivResolutionRatio = ivResolutionRatio;
        this.ivScreenRatio = ivScreenRatio;
        this.ivSet = ivSet;
        this.linearConnectTips = linearConnectTips;
        this.panelAdjust = panelAdjust;
        this.relativeSet = relativeSet;
        this.sbBrightness = sbBrightness;
        this.sbContrast = sbContrast;
        this.sbSaturation = sbSaturation;
        this.segMode = segMode;
        this.tvAdjustClose = tvAdjustClose;
        this.tvConnectTip = tvConnectTip;
        this.tvDiag = tvDiag;
        this.tvModePhoto = tvModePhoto;
        this.tvModeVideo = tvModeVideo;
        this.tvTime = tvTime;
        this.viewFlash = viewFlash;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
