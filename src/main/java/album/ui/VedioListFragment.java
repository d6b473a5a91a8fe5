/*
 * Loads video entries on a background thread with LoadVideosRunnable over the Movies or vedio
 * folder and keeps them in videos. refreshList rebuilds the adapter rows: it filters by the year,
 * month, day and time-of-day fields, sorts newest first and puts a date header before each day's
 * group, which the grid spans across both columns. Adapter callbacks open, rename, play or delete
 * an entry, and rename and delete reuse one dialog layout. refreshList must run only after
 * onViewCreated has created the adapter.
 */
package album.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.serenegiant.usb.UVCKit;
import com.fenlerix.ruilishi.AlbumActivity;
import com.fenlerix.ruilishi.AlbumBean;
import com.fenlerix.ruilishi.VedioActivity;
import com.fenlerix.ruilishiv2.R;

import adapter.AlbumAdapter;
import base.BaseFragment;
import databinding.VedioListBinding;
import app.ui.GridSpacingDecoration;
import util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频网格：扫描视频目录，按日期分组（带「X月Y日」头部条目）显示在两列网格中，
 * 支持按年 / 月 / 日及时段（上午 / 下午 / 晚上）筛选。条目操作：打开文件、重命名、
 * 在 {@link VedioActivity} 中播放、删除确认。
 */
public class VedioListFragment extends BaseFragment<VedioListBinding> {

    /**
     * The full, unfiltered set of entries. refreshList reads it but never modifies it.
     */
    public ArrayList<AlbumBean> videos = new ArrayList<>();

    public RecyclerView recyclerView;

    public AlbumAdapter adapter;

    /**
     * A value of -1 turns off that field's filter. The month filter is 1-based (1 to 12), unlike
     * Calendar.MONTH.
     */
    public int filterYear = -1;
    public int filterMonth = -1;
    public int filterDay = -1;
    public int filterMode = 0; // 0: all, 1: morning (5-12), 2: afternoon (12-18), 3: evening / 晚上

