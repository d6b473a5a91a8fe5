/*
 * Stand-in for PDFView of com.github.barteksc:android-pdf-viewer, a PDF renderer that no registry
 * here serves. The renderer is not rebuilt: this plain view takes the file, reads how many pages
 * it holds and shows the file name with that count. a_2 is the configurator PDFPreActivity builds
 * on the file: its option fields keep what the caller sets, and a() loads the file into the view.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    /** The file shown, null until a configurator's a() loads one. */
    public File file;
    /** Page objects found in the file; 0 when it could not be read. */
    public int pageCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public class a_2 {
        public final File file;
        public boolean b;
        public boolean c;
        public int e;
        public boolean f;
        public boolean g;

        public a_2(File file) {
            this.file = file;
        }

        public void a() {
            load(file);
        }
    }

    void load(File file) {
        this.file = file;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            // Each page object says "/Type /Page"; the page tree says "/Type /Pages" and is skipped.
            Matcher matcher = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
            int count = 0;
            while (matcher.find()) count++;
            pageCount = count;
        } catch (IOException e) {
            pageCount = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null) return;
        float line = paint.getTextSize() * 1.5f;
        canvas.drawText(file.getName(), line, line, paint);
        canvas.drawText(pageCount + " 页", line, line * 2, paint);
    }
}
