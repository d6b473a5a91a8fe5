/*
 * Robolectric test of the settings screen: each tapped row must start one named activity. That
 * activity is then built from the same intent, the back button in its title bar is pressed, and it
 * must be finishing. open does this round trip and returns the built activity so the test can read
 * its views. find and texts walk a view tree depth-first: find returns the first view of a given
 * type, and texts joins the text of the TextViews in tree order.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlerix.ruilishiv2.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.HostTest;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends HostTest {
    @Test
    public void settingsRowsOpenTheInfoScreensAndTheirBackButtonsCloseThem() {
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        Activity about = open(settings, R.id.relative_software_info, AboutActivity.class);
        assertEquals("当前版本号 2.0（内部 2）", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        Activity company = open(settings, R.id.relative_company_profile, CompanyProfileActivity.class);
        assertTrue(((TextView) company.findViewById(R.id.tv_content)).getText().toString().startsWith("本公司专注于工业检测设备"));
        Activity problem = open(settings, R.id.relative_problem, ProblemActivity.class);
        assertTrue(texts(problem.getWindow().getDecorView()).contains("如何生成检测报告"));
        open(settings, R.id.relative_private, WebViewActivity.class);
    }

    /** Taps the settings row, starts the screen it asks for, checks its title bar and that its back button closes it. */
    static Activity open(SetActivity settings, int row, Class<? extends Activity> screen) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent hands the new screen exactly what the row put into it.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        QMUITopBarLayout bar = activity.findViewById(R.id.topBar);
        // The first ImageButton found depth-first in the top bar is taken to be the back button;
        // an earlier ImageButton in the bar would be clicked instead.
        find(bar, ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    /**
     * Visits the parent before its children, in child order; returns null when no view in the tree
     * has the type, and the caller's performClick would then throw.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A TextView ends the descent, and a group's texts are joined with no separator, so callers
     * test with contains rather than equality.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
