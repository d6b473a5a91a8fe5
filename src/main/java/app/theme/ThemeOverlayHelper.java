/*
 * Reads the materialThemeOverlay attribute from a view's attributes and default style. When that
 * names a theme, it wraps the context in a ContextThemeWrapper for the overlay and then reapplies
 * any android:theme or app:theme set on the view, so those win over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    /** Wraps the context with the overlay theme, unless it already carries that theme. */
    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray overlayArray = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeResId = overlayArray.getResourceId(0, 0);
        overlayArray.recycle();
        // Skips wrapping when the context already wraps this same overlay, so nested views do not
        // stack wrappers.
        boolean alreadyThemed = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeResId;
        if (themeResId != 0 && !alreadyThemed) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeResId);
            TypedArray themeArray = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidThemeResId = themeArray.getResourceId(0, 0);
            int appThemeResId = themeArray.getResourceId(1, 0);
            themeArray.recycle();
            // android:theme takes priority; app:theme is used only when android:theme is absent.
            if (androidThemeResId == 0) {
                androidThemeResId = appThemeResId;
            }
            if (androidThemeResId != 0) {
                // force=true lets the view's own theme override values the overlay set.
                themedContext.getTheme().applyStyle(androidThemeResId, true);
            }
            return themedContext;
        }
        return context;
    }
}
