/*
 * Holds the PDF preview screen's root, PDFView and top bar in final fields set by the constructor,
 * and getRoot returns the LinearLayout root. The constructor does no lookup and no null check, so
 * a missing view surfaces only when its field is used.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.github.barteksc.pdfviewer.PDFView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/** Views of activity_pdfpre.xml: the top bar and the PDF view. */
public final class PdfPreBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final PDFView pdfView;
    public final QMUITopBarLayout topBar;

    public PdfPreBinding(LinearLayout rootView, PDFView pdfView, QMUITopBarLayout topBar) {
        this.rootView = rootView;
        this.pdfView = pdfView;
        this.topBar = topBar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
