/*
 * Tests the report form screen from typing and photo picking through to the PDF it writes. Photos
 * are first written as JPEGs into the public Pictures folder, then chosen through the album picker
 * that a collection view's "+" tile starts. Robolectric only records started activities, so pick
 * builds the picker from the recorded intent and passes its result back to the report screen by
 * hand. The first test checks the validation toast, the PDF's display name, page count and page
 * size, and the preview it opens. The second checks how many photos the picker accepts and how
 * each photo's label is shown.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerix.ruilishiv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.ui.AlbumScanner;

import host.HostTest;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends HostTest {
    /**
     * Depth-first search, parent before children and children in order, for the first TextView
     * whose text matches exactly; returns null when no view matches, which the last test relies
     * on.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Every name gets the same 64x48 solid red JPEG at quality 90; mkdirs is needed because the
     * Pictures folder may not exist yet on fresh host storage.
     */
    static void photos(String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** Taps the add tile of a collection view, picks the named photos in the album grid, taps "确定". */
    static ChooseAlbumActivity pick(ReportsActivity report, int collectionId, String... names) throws Exception {
        // When all slots are full the "+" tile is gone, byText returns null and this tap throws,
        // so callers may only pick while a slot is free.
        byText(report.findViewById(collectionId), "+").performClick();
        Intent open = shadowOf(report).getNextStartedActivity();
        // The picker is built from the same intent the report screen asked for, so extras such as
        // "position" reach it.
        ChooseAlbumActivity album = Robolectric.buildActivity(ChooseAlbumActivity.class, open).setup().get();
        // The album list fills in the background, so names can only be matched once the scan has
        // produced entries.
        waitFor(() -> album.albumList.size() > 0);
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // Measuring and laying out the grid at 480x2000 binds its view holders; without this
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        // Names are matched without the ".jpg" extension, and a name that is not in the list taps
        // nothing.
        for (String name : names) {
            for (int i = 0; i < album.albumList.size(); i++) {
                if (album.albumList.get(i).getName().equals(name)) {
                    grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
        }
        byText(album.getWindow().getDecorView(), "确定").performClick();
        // With nothing selected the picker stays open and has no result, so the result is only
        // handed to the report screen once the picker is finishing.
        if (album.isFinishing()) {
            shadowOf(report).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        }
        return album;
    }

    static void type(ReportsActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static CharSequence text(ReportsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    @Test
    public void filledFormWithPhotosBecomesOnePagePdfAndOpensPreview() throws Exception {
        // The first file carries the label "前" before the "&"; the second has none, so it is shown
        // under its bare time name.
        photos("前&pic_20240101_120000_000.jpg", "pic_20240102_120000_000.jpg");
        ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        type(a, R.id.et_store, "东门店");
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_model, "轿车");
        type(a, R.id.et_number, "A/123");
        type(a, R.id.et_traveled, "1000");
        a.findViewById(R.id.tv_report).performClick();
        // Tapping report before any photo is chosen only shows this toast and writes nothing.
        assertEquals("请选择清洗前的照片", ShadowToast.getTextOfLatestToast());

        pick(a, R.id.collection_view, "前&pic_20240101_120000_000");
        pick(a, R.id.collection_view2, "pic_20240102_120000_000");
        assertEquals("pic_20240102_120000_000", text(a, R.id.tv_name21));
        ImageView before = a.findViewById(R.id.imageView1);
        // The chosen photo is loaded into the image view asynchronously.
        waitFor(() -> before.getDrawable() != null);
        assertNotNull(before.getDrawable());

        a.findViewById(R.id.radioButton2).performClick();
        type(a, R.id.et_illustrate, "说明");
        a.findViewById(R.id.tv_muc).performClick();
        a.findViewById(R.id.tv_report).performClick();

        String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        ContentValues values = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The "/" in the number field turns into "_" in the display name: "A/123" becomes "A_123".
        assertEquals("pdf_张三_轿车_A_123_" + date + ".pdf", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The host's media provider adds "-<random>" to the display name.
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PDFPreActivity.class.getName(), preview.getComponent().getClassName());
        File file = new File(preview.getStringExtra("path"));
        assertEquals(AlbumScanner.getPdfDirectory(), file.getParentFile());
        assertTrue(file.getName().startsWith("pdf_张三_轿车_A_123_" + date + "-"));
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as text
        // without decoding errors.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        View page = a.findViewById(R.id.PDFContentView_ll);
        assertTrue(pdf.startsWith("%PDF-"));
        // The trailing space keeps a count such as "/Count 10" from matching.
        assertTrue(pdf.contains("/Count 1 "));
        // The page size written to the PDF is the content view's measured size.
        assertTrue(pdf.contains("/MediaBox [0 0 " + page.getMeasuredWidth() + " " + page.getMeasuredHeight() + "]"));
        // the page is drawn at the size it was measured to
        assertEquals(page.getMeasuredWidth(), page.getWidth());
        assertEquals(page.getMeasuredHeight(), page.getHeight());
        // The report screen closes itself once the preview has been started.
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerKeepsToTheRemainingSlotsAndNamesThem() throws Exception {
        photos("前&pic_20240101_120000_000.jpg", "pic_20240102_120000_000.jpg",
                "中&pic_20240103_120000_000.jpg", "pic_20240104_120000_000.jpg");
        ReportsActivity a = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        // Nothing selected: the picker stays open with its toast.
        ChooseAlbumActivity none = pick(a, R.id.collection_view);
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());

        pick(a, R.id.collection_view, "前&pic_20240101_120000_000");
        assertEquals("前", text(a, R.id.tv_name1));
        assertEquals(View.GONE, a.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_name2).getVisibility());

        // One photo held: the picker is asked for 2 and a third tap selects nothing.
        ChooseAlbumActivity second = pick(a, R.id.collection_view,
                "pic_20240102_120000_000", "中&pic_20240103_120000_000", "pic_20240104_120000_000");
        // "position" carries the number of free slots: three slots minus the one held gives 2, so
        // only two of the three taps are kept.
        assertEquals(2, second.getIntent().getIntExtra("position", -1));
        assertEquals(2, ((java.util.List<?>) shadowOf(second).getResultIntent().getSerializableExtra("albumBeanArrayList")).size());
        assertEquals("前", text(a, R.id.tv_name1));
        assertEquals("pic_20240102_120000_000", text(a, R.id.tv_name2));
        // The third slot holds "中&pic_...", shown by its label "中".
        assertEquals("中", text(a, R.id.tv_name3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageView3).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_name3).getVisibility());
        // All three slots filled: the add tile is gone.
        assertNull(byText(a.findViewById(R.id.collection_view), "+"));
    }
}
