/*
 * Shows the captured photos as a two-column grid grouped under date headers, and lets the user
 * share, open, rename, delete and filter them. onViewCreated builds the grid and the adapter
 * callbacks, then starts MediaRescanTask on a background thread with this fragment and the picture
 * directory. applyFilters turns albumList and the four filter fields into the adapter's list: it
 * filters, sorts newest first, then inserts a header before each day's photos. The filter
 * listeners write those fields and call applyFilters again. showImageViewer shows an empty dialog
 * at once, and ImageLoadTask fills it once the bitmap is decoded.
 */
package album.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AlbumAdapter;
import base.BaseFragment;
import androidx.viewbinding.ViewBinding;
import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishiv2.R;
import databinding.FragmentAlbumPicBinding;
import app.ui.GridSpacingDecoration;
import util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 相册图片列表页面
 */
public class AlbumFragment extends BaseFragment<FragmentAlbumPicBinding> {

    /**
     * Sentinel for timeOfDayFilter. It matches index 0 of the period picker, which
     * FilterConfirmListener copies straight into the field.
     */
    public static final int UNSET = 0; // 筛选默认值 (未指定)

    /**
     * The full scan result. applyFilters only reads it and rebuilds the adapter's items from it on
     * each call, so clearing a filter brings back every photo.
     */
    public ArrayList<AlbumBean> albumList;
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    /**
     * For year, month and day, -1 means no filter. monthFilter is 1-based (1 to 12), so
     * applyFilters adds 1 to Calendar.MONTH before comparing.
     */
    public int yearFilter = -1;
    public int monthFilter = -1;
    public int dayFilter = -1;
    // 时段筛选: UNSET 不限, 1 为 5-12 点, 2 为 12-18 点, 3 为 18-5 点
    public int timeOfDayFilter = UNSET;

