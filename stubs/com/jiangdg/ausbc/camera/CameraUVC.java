/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. A UVC camera that offers 640x480, 1280x720 and 1920x1080 at 30 fps:
 * it opens and closes asynchronously like a device (state reports on the main thread), counts
 * frames while open, takes JPEG photos of its colour-bar picture at the preview size, records
 * <path>.mp4 files (ISO-BMFF ftyp + mdat holding a frame) and has a hardware button.
 */
package com.jiangdg.ausbc.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.jiangdg.ausbc.MultiCameraClient;
import com.jiangdg.ausbc.callback.ICameraStateCallBack;
import com.jiangdg.ausbc.callback.ICaptureCallBack;
import com.jiangdg.ausbc.camera.bean.CameraRequest;
import com.jiangdg.ausbc.camera.bean.PreviewSize;
import com.jiangdg.ausbc.render.env.RotateType;
import com.jiangdg.usb.USBMonitor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CameraUVC implements MultiCameraClient.ICamera {
    private static final int FPS = 30;
    private static final List<PreviewSize> SIZES = Arrays.asList(
            new PreviewSize(640, 480), new PreviewSize(1280, 720), new PreviewSize(1920, 1080));
    // White, yellow, cyan, green, magenta, red, blue, black.
    private static final int[] BARS = {0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00, 0xFFFF00FF,
            0xFFFF0000, 0xFF0000FF, 0xFF000000};
    /** Frames a second the USB link carries (the host's side: a crowded bus carries fewer, 0 stalls the stream). */
    public static volatile int linkFps = FPS;

    private final UsbDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ICameraStateCallBack stateCallBack;
    private Function0<Unit> hardwareButton;
    private USBMonitor.UsbControlBlock ctrlBlock;
    private View previewView;
    private CameraRequest request;
    private boolean started;
    private boolean opened;
    private double frames;
    private long framesAt;
    private float bandwidthFactor = 1.0f;
    private int renderWidth, renderHeight;
    private RotateType rotateType = RotateType.ANGLE_0;
    private int brightness = 50, contrast = 50, saturation = 50;
    private ICaptureCallBack videoCallBack;
    private String videoPath;

    private final Runnable openTask = new Runnable() {
        @Override
        public void run() {
            if (ctrlBlock == null) {
                started = false;
                report(ICameraStateCallBack.State.ERROR, "no usb connection to " + device.getDeviceName());
                return;
            }
            opened = true;
            frames = 0;
            framesAt = SystemClock.uptimeMillis();
            report(ICameraStateCallBack.State.OPENED, null);
        }
    };

    public CameraUVC(Context context, UsbDevice device) {
        this.device = device;
    }

    public void setCameraStateCallBack(ICameraStateCallBack callBack) {
        this.stateCallBack = callBack;
    }

    public void setUsbControlBlock(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
    }

    public void setOnHardwareButton(Function0<Unit> callback) {
        this.hardwareButton = callback;
    }

    /** The camera's own button was pressed. */
    public void pressHardwareButton() {
        if (hardwareButton != null) hardwareButton.invoke();
    }

    /** Opens at the offered size nearest the request's (written back into it); OPENED follows. */
    public void openCamera(View previewView, CameraRequest request) {
        PreviewSize size = SIZES.get(0);
        long wanted = (long) request.getPreviewWidth() * request.getPreviewHeight();
        for (PreviewSize s : SIZES) {
            if (Math.abs((long) s.getWidth() * s.getHeight() - wanted) < Math.abs((long) size.getWidth() * size.getHeight() - wanted)) size = s;
        }
        request.setPreviewWidth(size.getWidth());
        request.setPreviewHeight(size.getHeight());
        if (request.getDefaultRotateType() != null) rotateType = request.getDefaultRotateType();
        this.previewView = previewView;
        this.request = request;
        started = true;
        handler.post(openTask);
    }

    /** Ends a running recording; the stream stops asynchronously, then CLOSED follows. */
    public void closeCamera() {
        if (!started) return;
        captureVideoStop();
        handler.removeCallbacks(openTask);
        started = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                opened = false;
                report(ICameraStateCallBack.State.CLOSED, null);
            }
        });
    }

    public boolean isCameraOpened() {
        return opened;
    }

    /** Frames delivered since the stream opened, at the camera's rate or less if the link carries less; 0 while closed. */
    public int getFrameCount() {
        if (!opened) return 0;
        long now = SystemClock.uptimeMillis();
        frames += (now - framesAt) * Math.min(FPS, linkFps) / 1000.0;
        framesAt = now;
        return (int) frames;
    }

    @Override
    public CameraRequest getCameraRequest() {
        return request;
    }

    public List<PreviewSize> getAllPreviewSizes(Double aspectRatio) {
        List<PreviewSize> sizes = new ArrayList<>();
        for (PreviewSize s : SIZES) {
            if (aspectRatio == null || Math.abs((double) s.getWidth() / s.getHeight() - aspectRatio) < 0.01) sizes.add(s);
        }
        return sizes;
    }

    /** Closes and reopens at the new size, keeping the picture's angle; force reopens even at the current size. */
    public void updateResolution(int width, int height, boolean force) {
        if (!started) return;
        if (!force && request.getPreviewWidth() == width && request.getPreviewHeight() == height) return;
        request.setPreviewWidth(width);
        request.setPreviewHeight(height);
        RotateType angle = rotateType;
        closeCamera();
        openCamera(previewView, request);
        rotateType = angle;
    }

    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public void setBandwidthFactor(float factor) {
        bandwidthFactor = factor;
    }

    @Override
    public void setRotateType(RotateType type) {
        rotateType = type;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(int value) {
        brightness = value;
    }

    public Integer getContrast() {
        return contrast;
    }

    public void setContrast(int value) {
        contrast = value;
    }

    public Integer getSaturation() {
        return saturation;
    }

    public void setSaturation(int value) {
        saturation = value;
    }

    /** Writes the current frame as a JPEG to savePath. */
    public void captureImage(final ICaptureCallBack callBack, final String savePath) {
        if (!opened) {
            post(callBack, "camera not opened", null);
            return;
        }
        try {
            File file = new File(savePath);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(frameJpeg());
            out.close();
            post(callBack, null, savePath);
        } catch (IOException e) {
            post(callBack, e.toString(), null);
        }
    }

    /** Starts recording to path + ".mp4"; onBegin follows. */
    public void captureVideoStart(final ICaptureCallBack callBack, String path, long durationInSec) {
        if (!opened) {
            post(callBack, "camera not opened", null);
            return;
        }
        videoCallBack = callBack;
        videoPath = path + ".mp4";
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onBegin();
            }
        });
    }

    /** Ends the recording: the file gets an ftyp box and an mdat box with the last frame. */
    public void captureVideoStop() {
        if (videoPath == null) return;
        ICaptureCallBack callBack = videoCallBack;
        String path = videoPath;
        videoCallBack = null;
        videoPath = null;
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            byte[] frame = frameJpeg();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(28);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isomiso2mp41");
            out.writeInt(8 + frame.length);
            out.writeBytes("mdat");
            out.write(frame);
            out.close();
            post(callBack, null, path);
        } catch (IOException e) {
            post(callBack, e.toString(), null);
        }
    }

    private byte[] frameJpeg() {
        int width = request.getPreviewWidth();
        int height = request.getPreviewHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) pixels[i] = BARS[(i % width) * BARS.length / width];
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        return jpeg.toByteArray();
    }

    private void report(ICameraStateCallBack.State state, String msg) {
        if (stateCallBack != null) stateCallBack.onCameraState(this, state, msg);
    }

    /** Reports a capture result on the main thread: an error, or the saved path. */
    private void post(final ICaptureCallBack callBack, final String error, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callBack.onError(error);
                } else {
                    callBack.onComplete(path);
                }
            }
        });
    }
}
