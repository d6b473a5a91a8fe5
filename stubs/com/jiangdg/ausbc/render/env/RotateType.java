/*
 * Stand-in for the USB camera kit (AUSBC, com.jiangdg), which no registry here serves; the camera
 * is a device, not rebuilt. The rotations of the rendered preview.
 */
package com.jiangdg.ausbc.render.env;

public enum RotateType {
    ANGLE_0, ANGLE_90, ANGLE_180, ANGLE_270
}
