/*
 * Sets the dialog window's own background to a transparent colour, so only the layout drawn inside
 * it shows.
 */
package windowutil;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** 对话框窗口设置：透明背景，只显示布局本身。 */
public final class WindowUtils {
    public static void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
