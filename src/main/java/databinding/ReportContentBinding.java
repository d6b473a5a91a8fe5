/*
 * Holds the views of the report page, found elsewhere and passed in, with the ScrollView as the
 * root that getRoot returns. The fields only store references, and filling in the photos, names
 * and texts is left to the code that uses this binding.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** Views of report_content.xml: the report page with its photos, names and texts. */
public final class ReportContentBinding implements ViewBinding {
    public final ScrollView rootView;
    public final LinearLayout pdfContentLayout;
    public final ImageView imageView1;
    public final ImageView imageView12;
    public final ImageView imageView2;
    public final ImageView imageView22;
    public final ImageView imageView3;
    public final ImageView imageView32;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final TextView tvName1;
    public final TextView tvName2;
    public final TextView tvName21;
    public final TextView tvName22;
    public final TextView tvName23;
    public final TextView tvName3;
    public final TextView tvPdfIllustrate;
    public final TextView tvShigong;
    public final TextView tvStore2;
    public final TextView tvTime;

    /**
     * The arguments are positional and many share a type: first the root, then the content layout,
     * then six ImageViews, then fourteen TextViews ending with tvTime. Swapping two arguments of
     * the same type still compiles but stores each view under the wrong field, so this order must
     * stay in step with the fields.
     */
    public ReportContentBinding(ScrollView rootView, LinearLayout pdfContentLayout,
            ImageView imageView1, ImageView imageView12, ImageView imageView2, ImageView imageView22,
            ImageView imageView3, ImageView imageView32,
            TextView textView1, TextView textView2, TextView textView3, TextView textView4,
            TextView tvName1, TextView tvName2, TextView tvName21, TextView tvName22, TextView tvName23,
            TextView tvName3, TextView tvPdfIllustrate, TextView tvShigong, TextView tvStore2, TextView tvTime) {
        this.rootView = rootView;
        this.pdfContentLayout = pdfContentLayout;
        this.imageView1 = imageView1;
        this.imageView12 = imageView12;
        this.imageView2 = imageView2;
        this.imageView22 = imageView22;
        this.imageView3 = imageView3;
        this.imageView32 = imageView32;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.tvName1 = tvName1;
        this.tvName2 = tvName2;
        this.tvName21 = tvName21;
        this.tvName22 = tvName22;
        this.tvName23 = tvName23;
        this.tvName3 = tvName3;
        this.tvPdfIllustrate = tvPdfIllustrate;
        this.tvShigong = tvShigong;
        this.tvStore2 = tvStore2;
        this.tvTime = tvTime;
    }

    /**
     * Returns the ScrollView, not pdfContentLayout, so code that wants only the content layout
     * must use that field.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
