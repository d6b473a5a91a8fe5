package com.fenlerix.ruilishi;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import java.io.File;
import java.io.IOException;

import base.BaseActivity;
import databinding.PdfPreBinding;
import util.ViewUtils;

public class PDFPreActivity extends BaseActivity<PdfPreBinding> {
    @Override
    public final PdfPreBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_pdfpre, null, false);
        // id tracks the lookup in progress so the exception below names whichever required view is
        // missing.
        int id = R.id.pdfView;
        PDFView pdfView = (PDFView) ViewUtils.findChildViewById(view, R.id.pdfView);
        if (pdfView != null) {
            id = R.id.topBar;
            QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
            if (topBar != null) {
                return new PdfPreBinding((LinearLayout) view, pdfView, topBar);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initView() {

        QMUIStatusBarHelper.setStatusBarLightMode(PDFPreActivity.this);
        QMUIQQFaceView titleView = binding.topBar.setTitle("\u62a5\u544a");
        titleView.setTextColor(getColor(R.color.black));
        binding.topBar.setBackgroundResource(R.color.white);
        binding.topBar
                .addLeftImageButton(R.mipmap.back_black_icon, R.mipmap.back_black_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The activity must be started with a "path" extra, because new File(null) throws
        // NullPointerException.
        String path = getIntent().getStringExtra("path");
        File pdfFile = new File(path);


        binding.topBar
                .addRightTextButton("\u5206\u4eab", R.mipmap.back_black_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the file was deleted after the screen opened, tapping share does
                        // nothing.
                        if (pdfFile != null && pdfFile.exists()) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The authority must match a FileProvider configured for this package
                            // whose paths cover the file; otherwise getUriForFile throws
                            // IllegalArgumentException.
                            Uri fileUri = FileProvider.getUriForFile(
                                    context,
                                    getPackageName() + ".fileprovider",
                                    pdfFile
                            );
                            // 给目标应用一个临时授权
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            String fileStr = pdfFile.getAbsolutePath();
                            String type;
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            if (null == fileStr) {
                                type = "*/*";
                            } else {
                                try {
                                    retr.setDataSource(fileStr);
                                    type = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                                } catch (RuntimeException e) {
                                    type = "*/*";
                                }
                            }
                            // release runs on both outcomes so the retriever's native resources
                            // are freed. Its declared IOException is ignored because sharing can
                            // go ahead anyway.
                            try {
                                retr.release();
                            } catch (IOException ignored) {
                            }
                            intent.setType(type);
                            // setFlags replaces every flag set so far, including the read grant
                            // added above, which is why the URI grants are added again on the next
                            // line.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            context.startActivity(Intent.createChooser(intent, "\u5206\u4eab\u6587\u4ef6"));
                        }
                    }
                });

        PDFView pdfView = binding.pdfView;
        // The file scrolls vertically, with swipe, annotation rendering and double-tap zoom on;
        // load() starts rendering.
        pdfView.fromFile(pdfFile)
                .defaultPage(1)
                .swipeHorizontal(false)
                .enableSwipe(true)
                .enableAnnotationRendering(true)
                .enableDoubletap(true)
                .load();
    }
}
