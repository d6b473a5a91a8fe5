/*
 * Hosts a two-tab media screen in a ViewPager: the image fragment at page 0 and the video fragment
 * at page 1, with tab titles in the same order. One top-bar filter button opens a wheel dialog for
 * whichever tab is current, seeds it from that fragment's year, month, day and time-of-day fields,
 * and hands the choice to confirm and reset listeners. A cancel-filter button clears the current
 * tab's fields and reloads that tab. updateFilterButtonVisibility shows that button only while
 * those fields hold a filter, where a negative date part and a zero mode mean none.
 */
package com.fenlerix.ruilishi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import java.util.ArrayList;
import java.util.Calendar;

import base.BaseActivity;
import databinding.AlbumBinding;
import album.ui.AlbumFragment;
import album.ui.FilterConfirmListener;
import album.ui.FilterResetListener;
import album.ui.PickerConfirmClick;
import album.ui.PickerResetClick;
import album.ui.VedioListFragment;
import util.ViewUtils;

/** 相册主页，图片与视频双 Tab；图片与视频均支持按时间多维度筛选。 */
public class AlbumActivity extends BaseActivity<AlbumBinding> {
    /**
     * Always 0, the page at which the image fragment is added to fragments.
     */
    public static final int TAB_IMAGE;
    /**
     * Page order matters: the handlers treat page 1 as the video tab, so the image fragment must
     * be added first and the video fragment second, matching titles.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final String[] titles = {"图片", "视频"};
    public AlbumFragment imageFragment;
    public VedioListFragment videoFragment;
    /**
     * Created in initView and hidden until a filter is active; updateFilterButtonVisibility checks
     * it for null.
     */
    public Button cancelFilterButton;

    static {
        TAB_IMAGE = 0;
    }

