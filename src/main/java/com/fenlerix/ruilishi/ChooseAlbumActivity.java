/*
 * Shows pictures in a two-column grid and returns the ones the user picks to the calling activity.
 * initView sets up the top bar and reads from the "position" extra how many more pictures may be
 * chosen. It hands that limit to the adapter and starts an AlbumLoader on a new thread for the
 * picture folder of this Android version. On confirm, the adapter's selected positions index into
 * albumList, and the chosen AlbumBean objects go back under "albumBeanArrayList" with result code
 * 105.
 */
package com.fenlerix.ruilishi;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishiv2.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import adapters.ChooseAlbumAdapter;
import base.BaseActivity;
import databinding.ActivityChooseAlbumBinding;
import app.ui.GridSpacingDecoration;
import album.ui.AlbumLoader;
import util.ViewUtils;

public class ChooseAlbumActivity extends BaseActivity<ActivityChooseAlbumBinding> {
    public ArrayList<AlbumBean> albumList;
    public ChooseAlbumAdapter adapter;
    public int maxCount;       // 还可选择的图片张数
    public RecyclerView recyclerView;

    @Override
    public final ActivityChooseAlbumBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_choose_album, null, false);
        // missingId moves forward before each lookup, so the exception names the first view the
        // layout lacks.
        int missingId = R.id.recycler_view;
        RecyclerView recycler = (RecyclerView) ViewUtils.findChildViewById(view, R.id.recycler_view);
        if (recycler != null) {
            missingId = R.id.topBar;
            QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
            if (topBar != null) {
                return new ActivityChooseAlbumBinding((LinearLayout) view, recycler, topBar);
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initView() {
        ActivityChooseAlbumBinding viewBinding = binding;
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        viewBinding.topBar.setTitle("\u5df2\u9009\u62e9").setTextColor(getColor(R.color.white));
        viewBinding.topBar.setBackgroundResource(R.color.transparent);
        viewBinding.topBar.addLeftImageButton(R.drawable.ic_back, R.mipmap.back_black_icon)
                .setOnClickListener(v -> {
                    finish();
                });
        viewBinding.topBar.addRightTextButton("\u786e\u5b9a", R.mipmap.back_black_icon).setOnClickListener(v -> {
            // Guards against a tap that arrives before initView has created the adapter.
            if (adapter == null) return;
            ArrayList<Integer> indexList = adapter.selectedPositions;
            // With nothing selected, a toast is shown and the activity stays open.
            if (indexList.size() == 0) {
                Toasty.normal(context, "\u8bf7\u9009\u62e9\u56fe\u7247").show();
                return;
            }
            ArrayList<AlbumBean> list = new ArrayList<>();
            for (int i = 0; i < indexList.size(); i++) {
                // Each selected position must be a valid index into albumList, so the adapter and
                // the list must hold the same items in the same order.
                list.add(albumList.get(indexList.get(i)));
            }

            Intent intent = new Intent();
            // An ArrayList goes through the Serializable overload of putExtra, so AlbumBean must
            // be Serializable.
            intent.putExtra("albumBeanArrayList", list);// 把参数放到intent中
            // 105 is a custom result code, so the caller must test for it rather than for
            // RESULT_OK.
            setResult(105, intent); // 正常返回，将intent带回上一个Activity
            finish();
        });

        // 0 when the caller sends no count.
        maxCount = getIntent().getIntExtra("position", 0);

        albumList = new ArrayList<>();

        recyclerView = viewBinding.recyclerView;
        // The adapter gets the limit before any pictures are loaded.
        adapter = new ChooseAlbumAdapter(this, maxCount);
        // 使用2列布局（可根据需要调整为3列或其他数量）
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spaceInDp = 4; // 每个方向4dp
        // 4dp truncated to whole pixels: density 2.75 gives 11 px.
        int spaceInPixels = (int) (spaceInDp * getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spaceInPixels));
        // 设置RecyclerView为非固定大小
        recyclerView.setHasFixedSize(false);
        // 设置item动画
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);
        String picPath = "";
        // From Android 10 the public Pictures folder is used; earlier versions use a "pic" folder
        // under the app's external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android10
            picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            picPath = UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "pic";
        }
        AlbumLoader loader = new AlbumLoader(this, picPath);
        // Loading runs on a plain background thread that is not kept, so nothing here can stop or
        // join it.
        new Thread(loader).start();
    }
}