    @Override
    public final VedioListBinding createBinding() {
        // Builds the binding by hand: it inflates the layout without a parent and then looks up
        // each required child.
        View view = getLayoutInflater().inflate(R.layout.fragment_vedio_list, null, false);
        // id tracks the view currently being looked up, so the exception below names whichever
        // view was missing.
        int id = R.id.recycler_view;
        RecyclerView recycler = (RecyclerView) ViewUtils.findChildViewById(view, R.id.recycler_view);
        if (recycler != null) {
            id = R.id.tv_no_data;
            TextView noData = (TextView) ViewUtils.findChildViewById(view, R.id.tv_no_data);
            if (noData != null) {
                return new VedioListBinding((FrameLayout) view, recycler, noData);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Formats a timestamp as "M月D日 HH:mm". When time is 0 or negative, it first tries to recover
     * the time from a yyyyMMdd_HHmmss run in str. If that fails, it falls back to str itself or to
     * "未命名".
     */
    public static String formatTime(long time, String str) {
        // 没有时间时，尝试从名字中的 yyyyMMdd_HHmmss 解析
        if (time <= 0 && str != null) {
            try {
                // The first 8-digit and 6-digit groups joined by an underscore are read as the
                // date and the time. The seconds digits are not used, and the second is set to 0.
                Matcher matcher = Pattern.compile("(\\d{8})_(\\d{6})").matcher(str);
                if (matcher.find()) {
                    String group = matcher.group(1);
                    String group2 = matcher.group(2);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(
                            Integer.parseInt(group.substring(0, 4)),
                            Integer.parseInt(group.substring(4, 6)) - 1,
                            Integer.parseInt(group.substring(6, 8)),
                            Integer.parseInt(group2.substring(0, 2)),
                            Integer.parseInt(group2.substring(2, 4)),
                            0);
                    time = calendar.getTimeInMillis();
                }
            } catch (Exception unused) {
            }
        }
        if (time <= 0) {
            return str != null ? str : "未命名";
        }
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time);

        // Locale.US keeps the digits ASCII and zero-padded. For example, hour 9 and minute 5
        // become "09:05".
        return (calendar2.get(Calendar.MONTH) + 1) + "月" + calendar2.get(Calendar.DAY_OF_MONTH) + "日 " + String.format(
                Locale.US,
                "%02d:%02d",
                calendar2.get(Calendar.HOUR_OF_DAY),
                calendar2.get(Calendar.MINUTE));
    }

    /**
     * Rebuilds the adapter rows from videos in three steps: filter, sort newest first, then group
     * by day. Each group gets a DateHeaderItem carrying its entry count.
     */
    public final void refreshList() {
        ArrayList<AlbumBean> filteredList = new ArrayList<>();
        for (AlbumBean albumVideo : videos) {
            boolean matches = true;
            // The Calendar work is skipped when no filter is set, so every entry passes.
            if (filterYear >= 0 || filterMonth >= 0 || filterDay >= 0 || filterMode != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(albumVideo.getTime());
                // Each check is skipped once matches is false, so the first field that fails
                // decides the result.
                if (filterYear >= 0 && calendar.get(Calendar.YEAR) != filterYear) {
                    matches = false;
                }
                if (matches && filterMonth >= 0 && (calendar.get(Calendar.MONTH) + 1) != filterMonth) {
                    matches = false;
                }
                if (matches && filterDay >= 0 && calendar.get(Calendar.DAY_OF_MONTH) != filterDay) {
                    matches = false;
                }
                if (matches && filterMode != 0) {
                    long time = albumVideo.getTime();
                    Calendar calendar2 = new Calendar.Builder().setInstant(time).build();
                    int hour = calendar2.get(Calendar.HOUR_OF_DAY);
                    // Hours 5–11 map to 1, 12–17 to 2, and 18–23 and 0–4 to 3. For example, hour 3
                    // gives 3 and hour 12 gives 2.
                    int mode = (hour >= 18 || hour < 5) ? 3 : (hour < 12 ? 1 : 2);
                    if (filterMode != mode) {
                        matches = false;
                    }
                }
            }
            if (matches) {
                filteredList.add(albumVideo);
            }
        }

        // Sorting must come before grouping, because a header is emitted only when the day string
        // differs from the previous entry's.
        Collections.sort(filteredList, new AlbumTimeComparator());

        ArrayList<Object> newItems = new ArrayList<>();
        String currentHeaderDate = null;
        java.util.List<AlbumBean> currentDayVedios = new java.util.ArrayList<>();

        for (AlbumBean v : filteredList) {
            long time = v.getTime();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // The grouping key contains only the month and day.
            String dateStr = (calendar.get(java.util.Calendar.MONTH) + 1) + "月" + calendar.get(java.util.Calendar.DAY_OF_MONTH) + "日";
            
            // When a new day starts, the finished group is flushed as a header followed by its
            // entries. The first entry only opens a group.
            if (currentHeaderDate == null || !currentHeaderDate.equals(dateStr)) {
                if (currentHeaderDate != null) {
                    newItems.add(new AlbumAdapter.DateHeaderItem(currentHeaderDate, currentDayVedios.size()));
                    newItems.addAll(currentDayVedios);
                }
                currentHeaderDate = dateStr;
                currentDayVedios = new java.util.ArrayList<>();
            }
            currentDayVedios.add(v);
        }
        // Flushes the last group, which the loop never flushes; this is skipped when nothing
        // passed the filter. For example, days A, A, B give header(A,2), a1, a2, header(B,1), b1.
        if (currentHeaderDate != null) {
            newItems.add(new AlbumAdapter.DateHeaderItem(currentHeaderDate, currentDayVedios.size()));
            newItems.addAll(currentDayVedios);
        }

        // Refills the adapter's own list object and then refreshes the whole view.
        ArrayList items = adapter.items;
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();

        // Shows the empty message whenever filtering leaves no rows, even if videos itself is not
        // empty.
        binding.tvNoData.setVisibility(newItems.isEmpty() ? View.VISIBLE : View.GONE);

        // The filter button is refreshed only when the host is an AlbumActivity.
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).updateFilterButtonVisibility();
        }
    }

    @Override

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = binding.recyclerView;

