/*
 * Chrome client with no overrides, so every callback keeps WebChromeClient defaults.
 */
package com.fenlerix.ruilishi;

import android.webkit.WebChromeClient;

public final class EmptyChromeClient extends WebChromeClient {
}
