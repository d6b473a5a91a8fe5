/*
 * Tests the camera screen's first-start consent flow, keyed by the stored "private" flag. Without
 * the flag, a non-cancelable dialog is shown and the camera is not started. Its link opens the
 * policy page. Agreeing stores the flag and starts the camera after 200 ms of main-looper time.
 * Disagreeing exits with status 0 and stores nothing. When the flag is already stored, no consent
 * dialog appears and the camera starts during setup.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import host.HostTest;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends HostTest {
    @Test
    public void firstStartAsksConsentLinksThePolicyAndAgreeingStartsTheCamera() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs any posted main-thread work so that the dialog is in place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(activity.cameraStarted);

        // the link: characters 55 to 61 of the text open the policy page
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The one ClickableSpan covers six characters: the two book-title marks and the four
        // characters of the policy name.
        assertEquals(55, text.getSpanStart(links[0]));
        assertEquals(61, text.getSpanEnd(links[0]));
        assertEquals("《隐私政策》", text.subSequence(55, 61).toString());
        links[0].onClick(content);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The policy page is built from the intent that the link started.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("file:///android_asset/private.html", web.getLastLoadedUrl());
        // Robolectric's WebView loads nothing: report the page's <title> as a real WebView would
        String html;
        try (InputStream in = page.getAssets().open("private.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The text between <title> and </title>; 7 is the length of the opening tag.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        WebView loaded = new WebView(page) {
            @Override
            public String getTitle() {
                return title;
            }
        };
        // Calls the page's own WebViewClient as if loading had finished, with a WebView that
        // reports the asset's title, so the top bar takes that title.
        web.getWebViewClient().onPageFinished(loaded, web.getLastLoadedUrl());
        assertEquals("隐私政策", page.binding.topBar.getTopBar().getTitleView().getText().toString());

        // agree: stored at once, the camera client starts after the 200 ms delay
        dialog.findViewById(R.id.tv_agreee).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("private", false));
        assertFalse(dialog.isShowing());
        assertFalse(activity.cameraStarted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.cameraStarted);
        assertNotNull(activity.cameraController);
    }

    @Test
    public void laterStartSkipsTheDialogAndStartsTheCamera() {
        SPUtils.getInstance().put("private", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Other dialogs may be shown; only a dialog holding the agree button would be the consent
        // dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tv_agreee) != null));
        assertTrue(activity.cameraStarted);
        assertNotNull(activity.cameraController);
    }

    @Test
    public void disagreeEndsTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AppUtils.exitApp finishes every activity, then calls System.exit(0): catch that call
        int[] exitStatus = {-1};
        // checkExit records the status and throws, so System.exit does not end the test JVM;
        // checkPermission allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(R.id.tv_unAgree).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally, whatever the click throws, so later tests run without it.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        // Nothing is stored on disagreeing, so the next start shows the dialog again.
        assertFalse(SPUtils.getInstance().contains("private"));
        assertFalse(activity.cameraStarted);
    }
}
