/*
 * Applies a PdfScanTask result on the UI thread. A null or empty list shows the no-data text; any
 * other list hides it and goes to both the activity's albums field and the adapter.
 */
package com.fenlerix.ruilishi;

import android.view.View;

import java.util.ArrayList;

public final class ScanResultUpdater implements Runnable {
    public final PdfScanTask scanTask;
    public final ArrayList<AlbumBean> list;

    public ScanResultUpdater(PdfScanTask task, ArrayList<AlbumBean> list) {
        this.scanTask = task;
        this.list = list;
    }

    @Override
    public void run() {
        // If the user left the screen during the scan, the result is dropped.
        if (scanTask.activity.isFinishing()) return;

        View view = scanTask.activity.binding.tvNoData;
        if (list == null || list.isEmpty()) {
            if (view != null) view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the text but keeps its layout space, unlike GONE.
            if (view != null) view.setVisibility(View.INVISIBLE);
            scanTask.activity.albums = list;
            scanTask.adapter.setItems(list);
        }
    }
}
