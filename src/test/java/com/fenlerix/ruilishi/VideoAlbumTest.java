/*
 * Tests the album's video tab on recordings written into the public Movies folder with set
 * modification times. openVideoTab builds the album, taps the tab at index 1 and waits until the
 * video adapter has items. shown reads back the list as day headers and display names, and item
 * finds a view inside a row by adapter position, with headers counted as rows. The tests cover
 * grouping and order, opening a video in another app, playback through VedioActivity, deleting,
 * filtering by time of day, and renaming through a "label&name" file name.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenlerix.ruilishiv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import databinding.AlbumBinding;
import xyz.doikki.videoplayer.player.VideoView;

import host.HostTest;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumTest extends HostTest {

    /** A recording of 2024-03-day hour:30 in the public Movies folder. */
    static File video(String name, int day, int hour, int bytes) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, day, hour, 30, 0);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    /** Opens the album and taps its "视频" tab; waits for the scan. */
    static AlbumActivity openVideoTab() throws Exception {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ((View) ((AlbumBinding) activity.binding).tabLayout.getTitleView(1).getParent()).performClick();
        assertEquals(1, ((AlbumBinding) activity.binding).viewPager.getCurrentItem());
        // The scan runs in the background, so the test waits for the adapter to be filled.
        waitFor(() -> !activity.videoFragment.adapter.items.isEmpty());
        return activity;
    }

    /** The texts the video list shows, in order: day headers and the videos' names. */
    static List<String> shown(AlbumActivity activity) {
        // Reuses the photo album's reader on the video fragment's list.
        return PhotoAlbumTest.shown(activity.videoFragment.recyclerView);
    }

    static View item(AlbumActivity activity, int position, int id) {
        // shown is called first and its result dropped. Positions count header rows, so 1 is the
        // first video under the first header.
        shown(activity);
        return activity.videoFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Like ReportTest.byText, but only children are tested, never the group passed in, and the
     * text is compared through toString.
     */
    static View topButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            View found = child instanceof ViewGroup ? topButton((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void videoTabListsByDayOpensAndPlays() throws Exception {
        File old = video("vedio_20240301_093000.mp4", 1, 9, 64);
        File newest = video("vedio_20240302_203000.mp4", 2, 20, 64);
        video("vedio_20240302_103000.mp4", 2, 10, 64);
        video("vedio_20240302_113000.mp4", 2, 11, 0); // empty: not listed
        AlbumActivity activity = openVideoTab();

        // Days are listed newest first, and so are the videos within each day; a header's number
        // counts its videos, so the empty file is not counted on 3月2日.
        assertEquals(Arrays.asList("3月2日（2）", "3月2日 20:30", "3月2日 10:30", "3月1日（1）", "3月1日 09:30"), shown(activity));
        assertEquals(View.GONE, activity.videoFragment.binding.tvNoData.getVisibility());

        // open with another app: a chooser on ACTION_VIEW of the FileProvider uri
        item(activity, 1, R.id.tv_open).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The shared uri is the FileProvider path of the file in the public Movies folder, not a
        // file path.
        assertEquals("content://com.fenlerix.ruilishiv2.fileprovider/external/Movies/vedio_20240302_203000.mp4",
                view.getData().toString());

        // play: a tap on the thumbnail opens VedioActivity on the file, which plays it
        item(activity, 1, R.id.iv_thumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), play.getComponent().getClassName());
        // MediaInfo(10_000, 0) is a 10 s clip with no preparation delay, so it is playing once the
        // looper is idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        ActivityController<VedioActivity> player = Robolectric.buildActivity(VedioActivity.class, play).setup();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView videoView = player.get().findViewById(R.id.player);
        assertEquals(newest.getAbsolutePath(), player.get().videoPath);
        assertEquals(VideoView.STATE_PLAYING, videoView.getCurrentPlayState());
        // leaving pauses it, coming back plays on
        player.pause();
        assertEquals(VideoView.STATE_PAUSED, videoView.getCurrentPlayState());
        player.resume();
        assertEquals(VideoView.STATE_PLAYING, videoView.getCurrentPlayState());
        // the bar's back button closes it, and closing releases the player
        player.get().findViewById(R.mipmap.back_icon).performClick();
        assertTrue(player.get().isFinishing());
        // Destroying the player activity releases the player, which returns it to IDLE.
        player.pause().stop().destroy();
        assertEquals(VideoView.STATE_IDLE, videoView.getCurrentPlayState());

        // leaving while the player still prepares releases it
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10_000, -1));
        player = Robolectric.buildActivity(VedioActivity.class, play).setup();
        videoView = player.get().findViewById(R.id.player);
        assertEquals(VideoView.STATE_PREPARING, videoView.getCurrentPlayState());
        player.pause();
        assertEquals(VideoView.STATE_IDLE, videoView.getCurrentPlayState());

        // delete after confirming
        item(activity, 4, R.id.tv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除视频", ((TextView) confirm.findViewById(R.id.tv_rename_title)).getText().toString());
        confirm.findViewById(R.id.tv_rename_ok).performClick();
        assertFalse(old.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Once its last video is deleted, the 3月1日 header is gone too.
        assertEquals(Arrays.asList("3月2日（2）", "3月2日 20:30", "3月2日 10:30"), shown(activity));
    }

    @Test
    public void videoFilterAndRenameRules() throws Exception {
        video("vedio_20240301_093000.mp4", 1, 9, 64);
        File evening = video("vedio_20240302_203000.mp4", 2, 20, 64);
        video("vedio_20240302_143000.mp4", 2, 14, 64);
        video("vedio_20240303_023000.mp4", 3, 2, 64);
        AlbumActivity activity = openVideoTab();
        ViewGroup topBar = ((AlbumBinding) activity.binding).topBar;

        // 筛选: 2024, all months and days, 晚上 (18:00 to 4:59, so 2 a.m. counts)
        topButton(topBar, "筛选").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NumberPicker year = dialog.findViewById(R.id.np_year);
        // The year picker's value is an index into its displayed values, so the index of "2024" is
        // looked up.
        year.setValue(Arrays.asList(year.getDisplayedValues()).indexOf("2024"));
        ((NumberPicker) dialog.findViewById(R.id.np_seg)).setValue(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 14:30 and 09:30 fall outside the evening segment and are dropped.
        assertEquals(Arrays.asList("3月3日（1）", "3月3日 02:30", "3月2日（1）", "3月2日 20:30"), shown(activity));
        assertEquals(View.VISIBLE, activity.cancelFilterButton.getVisibility());
        // the dialog opens again on the filter set; a day that has nothing shows the empty label
        topButton(topBar, "筛选").performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog reopens on the segment chosen before.
        assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.np_seg)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.np_day)).setValue(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.videoFragment.binding.tvNoData.getVisibility());
        // 取消筛选 brings every video back and hides itself
        activity.cancelFilterButton.performClick();
        // Seven rows: three day headers and four videos.
        assertEquals(7, activity.videoFragment.adapter.items.size());
        assertEquals(View.GONE, activity.cancelFilterButton.getVisibility());

        // rename: "label&name" on disk, the label in the list
        item(activity, 3, R.id.tv_rename).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename)).setText("管道");
        dialog.findViewById(R.id.tv_rename_ok).performClick();
        // The label goes before an "&" and the original name is kept after it.
        File renamed = new File(evening.getParent(), "管道&vedio_20240302_203000.mp4");
        assertTrue(renamed.exists());
        assertFalse(evening.exists());
        assertEquals("已重命名", ShadowToast.getTextOfLatestToast());
        assertEquals("管道", ((TextView) item(activity, 3, R.id.tv_name)).getText().toString());
        // the dialog shows the label; an empty label restores the time name
        item(activity, 3, R.id.tv_rename).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_rename);
        assertEquals("管道", input.getText().toString());
        input.setText("");
        dialog.findViewById(R.id.tv_rename_ok).performClick();
        // An empty label renames the file back to its original name.
        assertTrue(evening.exists());
        assertEquals("已恢复时间显示", ShadowToast.getTextOfLatestToast());
        assertEquals("3月2日 20:30", ((TextView) item(activity, 3, R.id.tv_name)).getText().toString());
        // an empty label on a time name changes nothing
        item(activity, 3, R.id.tv_rename).performClick();
        // The input is left empty on a file that has no label.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_rename_ok).performClick();
        assertEquals("已是默认显示", ShadowToast.getTextOfLatestToast());
        assertTrue(evening.exists());
    }
}
