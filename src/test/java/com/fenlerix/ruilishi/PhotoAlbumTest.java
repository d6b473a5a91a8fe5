/*
 * Tests the photo album over real JPEG files written to public Pictures with set modification
 * times. Helpers write photos, open the album either through the camera screen's thumbnail or
 * directly, and wait for the scan. They also lay the list out at 720x4000 so its rows are bound,
 * and find buttons by their shown text. The tests read the list as an ordered sequence of day
 * headers and item names. They drive the filter, viewer, rename and delete dialogs through
 * ShadowDialog, and after each step they check both the list and the files on disk.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import album.ui.AlbumFragment;
import album.ui.ImageLoadTask;
import album.ui.ImageViewerRunnable;
import widget.ViewerImageView;

import host.HostTest;

/** Job 11: the photo album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest extends HostTest {
    /**
     * Set before each test and read by photo; it is static so the static helpers can reach it.
     */
    static File pictures;

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based month; minutes and seconds are
     * zeroed, but milliseconds keep the current clock's value.
     */
    static long at(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, hour, 0, 0);
        return cal.getTimeInMillis();
    }

    @Before
    public void storage() throws Exception {
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Granted before each test, so the album opens with image read access in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Writes a 64x48 JPEG, then backdates the file; the expected day headers and hours in the
     * tests follow these times.
     */
    static File photo(String name, long time) throws Exception {
        File f = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    /** Opens the album from the camera screen's thumbnail (or as settings does) and waits for the scan. */
    static AlbumActivity openAlbum(boolean fromCamera) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        if (fromCamera) {
            // With consent stored, MainActivity skips its first-start consent dialog and starts
            // normally, as PrivacyTest checks.
            SPUtils.getInstance().put("private", true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.filter_image).performClick();
            // The album is built from the intent that the thumbnail tap started, so any extras set
            // by that tap reach it.
            intent = shadowOf(main).getNextStartedActivity();
        }
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        View empty = album.findViewById(R.id.tv_no_data);
        // Either outcome ends the wait: the empty label for a folder with nothing listed, or items
        // arriving from the scan.
        waitFor(() -> empty.getVisibility() == View.VISIBLE || !album.imageFragment.adapter.items.isEmpty());
        return album;
    }

    static void idle() {
        // Runs posted main-thread work, such as list refreshes after a dialog button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        // Depth-first, parent first; the loop condition stops at once on a view that is not a
        // group.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static View button(AlbumActivity album, String text) {
        // Only a shown TextView with exactly this text matches, so a hidden button gives null; the
        // tests use this to check that 取消筛选 is absent.
        return find(album.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    /** The list's texts in order: day headers and the photos' names. */
    static List<String> shown(AlbumActivity album) {
        return shown(album.imageFragment.recyclerView);
    }

    /** The texts an album list shows, in order: day headers and the items' names. */
    static List<String> shown(RecyclerView list) {
        // Exact specs of 720x4000 let the list lay out enough rows for these small albums; rows
        // that are not laid out would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A header row is itself a TextView, and findViewById returns the view itself when the
            // id matches, so tv_date reads it. Any other row is a photo, and its tv_name is read.
            // Example: the first test's album gives 3月8日（1）, one photo, then 3月7日（2） and two
            // photos.
            texts.add(((TextView) child.findViewById(child instanceof TextView ? R.id.tv_date : R.id.tv_name)).getText().toString());
        }
        return texts;
    }

    static View item(AlbumActivity album, int position, int id) {
        // Position counts laid-out children, headers included, so position 1 is the first photo
        // under the first header.
        return album.imageFragment.recyclerView.getChildAt(position).findViewById(id);
    }

    /** Picks year (0 = all), month, day and time of day in the filter dialog and presses the given button. */
    static void filter(AlbumActivity album, int year, int month, int day, int seg, int which) {
        button(album, "筛选").performClick();
        // The year picker counts back from the current year, with 0 meaning all years: if the
        // current year is N, year N gives value 1 and year N-1 gives value 2.
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) filter.findViewById(R.id.np_year)).setValue(year == 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - year + 1);
        ((NumberPicker) filter.findViewById(R.id.np_month)).setValue(month);
        ((NumberPicker) filter.findViewById(R.id.np_day)).setValue(day);
        ((NumberPicker) filter.findViewById(R.id.np_seg)).setValue(seg);
        // which is BUTTON_POSITIVE or BUTTON_NEUTRAL in these tests; idle then lets the list
        // refresh.
        filter.getButton(which).performClick();
        idle();
    }

    static Uri shared(AlbumActivity album) {
        // Takes the next started intent, so each share must be checked before another activity is
        // started.
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenlerix.ruilishiv2.fileprovider", uri.getAuthority());
        return uri;
    }

    @Test
    public void albumListsFiltersViewsSharesRenamesAndDeletesPhotos() throws Exception {
        // Three photos over two days, one of them labelled before the &, plus notes.jpg, which the
        // expected list leaves out.
        File older = photo("pic_20240307_091500_000.jpg", at(2024, 3, 7, 9));
        File labelled = photo("门口&pic_20240307_151500_000.jpg", at(2024, 3, 7, 15));
        File newest = photo("pic_20240308_201500_000.jpg", at(2024, 3, 8, 20));
        photo("notes.jpg", at(2024, 3, 9, 9));
        AlbumActivity album = openAlbum(true);
        // Newest day first, and newest photo first within a day; each header counts its photos, a
        // labelled photo shows its label, and the others show month, day and hour:minute.
        assertEquals(List.of("3月8日（1）", "3月8日 20:00", "3月7日（2）", "门口", "3月7日 09:00"), shown(album));

        // a tap opens the viewer; its share offers the file, its close ends it
        item(album, 1, R.id.iv_thumb).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // The image arrives after the dialog is shown, so waitFor polls until a ViewerImageView is
        // inside it.
        waitFor(() -> find(viewer.getWindow().getDecorView(), v -> v instanceof ViewerImageView) != null);
        View image = find(viewer.getWindow().getDecorView(), v -> v instanceof ViewerImageView);
        // A width of 64 matches the bitmap that photo wrote.
        assertEquals(64, ((BitmapDrawable) ((ViewerImageView) image).getDrawable()).getBitmap().getWidth());
        ViewGroup frame = (ViewGroup) image.getParent();
        // The image's siblings are addressed by index: child 2 shares and child 1 closes, as the
        // asserts that follow show.
        frame.getChildAt(2).performClick();
        assertTrue(shared(album).getPath().endsWith(newest.getName()));
        frame.getChildAt(1).performClick();
        assertFalse(viewer.isShowing());
        // a decode that ends after its screen has gone only closes its dialog
        Dialog late = new Dialog(album);
        late.show();
        // The AlbumFragment is new and never attached to any activity.
        new ImageViewerRunnable(new ImageLoadTask(new AlbumFragment(), newest, late), null, "解码失败").run();
        assertFalse(late.isShowing());
        // Position 3 is the labelled photo under the second header.
        item(album, 3, R.id.tv_share).performClick();
        assertTrue(shared(album).getPath().endsWith(labelled.getName()));

        // 3月7日 afternoon only; "取消筛选" shows and restores the list
        assertNull(button(album, "取消筛选"));
        // seg 2 keeps hours 12 to 17, so the 15 h labelled photo stays and the 9 h one goes.
        filter(album, 2024, 3, 7, 2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("3月7日（1）", "门口"), shown(album));
        button(album, "取消筛选").performClick();
        idle();
        assertEquals(5, shown(album).size());
        assertNull(button(album, "取消筛选"));

        // rename: label&name on disk, the list shows the label
        item(album, 1, R.id.tv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_rename)).setText("阀门");
        // Confirming renames the file on disk to label&original name, so the old file is gone.
        rename.findViewById(R.id.tv_rename_ok).performClick();
        idle();
        assertEquals("已重命名", ShadowToast.getTextOfLatestToast());
        assertFalse(newest.exists());
        assertTrue(new File(pictures, "阀门&pic_20240308_201500_000.jpg").exists());

        // delete after confirming
        item(album, 4, R.id.tv_delete).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("删除后无法恢复，确定删除吗？", ((TextView) delete.findViewById(R.id.tv_rename_sub)).getText().toString());
        delete.findViewById(R.id.tv_rename_ok).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(older.exists());
        // The deleted photo was at position 4, the 9 h photo of 3月7日, so that day's count drops to
        // 1.
        assertEquals(List.of("3月8日（1）", "阀门", "3月7日（1）", "门口"), shown(album));
    }

    @Test
    public void filterNarrowsByYearMonthDayAndTimeOfDay() throws Exception {
        // Hours 4, 5, 11, 12, 17 and 18 sit on each side of the segment borders; the checks below
        // show that 5, 12 and 18 each start a segment.
        for (int hour : new int[] {4, 5, 11, 12, 17, 18}) photo("pic_20240307_" + hour + ".jpg", at(2024, 3, 7, hour));
        // A different month and a different year, so the year and month fields have something to
        // exclude.
        photo("pic_20240407_12.jpg", at(2024, 4, 7, 12));
        photo("pic_20231231_12.jpg", at(2023, 12, 31, 12));
        AlbumActivity album = openAlbum(false);
        // Eight photos plus three day headers (3月7日, 4月7日 and 12月31日) make 11 rows.
        assertEquals(11, shown(album).size());

        filter(album, 2024, 0, 7, 2, AlertDialog.BUTTON_POSITIVE); // 12-18 h on day 7 of any month of 2024
        assertEquals(List.of("4月7日（1）", "4月7日 12:00", "3月7日（2）", "3月7日 17:00", "3月7日 12:00"), shown(album));
        filter(album, 0, 0, 0, 1, AlertDialog.BUTTON_POSITIVE); // 5-12 h
        assertEquals(List.of("3月7日（2）", "3月7日 11:00", "3月7日 05:00"), shown(album));
        filter(album, 0, 0, 0, 3, AlertDialog.BUTTON_POSITIVE); // 18-5 h
        assertEquals(List.of("3月7日（2）", "3月7日 18:00", "3月7日 04:00"), shown(album));
        // 2023 holds only a December photo, so March 2023 matches nothing.
        filter(album, 2023, 3, 0, 0, AlertDialog.BUTTON_POSITIVE); // nothing
        assertEquals(List.of(), shown(album));
        TextView empty = album.findViewById(R.id.tv_no_data);
        assertTrue(empty.isShown());
        assertEquals("暂无图片", empty.getText().toString());
        assertNotNull(button(album, "取消筛选"));

        // the dialog opens on the filter in force; "重置" clears it
        button(album, "筛选").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2023 + 1, ((NumberPicker) dialog.findViewById(R.id.np_year)).getValue());
        assertEquals(3, ((NumberPicker) dialog.findViewById(R.id.np_month)).getValue());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(11, shown(album).size());
        assertNull(button(album, "取消筛选"));
    }

    @Test
    public void emptyLabelRestoresTimeNameAndMissingFilesFail() throws Exception {
        File plain = photo("pic_20240307_091500_000.jpg", at(2024, 3, 7, 9));
        File labelled = photo("门口&pic_20240308_091500_000.jpg", at(2024, 3, 8, 9));
        AlbumActivity album = openAlbum(false);
        // The labelled photo is on the 8th, so its day comes first.
        assertEquals(List.of("3月8日（1）", "门口", "3月7日（1）", "3月7日 09:00"), shown(album));

        // an empty label on a time name changes nothing
        item(album, 3, R.id.tv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // With the input left empty on a photo that has no label, confirming only toasts and the
        // file keeps its name; the dialog stays open until cancel is pressed.
        rename.findViewById(R.id.tv_rename_ok).performClick();
        assertEquals("已是默认显示", ShadowToast.getTextOfLatestToast());
        assertTrue(plain.exists());
        rename.findViewById(R.id.tv_rename_cancel).performClick();
        assertFalse(rename.isShowing());

        // the label is offered for editing; emptying it restores the time name on disk
        item(album, 1, R.id.tv_rename).performClick();
        rename = ShadowDialog.getLatestDialog();
        TextView input = rename.findViewById(R.id.et_rename);
        // Only the label part before the & is put into the input.
        assertEquals("门口", input.getText().toString());
        input.setText("");
        rename.findViewById(R.id.tv_rename_ok).performClick();
        idle();
        assertEquals("已恢复时间显示", ShadowToast.getTextOfLatestToast());
        assertFalse(labelled.exists());
        assertTrue(new File(pictures, "pic_20240308_091500_000.jpg").exists());
        // Row 1 now shows the time form again, read from the restored name.
        assertEquals("3月8日 09:00", shown(album).get(1));

        // cancelling a delete keeps the photo; a photo gone from disk won't open and fails to delete
        item(album, 3, R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename_cancel).performClick();
        assertTrue(plain.exists());
        // The file is removed outside the album, so the list still shows its row.
        assertTrue(plain.delete());
        item(album, 3, R.id.iv_thumb).performClick();
        assertEquals("文件不存在: " + plain.getPath(), ShadowToast.getTextOfLatestToast());
        item(album, 3, R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rename_ok).performClick();
        idle();
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // The failed delete leaves the row, so four rows remain.
        assertEquals(4, shown(album).size());
    }
}
