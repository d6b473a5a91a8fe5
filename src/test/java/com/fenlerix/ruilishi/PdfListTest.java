/*
 * Tests the PDF report list, which reads the public Downloads folder. With no files, the empty
 * label shows. A one-page PDF with a report-style name and an empty other.pdf are then written,
 * and only the first one is listed. Tapping that row must start the preview with the file's path
 * as the "path" extra. The preview is built from that intent, and its share button must start a
 * chooser that wraps a send intent carrying a FileProvider content URI with read permission
 * granted.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerix.ruilishiv2.R;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import host.HostTest;

@RunWith(RobolectricTestRunner.class)
public class PdfListTest extends HostTest {
    @Test
    public void listsReportsOfDownloadsAndOpensAndSharesOne() throws Exception {
        PDFListActivity empty = Robolectric.buildActivity(PDFListActivity.class).setup().get();
        // waitFor polls before the assertion, so the test still passes if the list is filled after
        // setup returns.
        waitFor(() -> empty.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_data).getVisibility());

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File report = new File(downloads, "pdf_张三_轿车_A123_2024年01月02日.pdf");
        PdfDocument document = new PdfDocument();
        // A single 300x400 page, so the preview must report pageCount 1.
        document.finishPage(document.startPage(new PdfDocument.PageInfo.Builder(300, 400, 1).create()));
        try (FileOutputStream out = new FileOutputStream(report)) {
            document.writeTo(out);
        }
        document.close();
        // A zero-byte PDF whose name differs from the report pattern; the item count of 1 below
        // shows that it is not listed.
        new File(downloads, "other.pdf").createNewFile();

        PDFListActivity list = Robolectric.buildActivity(PDFListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tv_no_data).getVisibility());
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(report.getPath(), open.getStringExtra("path"));

        PDFPreActivity preview = Robolectric.buildActivity(PDFPreActivity.class, open).setup().get();
        PDFView pdfView = preview.findViewById(R.id.pdfView);
        // The preview must load the very file the list passed on, not a copy of it.
        assertEquals(report, pdfView.file);
        assertEquals(1, pdfView.pageCount);
        ReportTest.byText(preview.getWindow().getDecorView(), "分享").performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.fenlerix.ruilishiv2.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
