/*
 * Shows the list of saved report PDFs. createBinding inflates the layout and binds its recycler
 * view, top bar and no-data text. initView then styles the top bar, attaches a PdfListAdapter and
 * starts a PdfScanTask on a new thread over AlbumScanner's PDF directory. The result comes back on
 * the UI thread through ScanResultUpdater, which either fills the adapter and the albums field or
 * shows the no-data text.
 */
package com.fenlerix.ruilishi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import java.io.File;
import java.util.ArrayList;

import adapters.AdapterBase;
import adapters.PdfListAdapter;
import base.BaseActivity;
import databinding.PdfListBinding;
import app.ui.AlbumScanner;
import util.ViewUtils;

public class PDFListActivity extends BaseActivity<PdfListBinding> {

    public static final int DEFAULT_INDEX = 0;
    public ArrayList<AlbumBean> albums;

    @Override
    public final PdfListBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_pdflist, null, false);
        // id always holds the view being looked up, so if a required child is missing the
        // exception names that view. For example, a missing topBar leaves id as R.id.topBar.
        int id = R.id.recycler_view;
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findChildViewById(view, R.id.recycler_view);
        if (recyclerView != null) {
            id = R.id.topBar;
            QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
            if (topBar != null) {
                id = R.id.tv_no_data;
                TextView tvNoData = (TextView) ViewUtils.findChildViewById(view, R.id.tv_no_data);
                if (tvNoData != null) {
                    // Reached only when all three children exist. The root is cast to
                    // LinearLayout, so the layout's root must be one.
                    return new PdfListBinding((LinearLayout) view, recyclerView, topBar, tvNoData);
                }
            }
        }
        // Any missing child ends up here, and the activity cannot be built without it.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initView() {
        QMUIStatusBarHelper.setStatusBarLightMode(PDFListActivity.this);
        QMUIQQFaceView titleView = binding.topBar.setTitle("\u62a5\u544a\u5217\u8868");
        titleView.setTextColor(getColor(R.color.white));
        binding.topBar.setBackgroundResource(R.color.transparent);
        binding.topBar
                .addLeftImageButton(R.drawable.ic_back, R.mipmap.back_black_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        RecyclerView recyclerView = binding.recyclerView;
        PdfListAdapter adapter = new PdfListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // albums starts empty and is replaced only when the scan finds at least one file, so it
        // stays empty for a missing or empty directory.
        albums = new ArrayList<>();
        File file = AlbumScanner.getPdfDirectory();
        // Listing the directory runs off the main thread. The task keeps this activity and the
        // adapter so that it can post results back to them.
        new Thread(new PdfScanTask(this, file, adapter)).start();

        adapter.listener = new AdapterBase.AdapterListener() {
        };
    }
}
