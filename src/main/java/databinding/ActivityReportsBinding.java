/*
 * Carries every view of the report form: two photo strips, seven text fields, a radio group, the
 * back icon, two text views and a nested ReportContentBinding. Views arrive already found through
 * the constructor, and getRoot gives the RelativeLayout root.
 */
package databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fenlerix.ruilishi.view.PictureCollectionView;

/** Views of activity_reports.xml: the report form and, in contentLayout, the page drawn into the PDF. */
public final class ActivityReportsBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final PictureCollectionView collectionView;
    public final PictureCollectionView collectionView2;
    /**
     * A nested binding rather than a single view, so the children of that part are reached as
     * contentLayout's own fields.
     */
    public final ReportContentBinding contentLayout;
    public final EditText etConstructionEffect;
    public final EditText etIllustrate;
    public final EditText etModel;
    public final EditText etName;
    public final EditText etNumber;
    public final EditText etStore;
    public final EditText etTraveled;
    public final ImageView ivBack;
    public final RadioGroup radioGroup;
    public final TextView tvMuc;
    public final TextView tvReport;

    /**
     * Seven EditText parameters sit in a row, and the two PictureCollectionViews sit side by side,
     * so passing two of them in swapped slots compiles and only shows when input lands in the
     * wrong field.
     */
    public ActivityReportsBinding(RelativeLayout rootView, PictureCollectionView collectionView,
            PictureCollectionView collectionView2, ReportContentBinding contentLayout,
            EditText etConstructionEffect, EditText etIllustrate, EditText etModel, EditText etName,
            EditText etNumber, EditText etStore, EditText etTraveled, ImageView ivBack,
            RadioGroup radioGroup, TextView tvMuc, TextView tvReport) {
        this.rootView = rootView;
        this.collectionView = collectionView;
        this.collectionView2 = collectionView2;
        this.contentLayout = contentLayout;
        this.etConstructionEffect = etConstructionEffect;
        this.etIllustrate = etIllustrate;
        this.etModel = etModel;
        this.etName = etName;
        this.etNumber = etNumber;
        this.etStore = etStore;
        this.etTraveled = etTraveled;
        this.ivBack = ivBack;
        this.radioGroup = radioGroup;
        this.tvMuc = tvMuc;
        this.tvReport = tvReport;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
