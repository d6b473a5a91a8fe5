/*
 * Lists photo and video files in a directory as AlbumBean items, and gives the directory used for
 * PDF files. Each list method keeps only regular files whose name, or the part after the first
 * '&', starts with a fixed prefix. Each bean gets the absolute path, the name minus its last four
 * characters, and the last-modified time. A missing or unlistable directory gives null, a
 * directory with no matches gives an empty list, and results follow listFiles order.
 */
package app.ui;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumBean;

import java.io.File;
import java.util.ArrayList;

public final class AlbumScanner {
    public static ArrayList<AlbumBean> listPhotos(String dirPath) {
        File file = new File(dirPath);
        File[] files = file.exists() ? file.listFiles() : null;
        if (files == null) {
            return null;
        }
        ArrayList<AlbumBean> arrayList = new ArrayList<>();
        for (File entry : files) {
            if (entry.isFile()) {
                String name = entry.getName();
                String baseName = name;
                // A name may carry a prefix before '&'; match on the part after it
                int ampIndex = name.indexOf('&');
                // Uses the part after '&' only when enough characters follow it: "x&pic_1.jpg" has
                // length 11 and '&' at index 1, 11 > 9, so baseName is "pic_1.jpg".
                if (ampIndex >= 0 && name.length() > ampIndex + 8) {
                    baseName = name.substring(ampIndex + 1);
                }
                // The ".jpg" test uses the full name, and dropping the last four characters
                // removes exactly that suffix.
                if (baseName.length() >= 8 && baseName.startsWith("pic_") && name.endsWith(".jpg")) {
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.setPath(entry.getAbsolutePath());
                    albumBean.setName(name.substring(0, name.length() - 4));
                    albumBean.setTime(entry.lastModified());
                    arrayList.add(albumBean);
                }
            }
        }
        return arrayList;
    }

    public static ArrayList<AlbumBean> listVideos(String dirPath) {
        // Unlike listPhotos, a null or empty path returns null before touching the file system.
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        File file = new File(dirPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return null;
            }
            ArrayList<AlbumBean> arrayList = new ArrayList<>();
            for (File entry : files) {
                if (entry.isFile()) {
                    String name = entry.getName();
                    String baseName = name;
                    int ampIndex = name.indexOf('&');
                    if (ampIndex >= 0 && name.length() > ampIndex + 10) {
                        baseName = name.substring(ampIndex + 1);
                    }
                    // The last four characters must contain "mp4", so ".mp4" matches; empty files
                    // are skipped.
                    if (baseName.length() >= 10 && baseName.startsWith("vedio_") && name.substring(name.length() - 4).contains("mp4") && entry.length() != 0) {
                        AlbumBean albumBean = new AlbumBean();
                        albumBean.setPath(entry.getAbsolutePath());
                        albumBean.setName(name.substring(0, name.length() - 4));
                        albumBean.setTime(entry.lastModified());
                        arrayList.add(albumBean);
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    public static File getPdfDirectory() {
        String path;
        // On Android 10 and above this is the public Downloads directory; below that it is a "pdf"
        // folder under the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator).getPath();
        } else {
            path = UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "pdf";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
