/*
 * Clickable text span that opens WebViewActivity from the context given at construction; the
 * intent carries no extras.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenlerix.ruilishi.WebViewActivity;

public final class PrivacyLinkSpan extends ClickableSpan {
    public final Context context;

    public PrivacyLinkSpan(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        context.startActivity(new Intent(context, WebViewActivity.class));
    }
}
