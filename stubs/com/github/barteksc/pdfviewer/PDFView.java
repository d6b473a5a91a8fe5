/*
 * Stand-in for PDFView of com.github.barteksc:android-pdf-viewer, a PDF renderer that no registry
 * here serves. The renderer is not rebuilt: this plain view takes the file, reads how many pages
 * it holds and shows the file name with that count. fromFile gives the Configurator PDFPreActivity
 * builds on the file: it keeps the options the caller sets, and load() loads the file into the view.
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
    /** The file shown, null until a configurator's load() loads one. */
    public File file;
    /** Page objects found in the file; 0 when it could not be read. */
    public int pageCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe;
        private boolean enableDoubletap;
        private int defaultPage;
        private boolean swipeHorizontal;
        private boolean annotationRendering;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public void load() {
            PDFView.this.load(file);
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