    @Override
    public final AlbumBinding createBinding() {
        // Each lookup first stores its id in missingId, so the thrown message names the first
        // required view that is absent. recycler_view is only checked for presence and is not kept
        // in the binding.
        View view = getLayoutInflater().inflate(R.layout.activity_album, null, false);
        int missingId = R.id.recycler_view;
        if (ViewUtils.findChildViewById(view, R.id.recycler_view) != null) {
            missingId = R.id.tab_layout;
            SlidingTabLayout tabLayout = (SlidingTabLayout) ViewUtils.findChildViewById(view, R.id.tab_layout);
            if (tabLayout != null) {
                missingId = R.id.topBar;
                QMUITopBarLayout topBar = (QMUITopBarLayout) ViewUtils.findChildViewById(view, R.id.topBar);
                if (topBar != null) {
                    missingId = R.id.vp_list;
                    ViewPager viewPager = (ViewPager) ViewUtils.findChildViewById(view, R.id.vp_list);
                    if (viewPager != null) {
                        return new AlbumBinding((RelativeLayout) view, tabLayout, topBar, viewPager);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    @Override
    public final void initView() {
        binding.topBar.setTitle("相册").setTextColor(getColor(R.color.white));
        binding.topBar.setBackgroundResource(R.color.color_transparent);
        binding.topBar.updateBottomDivider(0, 0, 0, 0);
        binding.topBar.addLeftImageButton(R.mipmap.back_icon, R.mipmap.back_icon).setOnClickListener(v -> finish());

        imageFragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        imageFragment.setArguments(bundle);
        // With two pages, a limit of 2 keeps both fragments created while the user switches tabs.
        binding.viewPager.setOffscreenPageLimit(2);
        fragments.add(imageFragment);

        //筛选
        binding.topBar.addRightTextButton("筛选", R.mipmap.back_black_icon).setOnClickListener(v -> {
            // Video branch: taken only when the video fragment exists and page 1 is showing;
            // otherwise the image branch below runs.
            if (videoFragment != null && binding.viewPager.getCurrentItem() == 1) {
                //当前tab位置，1为视频
                VedioListFragment videoFrag = videoFragment;
                View pickerView = LayoutInflater.from(videoFrag.requireActivity()).inflate(R.layout.dialog_filter_wheel, null);

                NumberPicker npYear = pickerView.findViewById(R.id.np_year);
                NumberPicker npMonth = pickerView.findViewById(R.id.np_month);
                NumberPicker npDay = pickerView.findViewById(R.id.np_day);
                NumberPicker npSeg = pickerView.findViewById(R.id.np_seg);

                // Starts from the current year and lowers it to the earliest year among videos
                // with a positive timestamp. Items with time 0 or less are skipped so they do not
                // stretch the range back to the epoch.
                int minYear = Calendar.getInstance().get(Calendar.YEAR);
                for (AlbumBean b : videoFrag.videos) {
                    if (b.getTime() > 0) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(b.getTime());
                        minYear = Math.min(minYear, cal.get(Calendar.YEAR));
                    }
                }

                // Index 0 is the all entry, then years descend from the current one. With current
                // year Y and the earliest item in Y-2, the list is all, Y, Y-1, Y-2, so picker
                // index and list index agree.
                ArrayList<String> yearValues = new ArrayList<>();
                yearValues.add("全部");
                for (int y = Calendar.getInstance().get(Calendar.YEAR); y >= minYear; y--) {
                    yearValues.add(String.valueOf(y));
                }
                String[] years = yearValues.toArray(new String[0]);
                String[] months = new String[]{"全部", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
                // Day labels run 1 to 31 for every month, giving 32 entries with index 0 as all,
                // so picker index n shows day n.
                ArrayList<String> dayValues = new ArrayList<>();
                dayValues.add("全部");
                for (int d = 1; d <= 31; d++) dayValues.add(d + "日");
                String[] days = dayValues.toArray(new String[0]);
                String[] segs = new String[]{"全天", "上午", "下午", "晚上"};

                npYear.setMinValue(0); npYear.setMaxValue(years.length - 1); npYear.setDisplayedValues(years);
                // A negative stored year selects all. Otherwise the year is looked up by its
                // string in yearValues, and a year outside the range (indexOf gives -1) also falls
                // back to index 0. Month and day are stored as picker indices directly, so month 3
                // selects the label at index 3.
                npYear.setValue(videoFrag.filterYear < 0 ? 0 : Math.max(0, yearValues.indexOf(String.valueOf(videoFrag.filterYear))));
                npMonth.setMinValue(0); npMonth.setMaxValue(12); npMonth.setDisplayedValues(months);
                npMonth.setValue(videoFrag.filterMonth < 0 ? 0 : videoFrag.filterMonth);
                npDay.setMinValue(0); npDay.setMaxValue(days.length - 1); npDay.setDisplayedValues(days);
                npDay.setValue(videoFrag.filterDay < 0 ? 0 : videoFrag.filterDay);
                npSeg.setMinValue(0); npSeg.setMaxValue(3); npSeg.setDisplayedValues(segs);
                // filterMode is used as the segment index directly, with 0 as the whole-day entry.
                npSeg.setValue(videoFrag.filterMode);

                // Confirm passes the pickers and yearValues to PickerConfirmClick so the chosen
                // indices can be mapped back to filter values. Reset goes to PickerResetClick, and
                // cancel has no listener, so it only closes the dialog.
                new AlertDialog.Builder(videoFrag.requireActivity())
                        .setTitle("筛选视频")
                        .setView(pickerView)
                        .setPositiveButton("确定", new PickerConfirmClick(videoFrag, npYear, yearValues, npMonth, npDay, npSeg))
                        .setNeutralButton("重置", new PickerResetClick(videoFrag))
                        .setNegativeButton("取消", null)
                        .show();
                return;
            }
            // Image branch: builds the same wheel dialog from albumList and the image fragment's
            // own filter fields; it does nothing if that fragment is missing.
            if (imageFragment == null) return;
            AlbumFragment frag = imageFragment;
            LayoutInflater inflater = LayoutInflater.from(frag.requireActivity());
            View pickerView = inflater.inflate(R.layout.dialog_filter_wheel, null);

            NumberPicker npYear = pickerView.findViewById(R.id.np_year);
            NumberPicker npMonth = pickerView.findViewById(R.id.np_month);
            NumberPicker npDay = pickerView.findViewById(R.id.np_day);
            NumberPicker npSeg = pickerView.findViewById(R.id.np_seg);

            int minYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
            for (AlbumBean b : frag.albumList) {
                if (b.getTime() > 0) {
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    cal.setTimeInMillis(b.getTime());
                    minYear = Math.min(minYear, cal.get(java.util.Calendar.YEAR));
                }
            }
            int baseYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);

            ArrayList<String> yearValues = new ArrayList<>();
            yearValues.add("全部");
            for (int y = baseYear; y >= minYear; y--) {
                yearValues.add(String.valueOf(y));
            }
            String[] years = yearValues.toArray(new String[0]);
            String[] months = new String[]{"全部", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
            ArrayList<String> dayValues = new ArrayList<>();
            dayValues.add("全部");
            for (int d = 1; d <= 31; d++) dayValues.add(d + "日");
            String[] days = dayValues.toArray(new String[0]);
            String[] segs = new String[]{"全天", "上午", "下午", "晚上"};

            npYear.setMinValue(0); npYear.setMaxValue(years.length - 1); npYear.setDisplayedValues(years);
            npYear.setValue(frag.yearFilter < 0 ? 0 : Math.max(0, yearValues.indexOf(String.valueOf(frag.yearFilter))));
            npMonth.setMinValue(0); npMonth.setMaxValue(12); npMonth.setDisplayedValues(months);
            npMonth.setValue(frag.monthFilter < 0 ? 0 : frag.monthFilter);
            npDay.setMinValue(0); npDay.setMaxValue(days.length - 1); npDay.setDisplayedValues(days);
            npDay.setValue(frag.dayFilter < 0 ? 0 : frag.dayFilter);
            npSeg.setMinValue(0); npSeg.setMaxValue(3); npSeg.setDisplayedValues(segs);
            npSeg.setValue(frag.timeOfDayFilter);

            // FilterConfirmListener and FilterResetListener receive the image fragment, pickers
            // and year list the same way the video listeners do.
            new android.app.AlertDialog.Builder(frag.requireActivity())
                    .setTitle("筛选照片")
                    .setView(pickerView)
                    .setPositiveButton("确定", new FilterConfirmListener(frag, npYear, yearValues, npMonth, npDay, npSeg))
                    .setNeutralButton("重置", new FilterResetListener(frag))
                    .setNegativeButton("取消", null)
                    .show();
        });

        // 全局撤销筛选（默认隐藏，有筛选条件时显示）
        cancelFilterButton = binding.topBar.addLeftTextButton("取消筛选", R.mipmap.back_black_icon);
        cancelFilterButton.setTextColor(0xFFFB2D1E);
        // Stays hidden until updateFilterButtonVisibility finds an active filter on the current
        // tab.
        cancelFilterButton.setVisibility(android.view.View.GONE);
        // Clears only the tab that is showing, restoring -1 for each date part and 0 for the mode,
        // then reloads that fragment. The other tab keeps its filter.
        cancelFilterButton.setOnClickListener(v -> {
            if (videoFragment != null && binding.viewPager.getCurrentItem() == 1) {
                videoFragment.filterDay = -1;
                videoFragment.filterMonth = -1;
                videoFragment.filterYear = -1;
                videoFragment.filterMode = 0;
                videoFragment.refreshList();
            } else if (imageFragment != null) {
                imageFragment.dayFilter = -1;
                imageFragment.monthFilter = -1;
                imageFragment.yearFilter = -1;
                imageFragment.timeOfDayFilter = 0;
                imageFragment.applyFilters();
            }
        });
        // Created after the click handlers are registered, which check for null at click time.
        // Adding it here puts it at page 1, after the image fragment.
        videoFragment = new VedioListFragment();
        videoFragment.setArguments(new Bundle());
        fragments.add(videoFragment);

        // 切换 tab 时刷新撤销按钮可见性
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Re-evaluates the cancel button on each tab change, since each tab has its own filter
            // fields.
            @Override public void onPageSelected(int position) { updateFilterButtonVisibility(); }
        });
        // The same titles and fragments lists feed both the adapter and the tab strip, so tab
        // labels stay aligned with pages.
        binding.viewPager.setAdapter(new adapter.MediaPagerAdapter(getSupportFragmentManager(), titles, fragments));
        binding.tabLayout.setViewPager(binding.viewPager, titles, this, fragments);


    }

    /** 根据当前 tab 和筛选状态决定撤销按钮显隐。 */
    public final void updateFilterButtonVisibility() {
        // Picks the fragment for the current page as the click handlers do. A filter counts as
        // active when any date part is 0 or more or the mode is not 0; for example, year -1, month
        // 5, day -1 and mode 0 shows the button.
        boolean hasFilter;
        if (videoFragment != null && binding.viewPager.getCurrentItem() == 1) {
            hasFilter = videoFragment.filterYear >= 0 || videoFragment.filterMonth >= 0
                    || videoFragment.filterDay >= 0 || videoFragment.filterMode != 0;
        } else if (imageFragment != null) {
            hasFilter = imageFragment.yearFilter >= 0 || imageFragment.monthFilter >= 0
                    || imageFragment.dayFilter >= 0 || imageFragment.timeOfDayFilter != 0;
        } else {
            hasFilter = false;
        }
        if (cancelFilterButton != null) {
            cancelFilterButton.setVisibility(hasFilter ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

}