    /**
     * Builds a label such as "3月5日 09:07": the month and day are not padded, the hour and minute
     * are padded to two digits. When time is 0 or negative, the label comes from the fallback name
     * instead.
     */
    public static String formatTime(long time, String fallback) {
        // Only a name with at least 18 characters that starts with "pic_" is parsed. It reads the
        // year from characters 4–7, the month 8–9, the day 10–11, the hour 13–14 and the minute
        // 16–17. Characters 12 and 15 are skipped as separators.
        if (time <= 0 && fallback != null && fallback.startsWith("pic_") && fallback.length() >= 18) {
            try {
                int y = Integer.parseInt(fallback.substring(4, 8));
                int mo = Integer.parseInt(fallback.substring(8, 10));
                int d = Integer.parseInt(fallback.substring(10, 12));
                int h = Integer.parseInt(fallback.substring(13, 15));
                int mi = Integer.parseInt(fallback.substring(16, 18));
                Calendar cal = Calendar.getInstance();
                // Calendar months are 0-based, hence mo - 1. The default lenient Calendar rolls
                // out-of-range fields over instead of throwing.
                cal.set(y, mo - 1, d, h, mi, 0);
                time = cal.getTimeInMillis();
            } catch (Exception ignored) {}
        }
        // Reached with time still 0 or below when parsing was skipped or failed. The raw name is
        // returned, or "未命名" when there is none.
        if (time <= 0) {
            return fallback != null ? fallback : "未命名";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日 "
                + String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    @Override
    public final FragmentAlbumPicBinding createBinding() {
        // Inflated without a parent; the root is cast to FrameLayout when the binding is built.
        View view = getLayoutInflater().inflate(R.layout.fragment_album_pic, null, false);
        // id tracks which required view was looked up last, so the exception names the first one
        // missing.
        int id = R.id.recycler_view;
        RecyclerView recycler = (RecyclerView) ViewUtils.findChildViewById(view, R.id.recycler_view);
        if (recycler != null) {
            id = R.id.tv_no_data;
            TextView tvNoData = (TextView) ViewUtils.findChildViewById(view, R.id.tv_no_data);
            if (tvNoData != null) {
                return new FragmentAlbumPicBinding((FrameLayout) view, recycler, tvNoData);
            }
        }
        // Reached only when either child view is absent.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        albumList = new ArrayList<>();

        recyclerView = binding.recyclerView;
        // Throws if the fragment is not attached, so nothing below runs on a detached fragment.
        requireActivity();
        adapter = new AlbumAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item whose view type is 0 spans both columns of the 2-span grid. Every other
                // item takes one column, giving two photos per row.
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The spacing is 4dp converted to pixels; at density 2.0 that is 8 px.
        recyclerView.addItemDecoration(new GridSpacingDecoration((int) (4 * getResources().getDisplayMetrics().density)));
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        // The listener is set after setAdapter; the adapter reads it only when an item is clicked.
        adapter.listener = new AlbumAdapter.AlbumClickListener() {
            @Override
            public void onShare(AlbumBean bean) {
                // 分享图片
                String path = bean.getPath();
                // A null or empty path is ignored without feedback.
                if (path != null && !path.isEmpty()) {
                    File f = new File(path);
                    ViewUtils.shareFile(requireActivity(), f);
                }
            }
            @Override
            public void onOpen(AlbumBean bean) {
                // 打开图片查看器
                try {
                    // The viewer checks that the file exists itself. The catch covers any
                    // exception thrown while building the dialog.
                    showImageViewer(bean.getPath());
                } catch (Exception e) {
                    Toast.makeText(requireActivity(), "打开失败:" + e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onRename(AlbumBean bean) {
                // 照片重命名
                View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                EditText etRename = dialogView.findViewById(R.id.et_rename);
                // 只保留 & 之前的部分作为编辑初值
                String curName = bean.getName();
                // Only a name containing "&" pre-fills the field. For example "abc&123" becomes
                // "abc". Otherwise the field starts empty.
                if (curName != null && curName.contains("&")) {
                    curName = curName.substring(0, curName.indexOf("&"));
                    etRename.setText(curName);
                    // 光标移到末尾
                    etRename.setSelection(etRename.getText().length());
                }
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setView(dialogView)
                        .create();
                // The transparent window background lets the inflated layout supply the dialog's
                // visible shape.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogView.findViewById(R.id.tv_rename_cancel)
                        .setOnClickListener(new DialogDismissListener(dialog));
                dialogView.findViewById(R.id.tv_rename_ok)
                        .setOnClickListener(new RenameClickListener(AlbumFragment.this, etRename, bean, dialog));
                dialog.show();
            }
            @Override
            public void onDelete(AlbumBean bean) {
                // 照片删除
                View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                // Reuses the rename layout as a confirmation dialog: the edit field is hidden, and
                // the title, message and confirm label are replaced.
                dialogView.findViewById(R.id.et_rename).setVisibility(View.GONE);
                ((TextView) dialogView.findViewById(R.id.tv_rename_title)).setText("删除照片");
                ((TextView) dialogView.findViewById(R.id.tv_rename_sub)).setText("删除后无法恢复，确定删除吗？");
                ((TextView) dialogView.findViewById(R.id.tv_rename_ok)).setText("删除");
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setView(dialogView)
                        .create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogView.findViewById(R.id.tv_rename_ok)
                        .setOnClickListener(new DeleteClickListener(AlbumFragment.this, bean, dialog));
                dialogView.findViewById(R.id.tv_rename_cancel)
                        .setOnClickListener(new DismissClickListener(dialog));
                dialog.show();
            }
        };

        // 扫描图片目录: Android 10+ 用公共 Pictures 目录, 低版本用应用外部存储下的 pic 目录
        String picDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                : UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "pic";
        // The scan runs off the main thread. albumList is created above, before the task starts,
        // so the task receives a fragment whose list already exists.
        new Thread(new MediaRescanTask(this, picDir)).start();
    }

    @Override
    public final void onDestroyView() {
        // Only delegates to the base class; no views are released here.
        super.onDestroyView();
    }

    // ==================== 筛选功能 ====================

    /**
     * 按筛选条件过滤、按时间倒序排序并按日期分组后刷新列表
     */
    public final void applyFilters() {
        // Rebuilds the whole displayed list. It touches the adapter and views, so it must run on
        // the main thread.
        ArrayList<AlbumBean> filtered = new ArrayList<>();
        for (AlbumBean bean : albumList) {
            boolean match = true;
            // Calendar work is skipped when no filter is set, so every bean matches.
            if (yearFilter >= 0 || monthFilter >= 0 || dayFilter >= 0 || timeOfDayFilter != UNSET) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(bean.getTime());
                if (yearFilter >= 0 && cal.get(Calendar.YEAR) != yearFilter) match = false;
                if (monthFilter >= 0 && (cal.get(Calendar.MONTH) + 1) != monthFilter) match = false;
                if (dayFilter >= 0 && cal.get(Calendar.DAY_OF_MONTH) != dayFilter) match = false;
                // 时段: 只按小时. 1 为 5-12 点, 2 为 12-18 点, 3 为 18-24 点及 0-5 点
                if (timeOfDayFilter != UNSET) {
                    // The period is decided by the hour only. Hours 5–11 give 1, 12–17 give 2, and
                    // all others (18–23 and 0–4) give 3. For example, hour 4 falls in period 3 and
                    // hour 12 in period 2.
                    int hour = new Calendar.Builder().setInstant(bean.getTime()).build().get(Calendar.HOUR_OF_DAY);
                    int ap = (hour >= 5 && hour < 18) ? (hour < 12 ? 1 : 2) : 3;
                    if (timeOfDayFilter != ap) match = false;
                }
            }
            if (match) filtered.add(bean);
        }
        // 按拍摄时间倒序: 最新的在上面
        Collections.sort(filtered, new DateComparator());
        // 按月日分组
        ArrayList<Object> groupedList = new ArrayList<>();
        // Beans are grouped while walking the sorted list. A new "M月D日" string closes the previous
        // group, adding its header (with the group's size) and then its beans.
        String lastDate = null;
        List<AlbumBean> pendingGroup = new ArrayList<>();
        for (AlbumBean bean : filtered) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bean.getTime());
            String dateStr = (cal.get(Calendar.MONTH) + 1) + "月"
                    + cal.get(Calendar.DAY_OF_MONTH) + "日";
            if (!dateStr.equals(lastDate)) {
                if (lastDate != null) {
                    groupedList.add(new AlbumAdapter.DateHeaderItem(lastDate, pendingGroup.size()));
                    groupedList.addAll(pendingGroup);
                }
                lastDate = dateStr;
                pendingGroup = new ArrayList<>();
            }
            pendingGroup.add(bean);
        }
        // Flushes the last group, which the loop never closes. An empty filtered list adds no
        // header.
        if (lastDate != null) {
            groupedList.add(new AlbumAdapter.DateHeaderItem(lastDate, pendingGroup.size()));
            groupedList.addAll(pendingGroup);
        }
        // The adapter's own list is cleared and refilled in place, then fully redrawn.
        ArrayList items = adapter.items;
        items.clear();
        items.addAll(groupedList);
        adapter.notifyDataSetChanged();
        binding.tvNoData.setVisibility(groupedList.isEmpty() ? View.VISIBLE : View.GONE);
        // 空状态区分: Android13+ 未获图片权限 vs 真的没照片
        if (groupedList.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && getContext() != null
                && getContext().checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED
                && getContext().checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != PackageManager.PERMISSION_GRANTED) {
            // Shown only on Android 13 and newer, when both full and user-selected image access
            // are denied. Tapping the text opens this app's system settings page.
            binding.tvNoData.setText("未获得照片访问权限\n历史照片不可见，点此去授权");
            binding.tvNoData.setOnClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(android.view.View v) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", requireActivity().getPackageName(), null));
                        startActivity(intent);
                    } catch (Throwable ignored) {}
                }
            });
        } else if (groupedList.isEmpty()) {
            // Any other empty result shows the plain no-photos text.
            binding.tvNoData.setText("暂无图片");
        }

        // 通知宿主 Activity 刷新
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).updateFilterButtonVisibility();
        }
    }

    public final void showImageViewer(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(requireActivity(), "文件不存在: " + path, Toast.LENGTH_LONG).show();
            return;
        }

        Dialog dialog = new Dialog(requireActivity(), R.style.ImageViewerDialog);
        // The dialog is shown empty first; ImageViewerRunnable later sets its content on the UI
        // thread.
        dialog.show();

        // Decoding runs on a new thread so large files do not block the UI.
        new Thread(new ImageLoadTask(this, file, dialog)).start();
    }
}
