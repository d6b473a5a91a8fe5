/*
 * Builds a vehicle inspection report from form fields and two groups of up to three pictures,
 * copies the entries into an off-screen content layout, and renders that layout as a one-page PDF.
 * createBinding inflates the screen and resolves every required view before initView sets up the
 * listeners. Album results arrive in onActivityResult, which fills the picture slots and captions
 * of the content layout for the group named by the request code. A tap on the report button checks
 * the form in a fixed order, then measures and lays out the content layout; generatePdf draws it,
 * saves it under Downloads, opens PDFPreActivity with its path and closes this screen. Below
 * Android Q, storage permission is checked first, and the EasyPermissions callbacks use the
 * request codes set in initView to reopen the album or show a settings prompt.
 */
package com.fenlerix.ruilishi;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.view.PictureCollectionView;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import util.ViewUtils;
import base.BaseActivity;
import app.ui.AlbumScanner;
import app.ui.PermissionSettingsHelper;
import databinding.ActivityReportsBinding;
import databinding.ReportContentBinding;

/**
 * 报表生成
 */
public class ReportsActivity extends BaseActivity<ActivityReportsBinding> implements EasyPermissions.PermissionCallbacks {
    /**
     * Both permissions are checked together with EasyPermissions.hasPermissions, and only on
     * versions below Android Q; from Q on the PDF is written through MediaStore instead.
     */
    public final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Root of the printable content. initView assigns it from the binding, so it is null until
     * initView has run. The report click measures, lays out and draws this exact view.
     */
    public LinearLayout PDFContentLayout;

    public static final int defaultIndex = 0;//指定某项索引
    /**
     * The radio group listener sets this to true on any check, and nothing here sets it back to
     * false. Generation therefore only requires that some result was chosen once.
     */
    public boolean resultChecked;//是否选择了汽车检测结果
    /**
     * Natural height of the content layout, measured just before generatePdf is called and used as
     * the PDF page height.
     */
    public int pdfHeight;//pdf 白纸高度


    /**
     * 要PDF的布局高度和宽度
     */
    public final void generatePdf(int pdfWidth, int pdfHeight, LinearLayout layout, String userName, String carType, String carCard) throws IOException {


        // Draws the already laid-out view onto a single page of pdfWidth by pdfHeight. The caller
        // must measure and lay out the view first, because an unlaid view has no size to draw.
        PdfDocument pdfDocument = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pdfWidth, pdfHeight, 2).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        final float scale = 1f;
        // A scale of 1 maps view pixels one to one onto page units, which is why the page size can
        // be taken straight from the measured view size.
        canvas.scale(scale, scale);
        layout.draw(canvas);
        // The page must be finished before writeTo; both branches below write only after this
        // point.
        pdfDocument.finishPage(page);
        // Only the pre-Q branch uses this directory, writing the file into it directly; on Q and
        // later MediaStore chooses the location from RELATIVE_PATH.
        File downloadFile = AlbumScanner.getPdfDirectory();
        // The date format goes down to the day only. Two reports for the same owner, model and
        // plate on one day get the same name, and on the pre-Q branch the FileOutputStream then
        // replaces the earlier file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());

