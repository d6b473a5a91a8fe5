/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. What the app asks of the camera when it opens it; the camera writes
 * the size it negotiated back into it.
 */
package com.jiangdg.ausbc.camera.bean;

import com.jiangdg.ausbc.render.env.RotateType;

/**
 * Holds the options a camera is opened with, and the camera writes its negotiated preview size
 * back into it. The Builder fills one instance, and create() returns that same instance, so
 * Builder calls made after create() still change it.
 */
public class CameraRequest {
    private int previewWidth;
    private int previewHeight;
    private RenderMode renderMode;
    private boolean captureRawImage;
    private boolean resolutionLocked;
    private RotateType defaultRotateType;
    private boolean aspectRatioShow;
    private AudioSource audioSource;

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setResolutionLocked(boolean resolutionLocked) {
        this.resolutionLocked = resolutionLocked;
    }

    public RotateType getDefaultRotateType() {
        return defaultRotateType;
    }

    public enum RenderMode {
        OPENGL
    }

    public enum AudioSource {
        NONE
    }

    public static class Builder {
        private final CameraRequest request = new CameraRequest();

        public Builder setPreviewWidth(int width) {
            request.previewWidth = width;
            return this;
        }

        public Builder setPreviewHeight(int height) {
            request.previewHeight = height;
            return this;
        }

        public Builder setRenderMode(RenderMode mode) {
            request.renderMode = mode;
            return this;
        }

        public Builder setCaptureRawImage(boolean raw) {
            request.captureRawImage = raw;
            return this;
        }

        public Builder setResolutionLocked(boolean locked) {
            request.resolutionLocked = locked;
            return this;
        }

        public Builder setDefaultRotateType(RotateType type) {
            request.defaultRotateType = type;
            return this;
        }

        public Builder setAspectRatioShow(boolean show) {
            request.aspectRatioShow = show;
            return this;
        }

        public Builder setAudioSource(AudioSource source) {
            request.audioSource = source;
            return this;
        }

        public CameraRequest create() {
            return request;
        }
    }
}