        requireActivity();
        adapter = new AlbumAdapter();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);
        // Headers (view type 0) take both columns, and each video takes one column, so two videos
        // fit per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 日期头部占满两列
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Converts 4 dp to pixels for the current screen density.
        int dpToPx = (int) android.util.TypedValue.applyDimension(
                        android.util.TypedValue.COMPLEX_UNIT_DIP,
                        4.0f,
                        getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new GridSpacingDecoration(dpToPx));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.listener = new AlbumAdapter.AlbumClickListener() {
            @Override
            public void onOpenFile(AlbumBean albumVideo) {
                String videoPath = albumVideo.getPath();
                // A null or empty path is ignored.
                if (videoPath != null && !videoPath.isEmpty()) {
                    ViewUtils.openFile(requireActivity(), new java.io.File(videoPath));
                }
            }

            @Override
            public void onRename(AlbumBean albumVideo) {
                View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);
                TextView tvSub = dialogView.findViewById(R.id.tv_rename_sub);

                tvSub.setText("\u7ed9\u89c6\u9891\u53d6\u4e2a\u540d\u5b57\uff08\u9ed8\u8ba4\u6309\u62cd\u6444\u65f6\u95f4\u663e\u793a\uff09");

                EditText editText = dialogView.findViewById(R.id.et_rename);
                String currentName = albumVideo.getName();
                
                // Only the text before the first "&" is prefilled, with the cursor placed at the
                // end. A name without "&" leaves the field empty.
                if (currentName != null && currentName.contains("&")) {
                    int amp = currentName.indexOf("&");
                    editText.setText(currentName.substring(0, amp));
                    editText.setSelection(editText.getText().length());
                }

                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setView(dialogView)
                        .create();

                // A transparent window background lets the layout's own background show instead of
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));

                // Cancel closes the dialog through DismissDialogClick. Confirm is handed to
                // RenameClick together with the text field, the entry and the dialog.
                dialogView.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissDialogClick(dialog));

                dialogView.findViewById(R.id.tv_rename_ok).setOnClickListener(new RenameClick(VedioListFragment.this, editText, albumVideo, dialog));

                dialog.show();
            }

            @Override
            public void onPlay(AlbumBean albumVideo) {
                Bundle bundle = new Bundle();
                // The player receives the file path under the "path" key.
                bundle.putString("path", albumVideo.getPath());
                Fragment fragment = VedioListFragment.this;
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), VedioActivity.class);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            }

            @Override
            public void onDelete(AlbumBean albumVideo) {
                // Reuses the rename layout: the text field is hidden, and the title, subtitle and
                // confirm label are replaced.
                View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_rename, null);

                dialogView.findViewById(R.id.et_rename).setVisibility(View.GONE);
                ((TextView) dialogView.findViewById(R.id.tv_rename_title)).setText("\u5220\u9664\u89c6\u9891");
                ((TextView) dialogView.findViewById(R.id.tv_rename_sub)).setText("\u5220\u9664\u540e\u65e0\u6cd5\u6062\u590d\uff0c\u786e\u5b9a\u5220\u9664\u5417\uff1f");
                ((TextView) dialogView.findViewById(R.id.tv_rename_ok)).setText("\u5220\u9664");

                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setView(dialogView)
                        .create();

                dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));

                // DeleteClick carries out the confirmed delete, while cancel only dismisses the
                // dialog.
                dialogView.findViewById(R.id.tv_rename_ok).setOnClickListener(new DeleteClick(VedioListFragment.this, albumVideo, dialog));

                dialogView.findViewById(R.id.tv_rename_cancel).setOnClickListener(new DismissDialogClickListener(dialog));

                dialog.show();
            }
        };

        // This folder matches the one RecordVideoClickListener writes to: the public Movies folder
        // from Android 10, otherwise vedio under the app's external files directory.
        String folderPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()
                : UVCKit.getAppContext().getExternalFilesDir(null) + File.separator + "vedio";

        // Scanning runs on a separate thread; the results are delivered through LoadVideosRunnable.
        new Thread(new LoadVideosRunnable(this, folderPath)).start();
    }

    /** 按时间从新到旧排序。 */
    public static final class AlbumTimeComparator implements Comparator<AlbumBean> {
        @Override
        public final int compare(AlbumBean v1, AlbumBean v2) {
            // The arguments are swapped so that larger times come first. Long.compare avoids the
            // overflow that subtracting the times could cause.
            return Long.compare(v2.getTime(), v1.getTime());
        }
    }
}
