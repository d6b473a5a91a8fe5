package widget;

import android.content.Context;
import android.widget.ImageView;

/** The full-screen viewer's image: a tap on it runs the dismiss action. */
public class ViewerImageView extends ImageView {
    public Runnable dismissAction;

    public ViewerImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(v -> {
            if (dismissAction != null) dismissAction.run();
        });
    }

    public void setDismissAction(Runnable action) {
        dismissAction = action;
    }
}
