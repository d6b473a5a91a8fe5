/*
 * Runs on a background thread to collect PDF files from one directory, then hands the result to
 * the UI thread. Each regular file whose name starts with "pdf_" becomes an AlbumBean holding its
 * absolute path, name and last-modified time. The list is posted through the activity's
 * runOnUiThread as a ScanResultUpdater.
 */
package com.fenlerix.ruilishi;

import java.io.File;
import java.util.ArrayList;

import adapters.PdfListAdapter;

public final class PdfScanTask implements Runnable {
    public final File dir;
    public final PdfListAdapter adapter;
    public final PDFListActivity activity;

    public PdfScanTask(PDFListActivity activity, File dir, PdfListAdapter adapter) {
        this.activity = activity;
        this.dir = dir;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // list stays null when the directory is missing or cannot be listed, and ScanResultUpdater
        // treats that like an empty result.
        ArrayList<AlbumBean> list = null;
        if (dir.exists()) {
            // listFiles returns null if dir is not a directory or an I/O error occurs.
            final File[] files = dir.listFiles();
            if (files != null) {
                list = new ArrayList<>();

                // 在子线程中获取目录下的所有文件和对应的信息
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        // For example, pdf_1.pdf is kept and report.pdf is skipped. The order is
                        // whatever listFiles returns, with no sorting.
                        if (name.startsWith("pdf_")) {
                            AlbumBean bean = new AlbumBean();
                            bean.setPath(file.getAbsolutePath());
                            bean.setName(name);
                            bean.setTime(file.lastModified());
                            list.add(bean);
                        }
                    }
                }
            }
        }
        // The result is posted even when list is null, so the no-data text can still be shown.
        activity.runOnUiThread(new ScanResultUpdater(this, list));
    }
}