        try {
            // From Android Q the file is created as a MediaStore row in the public Downloads
            // collection, which needs no storage permission. Older versions write a File directly
            // and depend on the permission checked in initView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                // Characters that file names do not allow (backslash, slash, colon, star, question
                // mark, quote, angle brackets, pipe) become underscores across the whole joined
                // name. For example, owner pdf_Owner, model A/B and plate X1 give
                // pdf_Owner_A_B_X1_ followed by the formatted day and .pdf.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, (userName + "_" + carType + "_" + carCard + "_" + format.format(date) + ".pdf").replaceAll("[\\\\/:*?\"<>|]", "_"));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                // insert returns the content Uri of the new Downloads row; that Uri is then opened
                // for writing.
                final Uri uri = UVCKit.getAppContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // try-with-resources closes the stream, so the data is complete before the Uri is
                // converted and passed on.
                try (OutputStream out = UVCKit.getAppContext().getContentResolver().openOutputStream(uri)) {
                    pdfDocument.writeTo(out);
                }
                Bundle bundle = new Bundle();
                // The preview screen expects a filesystem path under the path key, so UriUtils
                // converts the MediaStore Uri back to a File.
                final File file = UriUtils.uri2File(uri);
                bundle.putString("path", file.getPath());//PDF地址
                openActivity(PDFPreActivity.class, bundle);
                // finish only closes this screen once the preview has started; execution still
                // continues to pdfDocument.close below.
                finish();
            } else {
                // Illegal characters are replaced with '_' as on the Q branch.
                String filePath = downloadFile.getAbsolutePath() + "/" + (userName + "_" + carType + "_" + carCard + "_" + format.format(date) + ".pdf").replaceAll("[\\\\/:*?\"<>|]", "_");
                File PDFFile = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(PDFFile)) {
                    // FileOutputStream creates the file or truncates an existing one with the same
                    // name.
                    pdfDocument.writeTo(fos);
                }
                Bundle bundle = new Bundle();
                bundle.putString("path", PDFFile.getPath());//PDF地址
                openActivity(PDFPreActivity.class, bundle);
                finish();
            }
        } catch (Exception e) {
            // Any failure while inserting, writing, converting or opening the preview shows this
            // toast. The screen stays open, because finish is reached only after a successful
            // write.
            Toast.makeText(ReportsActivity.this, "报告生成失败，请重试", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Reached on the success path and also after a caught failure, so the document is released
        // either way.
        pdfDocument.close();

    }


    /**
     * Inflates the screen with no parent and resolves each required view by ID. It stops at the
     * first one missing and throws an exception that names that view's resource.
     */
    @Override
    public final ActivityReportsBinding createBinding() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_reports, null, false);
        int id;
        // id always holds the ID being checked. A break leaves the missing view's ID in id for the
        // message after the block; reaching the return inside the block skips the throw.
        missingId:
        {
            id = R.id.collection_view;
            PictureCollectionView collectionView = (PictureCollectionView) ViewUtils.findChildViewById(rootView, id);
            if (collectionView == null) {
                break missingId;
            }
            id = R.id.collection_view2;
            PictureCollectionView collectionView2 = (PictureCollectionView) ViewUtils.findChildViewById(rootView, id);
            if (collectionView2 == null) {
                break missingId;
            }
            id = R.id.content_layout;
            View contentView = ViewUtils.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            //PDF内容布局中的控件，缺失时按内容布局报错
            int contentId;
            ReportContentBinding content = null;
            missingContentId:
            {
                contentId = R.id.PDFContentView_ll;
                LinearLayout pdfContentLayout = (LinearLayout) ViewUtils.findChildViewById(contentView, contentId);
                if (pdfContentLayout == null) {
                    break missingContentId;
                }
                contentId = R.id.imageView1;
                ImageView imageView1 = (ImageView) ViewUtils.findChildViewById(contentView, contentId);
                if (imageView1 == null) {
                    break missingContentId;
                }
                contentId = R.id.imageView12;
                ImageView imageView12 = (ImageView) ViewUtils.findChildViewById(contentView, contentId);
                if (imageView12 == null) {
                    break missingContentId;
                }
                contentId = R.id.imageView2;
                ImageView imageView2 = (ImageView) ViewUtils.findChildViewById(contentView, contentId);
                if (imageView2 == null) {
                    break missingContentId;
                }
                contentId = R.id.imageView22;
                ImageView imageView22 = (ImageView) ViewUtils.findChildViewById(contentView, contentId);
                if (imageView22 == null) {
                    break missingContentId;
                }
                contentId = R.id.imageView3;
                ImageView imageView3 = (ImageView) ViewUtils.findChildViewById(contentView, contentId);
                if (imageView3 == null) {
                    break missingContentId;
                }
                contentId = R.id.imageView32;
                ImageView imageView32 = (ImageView) ViewUtils.findChildViewById(contentView, contentId);
                if (imageView32 == null) {
                    break missingContentId;
                }
                contentId = R.id.radioButton11;
                // Some views are only required to exist and are not passed to the binding.
                if (ViewUtils.findChildViewById(contentView, contentId) == null) {
                    break missingContentId;
                }
                contentId = R.id.radioButton21;
                if (ViewUtils.findChildViewById(contentView, contentId) == null) {
                    break missingContentId;
                }
                contentId = R.id.radioButton31;
                if (ViewUtils.findChildViewById(contentView, contentId) == null) {
                    break missingContentId;
                }
                contentId = R.id.textView1;
                TextView textView1 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (textView1 == null) {
                    break missingContentId;
                }
                contentId = R.id.textView111;
                if (ViewUtils.findChildViewById(contentView, contentId) == null) {
                    break missingContentId;
                }
                contentId = R.id.textView2;
                TextView textView2 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (textView2 == null) {
                    break missingContentId;
                }
                contentId = R.id.textView222;
                if (ViewUtils.findChildViewById(contentView, contentId) == null) {
                    break missingContentId;
                }
                contentId = R.id.textView3;
                TextView textView3 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (textView3 == null) {
                    break missingContentId;
                }
                contentId = R.id.textView4;
                TextView textView4 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (textView4 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_name1;
                TextView tvName1 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvName1 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_name2;
                TextView tvName2 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvName2 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_name21;
                TextView tvName21 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvName21 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_name22;
                TextView tvName22 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvName22 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_name23;
                TextView tvName23 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvName23 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_name3;
                TextView tvName3 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvName3 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_pdf_illustrate;
                TextView tvPdfIllustrate = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvPdfIllustrate == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_shigong;
                TextView tvShigong = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvShigong == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_store2;
                TextView tvStore2 = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvStore2 == null) {
                    break missingContentId;
                }
                contentId = R.id.tv_time;
                TextView tvTime = (TextView) ViewUtils.findChildViewById(contentView, contentId);
                if (tvTime == null) {
                    break missingContentId;
                }
                // The content root must be a ScrollView; any other type makes this cast throw
                // ClassCastException instead of the missing-view exception.
                content = new ReportContentBinding((ScrollView) contentView, pdfContentLayout,
                        imageView1, imageView12, imageView2, imageView22, imageView3, imageView32,
                        textView1, textView2, textView3, textView4,
                        tvName1, tvName2, tvName21, tvName22, tvName23, tvName3,
                        tvPdfIllustrate, tvShigong, tvStore2, tvTime);
            }
            if (content == null) {
                // A missing view inside the content layout throws here with its own resource name,
                // before any of the outer views below are checked.
                String resourceName = contentView.getResources().getResourceName(contentId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }

            id = R.id.et_construction_effect;
            // Outer form fields are searched from rootView again, continuing the missingId block.
            EditText etConstructionEffect = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etConstructionEffect == null) {
                break missingId;
            }
            id = R.id.et_illustrate;
            EditText etIllustrate = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etIllustrate == null) {
                break missingId;
            }
            id = R.id.et_model;
            EditText etModel = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etModel == null) {
                break missingId;
            }
            id = R.id.et_name;
            EditText etName = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etName == null) {
                break missingId;
            }
            id = R.id.et_number;
            EditText etNumber = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etNumber == null) {
                break missingId;
            }
            id = R.id.et_store;
            EditText etStore = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etStore == null) {
                break missingId;
            }
            id = R.id.et_traveled;
            EditText etTraveled = (EditText) ViewUtils.findChildViewById(rootView, id);
            if (etTraveled == null) {
                break missingId;
            }
            id = R.id.iv_back;
            ImageView ivBack = (ImageView) ViewUtils.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }
            id = R.id.radioButton1;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.radioButton2;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.radioButton3;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.radioGroup;
            RadioGroup radioGroup = (RadioGroup) ViewUtils.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }
            id = R.id.tv_construction_effect;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.tv_kil;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.tv_muc;
            TextView tvMuc = (TextView) ViewUtils.findChildViewById(rootView, id);
            if (tvMuc == null) {
                break missingId;
            }
            id = R.id.tv_pic_tip;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.tv_pic_tip2;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            id = R.id.tv_report;
            TextView tvReport = (TextView) ViewUtils.findChildViewById(rootView, id);
            if (tvReport == null) {
                break missingId;
            }
            id = R.id.tv_traveled;
            if (ViewUtils.findChildViewById(rootView, id) == null) {
                break missingId;
            }
            // rootView is cast to RelativeLayout, so the root of activity_reports must be of that
            // type.
            return new ActivityReportsBinding((RelativeLayout) rootView, collectionView, collectionView2, content,
                    etConstructionEffect, etIllustrate, etModel, etName, etNumber, etStore, etTraveled,
                    ivBack, radioGroup, tvMuc, tvReport);
        }
        // Only reached through break missingId. The message names the first missing outer view;
        // for example, if et_name is absent it ends with that ID's resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Sets up everything the screen does: the two picture pickers, report generation, back, the
     * result radio group, the default-text button and two text mirrors that copy edits into the
     * printable content.
     */
    @Override
    public final void initView() {

        QMUIStatusBarHelper.setStatusBarLightMode(this);

        // Each picker is capped at three pictures, matching the three image slots per group in the
        // content layout and the 3 - size count sent to the album.
        binding.collectionView.setMAX(3);
        binding.collectionView2.setMAX(3);

        //第一张选择图片
        binding.collectionView.setOnclickAddPictureListener(() -> {
            // Below Q the album needs storage permission. If it is missing, the request uses code
            // 10087 and the click ends; onPermissionsGranted reopens the album for this group once
            // permission is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!EasyPermissions.hasPermissions(ReportsActivity.this, storagePermissions)) {
                    requestPermissions(1, storagePermissions, 10087);
                    return;
                }
            }
            // The album is told how many more pictures fit. With one picture already chosen it
            // receives 3 - 1 = 2, and a null list counts as zero chosen.
            List<String> paths = binding.collectionView.getPaths();
            int size = 0;
            if (paths != null)
                size = paths.size();// 需要选择图片的张数
            Bundle bundle = new Bundle();
            bundle.putInt("position", 3 - size);
            // Request code 102 sends the selection back to the first group's branch in
            // onActivityResult.
            openAlbumForResult(bundle, 102);
        });
        //第二张选择图片
        binding.collectionView2.setOnclickAddPictureListener(() -> {
            // Same flow as the first group, but with permission code 10086 and album request code
            // 103, so results fill the second group.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!EasyPermissions.hasPermissions(ReportsActivity.this, storagePermissions)) {
                    requestPermissions(1, storagePermissions, 10086);
                    return;
                }
            }
            List<String> paths = binding.collectionView2.getPaths();
            int size = 0;
            if (paths != null)
                size = paths.size();// 需要选择图片的张数
            Bundle bundle = new Bundle();
            bundle.putInt("position", 3 - size);
            openAlbumForResult(bundle, 103);
        });
        // Stored because the report click measures, lays out and draws this view directly.
        PDFContentLayout = binding.contentLayout.pdfContentLayout;//PDF内容布局
        //pdf 生成
        binding.tvReport.setOnClickListener(v -> {
            // A missing permission here uses code 10088. onPermissionsGranted does not resume
            // generation for that code, so the user taps the report button again after granting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!EasyPermissions.hasPermissions(ReportsActivity.this, storagePermissions)) {
                    requestPermissions(1, storagePermissions, 10088);
                    return;
                }
            }
            String store = binding.etStore.getText().toString();//检验门店
            String carUserName = binding.etName.getText().toString();//车主名称
            String carType = binding.etModel.getText().toString();//车型
            String carPlateNumber = binding.etNumber.getText().toString();//车牌号
            String travelled = binding.etTraveled.getText().toString();//行程
            // The construction effect is read from the content text view, not the edit field. The
            // watcher below copies every edit into it, and the default-text button also reaches it
            // through that watcher.
            String constructionEffect = binding.contentLayout.tvShigong.getText().toString();//施工效果
            String illustrate = binding.etIllustrate.getText().toString();//说明

            // Checks run in this order and stop at the first failure with a single toast: store,
            // owner, model, plate, mileage, before pictures, after pictures, result, remark,
            // construction effect.
            if (TextUtils.isEmpty(store)) {
                Toasty.normal(context, "请填写检验门店").show();
                return;
            }
            if (TextUtils.isEmpty(carUserName)) {
                Toasty.normal(context, "请填写车主名称").show();
                return;
            }
            if (TextUtils.isEmpty(carType)) {
                Toasty.normal(context, "请填写车型").show();
                return;
            }
            if (TextUtils.isEmpty(carPlateNumber)) {
                Toasty.normal(context, "请填写车牌号").show();
                return;
            }
            if (TextUtils.isEmpty(travelled)) {
                Toasty.normal(context, "请填写行驶里程").show();
                return;
            }
            List<String> paths = binding.collectionView.getPaths();//清洗前选择的照片
            List<String> paths2 = binding.collectionView2.getPaths();//清洗后选择的照片
            // At least one picture is needed in each group. The matching image slots were already
            // filled in onActivityResult when the album returned.
            if (paths.size() < 1) {
                Toasty.normal(context, "请选择清洗前的照片").show();
                return;
            }
            if (paths2.size() < 1) {
                Toasty.normal(context, "请选择清洗后的照片").show();
                return;
            }

            // resultChecked is set by the radio group listener, so this check passes once any
            // option has been checked.
            if (!resultChecked) {
                Toasty.normal(context, "请选择检车结果").show();
                return;
            }
            if (TextUtils.isEmpty(illustrate)) {
                Toasty.normal(context, "请填写说明").show();
                return;
            }

            if (TextUtils.isEmpty(constructionEffect)) {
                Toasty.normal(context, "请填写施工效果").show();
                return;
            }


            // The remark is set again here even though its watcher mirrors it, so the printed text
            // matches the field at the moment of generation.
            binding.contentLayout.tvPdfIllustrate.setText(illustrate);

            binding.contentLayout.textView1.setText("车主姓名：" + carUserName);
            binding.contentLayout.textView2.setText("车型：" + carType);
            binding.contentLayout.textView3.setText("车牌号：" + carPlateNumber);
            // Printed fields get Chinese labels, and the mileage also gets a kilometre suffix; for
            // example, an entry of 1200 prints as 里程数：1200公里.
            binding.contentLayout.textView4.setText("里程数：" + travelled + "公里");
            binding.contentLayout.tvStore2.setText("检验门店：" + store);
            // The inspection date is the current day, in the same format that generatePdf uses in
            // the file name.
            binding.contentLayout.tvTime.setText("检验日期：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
            // UNSPECIFIED in both directions lets the layout take its natural width and full
            // height, so long content is not cut to the screen size. The page size comes from this
            // measurement.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            PDFContentLayout.measure(measureSpec, measureSpec);
            pdfHeight = PDFContentLayout.getMeasuredHeight();//测量PDF界面内容高度
            // Laid out at the measured size, so generatePdf draws the whole content.
            PDFContentLayout.layout(0, 0, PDFContentLayout.getMeasuredWidth(), pdfHeight);

            try {
                // The owner name gets a pdf_ prefix here, so saved file names start with pdf_. On
                // a successful write, generatePdf also finishes this screen.
                generatePdf(PDFContentLayout.getMeasuredWidth(), pdfHeight, PDFContentLayout, "pdf_" + carUserName, carType, carPlateNumber);
            } catch (IOException e) {
                // Write failures are already caught inside generatePdf, where they show a toast.
                // This catch only satisfies the declared IOException.
                e.printStackTrace();
            }
        });

        //返回
        binding.ivBack.setOnClickListener(view -> finish());

        //检车结果控制
        binding.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any check counts as a chosen result. The button the group reports as checked is
            // looked up by checkedId and set checked.
            resultChecked = true;
            RadioButton viewById = binding.radioGroup.findViewById(checkedId);
            viewById.setChecked(true);
        });
        //说明
        binding.etIllustrate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the printed remark in step with every edit, so the content layout is
                // current even before generation sets it again.
                binding.contentLayout.tvPdfIllustrate.setText(s.toString());
            }
        });
        //填入默认施工效果
        binding.tvMuc.setOnClickListener(v -> {
            // Replaces any typed text with the default wording. Setting the field triggers the
            // construction-effect watcher, which copies the text into the printed content.
            binding.etConstructionEffect.setText("油耗降低 10%左右"
                    + "，"
                    + "动力提升 20%以上"
                    + "，"
                    + "尾气减少 20%以 上"
                    + "，"
                    + "氮氧化物减少 90%以上");
        });
        //施工效果
        binding.etConstructionEffect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This mirror is what the report click reads for the construction effect. Without
                // it, the printed text and that check would not follow the edit field.
                binding.contentLayout.tvShigong.setText(s.toString());
            }
        });

    }

    /**
     * Handles album results for both groups. Only result code 105 with a non-null Intent is
     * processed, and request code 102 or 103 chooses the picker and the image and caption views to
     * fill.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == 105) {
            if (data != null) {

                // The album returns its selection as a serializable list under albumBeanArrayList.
                // Each path is appended to the picker before the slots are rebuilt.
                ArrayList<AlbumBean> albumBeans = (ArrayList<AlbumBean>) data.getSerializableExtra("albumBeanArrayList");
                for (int i = 0; i < albumBeans.size(); i++) {
                    binding.collectionView.addPath(albumBeans.get(i).getPath());
                }
                // Empty strings mark unused slots. The slots are taken from the picker's full path
                // list, which includes earlier selections as well as this result.
                String picPath0 = "", picPath0_1 = "", picPath0_2 = "";
                List<String> paths = binding.collectionView.getPaths();
                if (paths.size() < 1) {
                    return;
                }
                // Paths fill slots in order: one path fills slot 1, two fill slots 1 and 2, and
                // three fill all three.
                if (paths.size() == 3) {

                    picPath0 = paths.get(0);//照片0
                    picPath0_1 = paths.get(1);//照片1
                    picPath0_2 = paths.get(2);//照片2

                } else if (paths.size() == 2) {

                    picPath0 = paths.get(0);//照片0
                    picPath0_1 = paths.get(1);//照片1
                } else if (paths.size() == 1) {
                    picPath0 = paths.get(0);//照片0
                }


                // Captions come only from the beans in this result, matched by path containment
                // against the slot paths. A slot whose picture came from an earlier selection
                // keeps its previous caption.
                for (int i = 0; i < albumBeans.size(); i++) {
                    AlbumBean albumBean = albumBeans.get(i);

                    String path = albumBean.getPath();

                    String name = albumBean.getName();
                    if (!TextUtils.isEmpty(picPath0)) {
                        if (path.contains(picPath0)) {
                            // The text before the first & becomes the caption, so a name like
                            // Front&123 shows Front; a name without & is shown whole.
                            if (name.contains("&")) {
                                binding.contentLayout.tvName1.setText(name.substring(0, name.indexOf("&")));//图片名称0
                            } else {
                                binding.contentLayout.tvName1.setText(name);
                            }

                        }
                    }
                    if (!TextUtils.isEmpty(picPath0_1)) {
                        if (path.contains(picPath0_1)) {
                            if (name.contains("&")) {
                                binding.contentLayout.tvName2.setText(name.substring(0, name.indexOf("&")));//图片名称1
                            } else {
                                binding.contentLayout.tvName2.setText(name);
                            }

                        }
                    }
                    if (!TextUtils.isEmpty(picPath0_2)) {
                        if (path.contains(picPath0_2)) {
                            if (name.contains("&")) {
                                binding.contentLayout.tvName3.setText(name.substring(0, name.indexOf("&")));//图片名称2
                            } else {
                                binding.contentLayout.tvName3.setText(name);
                            }

                        }
                    }
                }
                // Slot 1 is never hidden. Slots 2 and 3 and their captions are shown only when
                // filled, so fewer pictures shrink the printed content and the measured PDF
                // height.
                if (!TextUtils.isEmpty(picPath0))
                    Glide.with((Context) context).load(picPath0).into(binding.contentLayout.imageView1);//照片0
                if (!TextUtils.isEmpty(picPath0_1)) {
                    Glide.with((Context) context).load(picPath0_1).into(binding.contentLayout.imageView2);//照片1
                    binding.contentLayout.imageView2.setVisibility(View.VISIBLE);
                    binding.contentLayout.tvName2.setVisibility(View.VISIBLE);
                } else {
                    binding.contentLayout.imageView2.setVisibility(View.GONE);
                    binding.contentLayout.tvName2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(picPath0_2)) {
                    Glide.with((Context) context).load(picPath0_2).into(binding.contentLayout.imageView3);//照片2

                    binding.contentLayout.imageView3.setVisibility(View.VISIBLE);
                    binding.contentLayout.tvName3.setVisibility(View.VISIBLE);
                } else {
                    binding.contentLayout.imageView3.setVisibility(View.GONE);
                    binding.contentLayout.tvName3.setVisibility(View.GONE);
                }

            }


        } else if (requestCode == 103 && resultCode == 105) {
            // Same steps as the first group, but writing to the second set of image views
            // (imageView12, imageView22, imageView32) and captions tvName21 to tvName23.
            if (data != null) {
                ArrayList<AlbumBean> albumBeans = (ArrayList<AlbumBean>) data.getSerializableExtra("albumBeanArrayList");
                for (int i = 0; i < albumBeans.size(); i++) {
                    binding.collectionView2.addPath(albumBeans.get(i).getPath());
                }
                String picPath0 = "", picPath0_1 = "", picPath0_2 = "";
                List<String> paths = binding.collectionView2.getPaths();
                if (paths.size() < 1) {
                    return;
                }
                if (paths.size() == 3) {

                    picPath0 = paths.get(0);//照片0
                    picPath0_1 = paths.get(1);//照片1
                    picPath0_2 = paths.get(2);//照片2

                } else if (paths.size() == 2) {

                    picPath0 = paths.get(0);//照片0
                    picPath0_1 = paths.get(1);//照片1
                } else if (paths.size() == 1) {
                    picPath0 = paths.get(0);//照片0
                }


                for (int i = 0; i < albumBeans.size(); i++) {
                    AlbumBean albumBean = albumBeans.get(i);

                    String path = albumBean.getPath();

                    String name = albumBean.getName();
                    if (!TextUtils.isEmpty(picPath0)) {
                        if (path.contains(picPath0)) {
                            if (name.contains("&")) {
                                binding.contentLayout.tvName21.setText(name.substring(0, name.indexOf("&")));//图片名称0
                            } else {
                                binding.contentLayout.tvName21.setText(name);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(picPath0_1)) {
                        if (path.contains(picPath0_1)) {
                            if (name.contains("&")) {
                                binding.contentLayout.tvName22.setText(name.substring(0, name.indexOf("&")));//图片名称1
                            } else {
                                binding.contentLayout.tvName22.setText(name);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(picPath0_2)) {
                        if (path.contains(picPath0_2)) {
                            if (name.contains("&")) {
                                binding.contentLayout.tvName23.setText(name.substring(0, name.indexOf("&")));//图片名称2
                            } else {
                                binding.contentLayout.tvName23.setText(name);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(picPath0))
                    Glide.with((Context) context).load(picPath0).into(binding.contentLayout.imageView12);//照片0

                // When slot 2 or 3 is empty, its image and its caption (tvName22 or tvName23) are
                // both hidden; the first caption stays visible.
                if (!TextUtils.isEmpty(picPath0_1)) {
                    Glide.with((Context) context).load(picPath0_1).into(binding.contentLayout.imageView22);//照片1
                    binding.contentLayout.imageView22.setVisibility(View.VISIBLE);
                    binding.contentLayout.tvName22.setVisibility(View.VISIBLE);
                } else {
                    binding.contentLayout.imageView22.setVisibility(View.GONE);
                    binding.contentLayout.tvName22.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(picPath0_2)) {
                    Glide.with((Context) context).load(picPath0_2).into(binding.contentLayout.imageView32);//照片2
                    binding.contentLayout.imageView32.setVisibility(View.VISIBLE);
                    binding.contentLayout.tvName23.setVisibility(View.VISIBLE);
                } else {
                    binding.contentLayout.imageView32.setVisibility(View.GONE);
                    binding.contentLayout.tvName23.setVisibility(View.GONE);
                }
            }


        }
    }

    /**
     * Reopens the album for the group whose click asked for permission, recounting how many
     * pictures still fit. Code 10086 belongs to the second group and 10087 to the first.
     */
    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {

        if (requestCode == 10086) {
            List<String> paths = binding.collectionView2.getPaths();
            int size = 0;
            if (paths != null)
                size = paths.size();// 需要选择图片的张数
            Bundle bundle = new Bundle();
            bundle.putInt("position", 3 - size);
            openAlbumForResult(bundle, 103);
        } else if (requestCode == 10087) {

            List<String> paths = binding.collectionView.getPaths();
            int size = 0;
            if (paths != null)
                size = paths.size();// 需要选择图片的张数
            Bundle bundle = new Bundle();
            bundle.putInt("position", 3 - size);
            openAlbumForResult(bundle, 102);


        }

    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        // The three codes used by this screen open the settings helper so storage access can be
        // granted there; any other denied request only shows a toast.
        if (requestCode == 10086 || requestCode == 10087 || requestCode == 10088) {
            PermissionSettingsHelper.showPermissionDialog(ReportsActivity.this);
        } else {
            Toasty.normal(context, "权限未正常授予,App无法正常使用！").show();
        }
    }
}
