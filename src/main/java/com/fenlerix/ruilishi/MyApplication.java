/*
 * At process start, computes the SHA-256 of the app's first signing certificate as uppercase hex,
 * compares it with a fixed string and stores the result in signatureVerified. It then initialises
 * UVCKit and sets the global video player config. Any failure in the lookup leaves sig null, so
 * the flag becomes false. The flag starts as true, so code that reads it before onCreate finishes
 * sees true.
 */
package com.fenlerix.ruilishi;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.serenegiant.usb.UVCKit;

import java.security.MessageDigest;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class MyApplication extends Application {

    // 签名校验结果 —— 用 volatile 保证跨线程可见性
    public static volatile boolean signatureVerified = true;

    @Override
    public final void onCreate() {
        super.onCreate();

        // 计算 APK 签名证书的 SHA-256 并与预期值比较
        String sig = null;
        try {
            PackageManager pm = getPackageManager();
            String pkg = getPackageName();
            boolean gotSignatures = false;
            Signature[] signatures = null;
            // API 28 and up read SigningInfo: the current signers when there are several,
            // otherwise the signing-certificate history. Either way only signatures[0] is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.content.pm.PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo si = pi.signingInfo;
                if (si != null) {
                    if (si.hasMultipleSigners()) {
                        signatures = si.getApkContentsSigners();
                    } else {
                        signatures = si.getSigningCertificateHistory();
                    }
                    gotSignatures = true;
                }
            } else {
                android.content.pm.PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                signatures = pi.signatures;
                gotSignatures = true;
            }
            if (gotSignatures && signatures != null && signatures.length > 0) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] digest = md.digest(signatures[0].toByteArray());
                StringBuilder sb = new StringBuilder();
                // Two uppercase hex digits per byte, so the 32-byte digest becomes 64 characters
                // in the same format as the literal.
                for (byte b : digest) sb.append(String.format("%02X", b));
                sig = sb.toString();
            }
        } catch (Throwable ignored) {}
        // Calling equals on the literal keeps a null sig from throwing; it simply gives false.
        signatureVerified = "1F24D8895740F70010378D5F4C8FB163692FA656917F99F37293C3F06D1C9509"
                .equals(sig);

        // ChooseAlbumActivity reads UVCKit.getAppContext(), and Application.onCreate runs before
        // any activity is created.
        UVCKit.init(this);
        VideoViewConfig config = VideoViewConfig.newBuilder()
                // true输出运行日志 方便调试问题
                .setLogEnabled(false)
                // 设置使用 IjkPlayer 渲染
                .setPlayerFactory(IjkPlayerFactory.create())
                .setEnableOrientation(false)
                .setPlayOnMobileNetwork(true)
                .build();
        VideoViewManager.setConfig(config);
    }
}
