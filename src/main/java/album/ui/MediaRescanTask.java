/*
 * Loads the album fragment's photo list on a background thread, first running a one-time pass that
 * rewrites each pic_*.jpg in the folder through a temp file and backup, then asks the media
 * scanner to rescan them. The pass is skipped once the marker preference holds its done value, or
 * on Android 13 and later when neither image-read permission is granted. Errors in the pass are
 * swallowed so the listing still runs. The result is handed to the fragment on the UI thread,
 * where filters are reapplied.
 */
package album.ui;

import app.ui.AlbumScanner;

import com.blankj.utilcode.util.SPUtils;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumBean;

import java.io.File;

/** 打开相册时在后台加载图片列表（来自 AlbumScanner）。是工作任务，不是点击监听器。
 *  加载前先执行一次性修复：把 pic_*.jpg 原样重写一遍、恢复修改时间并通知媒体库；没有失败时写标记，之后不再执行。 */
public final class MediaRescanTask implements Runnable {
    public final AlbumFragment fragment; public final String path;
    public MediaRescanTask(AlbumFragment f, String p) { fragment = f; path = p; }
    public void run() {
        final String path = this.path;
        final AlbumFragment fragment = this.fragment;
        try {
            // Android 13+ 未授予图片读取权限时跳过修复。
            boolean noMedia = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                    && fragment.getContext() != null
                    && fragment.getContext()
                        .checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED
                    && fragment.getContext()
                        .checkSelfPermission(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED;
            if (!noMedia
                    && 54 != SPUtils.getInstance().getInt("orphan_revive_code", -1)) {
                File sd = new File(path);
                int matched = 0, failed = 0;
                java.util.ArrayList<String> scanPaths = new java.util.ArrayList<String>();
                java.io.File[] files = sd.listFiles();
                if (files != null) {
                    // 文件名可能带 "xxx&" 前缀，按 & 之后的部分匹配 pic_*.jpg。
                    for (java.io.File f : files) {
                        String n = f.getName();
                        String s = n;
                        // Only the part after the first '&' is tested against the pattern, but the
                        // temp, backup and rewritten files use the full name n.
                        int j = n.indexOf("&"); if (j >= 0) s = n.substring(j + 1);
                        if (f.isFile() && s.startsWith("pic_") && s.endsWith(".jpg")) {
                            matched++;
                            try {
                            long lm = f.lastModified();
                            // The whole file is read into memory before anything is written, and
                            // its modification time is captured first because the rewrite resets
                            // it.
                            java.io.FileInputStream fin = new java.io.FileInputStream(f);
                            java.io.ByteArrayOutputStream bo =
                                    new java.io.ByteArrayOutputStream();
                            byte[] buf = new byte[8192]; int n2;
                            while ((n2 = fin.read(buf)) > 0) bo.write(buf, 0, n2);
                            fin.close();
                            java.io.File tmp = new java.io.File(f.getParentFile(), n + ".tmp");
                            try (java.io.FileOutputStream fout = new java.io.FileOutputStream(tmp)) {
                                fout.write(bo.toByteArray());
                            } catch (java.io.IOException e) { tmp.delete(); throw e; }
                            java.io.File bak = new java.io.File(f.getParentFile(), n + ".bak");
                            // Swap order is original to .bak, then .tmp to original. If the first
                            // rename fails the second is not tried; if the original is missing
                            // afterwards, .bak is moved back, and the temp file is removed.
                            if (!f.renameTo(bak) || !tmp.renameTo(f)) {
                                if (bak.exists() && !f.exists()) bak.renameTo(f);
                                tmp.delete(); failed++;
                            } else {
                                bak.delete();
                                // 恢复原修改时间；失败时从文件名 pic_<yyyyMMdd_HHmmss_SSS>.jpg 解析拍摄时间。
                                if (lm <= 0 || !f.setLastModified(lm)) {
                                    try {
                                        java.util.Date d = new java.text.SimpleDateFormat(
                                                "yyyyMMdd_HHmmss_SSS",
                                                java.util.Locale.US)
                                                .parse(s.substring(4, 23));
                                        if (d != null) f.setLastModified(d.getTime());
                                    } catch (Throwable t2) { /* 时间解析失败则保持现状。 */ }
                                }
                                scanPaths.add(f.getAbsolutePath());
                            }
                            } catch (Throwable t) { failed++; }
                        }
                    }
                }
                // 通知媒体库重新扫描已重写的文件。
                if (!scanPaths.isEmpty()) {
                    android.media.MediaScannerConnection.scanFile(
                            UVCKit.getAppContext(),
                            scanPaths.toArray(new String[0]), null, null);
                }
                // 没有失败（或没有匹配文件）时写标记，之后不再执行修复。
                if (failed == 0 || matched == 0) {
                    // Any failed file leaves the marker unset, so the whole pass, including files
                    // already rewritten, repeats on the next album open.
                    SPUtils.getInstance().put("orphan_revive_code", 54);
                }
                try { // 写诊断日志
                    // Appends one line per pass to diag.txt in the app's external files directory.
                    java.io.FileWriter dw = new java.io.FileWriter(
                            new java.io.File(UVCKit
                                    .getAppContext().getExternalFilesDir(null), "diag.txt"), true);
                    dw.write("revive: matched=" + matched + " failed=" + failed
                            + " noMedia=" + noMedia + "\n"); dw.close();
                } catch (Throwable ignored) {}
            }
        } catch (Throwable t) { /* 修复出错不影响加载相册。 */ }
        final java.util.ArrayList<AlbumBean> beans =
                AlbumScanner.listPhotos(path);
        android.app.Activity act = fragment.getActivity();
        // A null activity means the fragment is detached, so the result is dropped.
        if (act == null) return;
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // By the time this runs on the UI thread the fragment may have been removed or
                    // may not have its adapter yet.
                    if (!fragment.isAdded() || fragment.adapter == null) return;
                    // A null or empty result keeps the previous albumList, yet applyFilters still
                    // runs.
                    if (beans != null && !beans.isEmpty()) {
                        for (AlbumBean b : beans)
                            b.setDisplayName(AlbumFragment.formatTime(b.getTime(), b.getName()));
                        fragment.albumList = beans;
                    }
                    fragment.applyFilters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
