/*
 * Shows the bundled privacy page in a WebView added to the root at runtime. JavaScript and DOM
 * storage are on while file access is off; links to non-file URLs are handed to other apps through
 * a view intent, file URLs load in place, the bar's title follows each finished page and SSL
 * errors cancel the load.
 */
package com.fenlerix.ruilishi;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.fenlerix.ruilishiv2.R;

import base.BaseActivity;

import databinding.ActivityWebviewBinding;

public final class WebViewActivity extends BaseActivity<ActivityWebviewBinding> {

    /**
     * Set to 0 in the static block at the end of the class.
     */
    public static final int DEFAULT_FLAG;
    @NonNull
    public WebView webView;

    @Override
    public ActivityWebviewBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_webview, null, false);
        QMUITopBarLayout topBar = ViewBindings.findChildViewById(view, R.id.topBar);
        if (topBar == null) {
            String resourceName = view.getResources().getResourceName(R.id.topBar);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new ActivityWebviewBinding((LinearLayout) view, topBar);
    }

    @Override
    public void initView() {
        this.binding.topBar.setBackgroundResource(R.color.white);
        QMUITopBarLayout topBar = this.binding.topBar;
        topBar.addLeftImageButton(R.mipmap.back_black_icon, R.mipmap.back_black_icon).setOnClickListener(v -> finish());
        // Full width, height from content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Created in code rather than from the layout; addView appends it as the root
        // LinearLayout's last child.
        webView = new WebView(this);
        this.binding.root.addView(webView, layoutParams);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new EmptyChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
                // 非本地页面交给外部应用打开
                if (url != null && !url.startsWith("file://")) {
                    // Failure to start the activity, for example when no app handles the URL, is
                    // caught and ignored, leaving the current page as it is.
                    try {
                        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Throwable exception) {
                    }
                } else {

                    // File URLs, and a null url, reach this branch; only a non-null view and url
                    // are loaded.
                    if (view != null && url != null) {
                        view.loadUrl(url);
                    }
                }
                // Returning true for every URL stops the WebView from loading it on its own; the
                // branches above decide instead.
                return true;
            }

            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                super.onPageFinished(view, url);
                // Page title becomes the bar title, in black over the white bar.
                WebViewActivity.this.binding.topBar.setTitle(view.getTitle()).setTextColor(getColor(R.color.black));

            }

            @Override
            public void onReceivedSslError(@Nullable WebView view, @Nullable SslErrorHandler handler, @Nullable SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (handler != null) {
                    // cancel stops the load, so a page with a certificate error is not shown.
                    handler.cancel();
                }
            }
        });
        // Loads from the app's assets; being a file URL, links within it stay in this WebView.
        webView.loadUrl("file:///android_asset/private.html");
    }

    static {
        DEFAULT_FLAG = 0;
    }
}
