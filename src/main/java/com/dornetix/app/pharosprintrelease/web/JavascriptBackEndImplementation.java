package com.dornetix.app.pharosprintrelease.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Implementation of a javascript backend in Java that can be used by javascript
 *
 * This allows us to call functions defined in this class directly from javascript
 */
public class JavascriptBackEndImplementation {
    final Context context;
    final WebView webView;

    /**
     * Construct a new backend class object
     * @param webView
     * @param context
     */
    public JavascriptBackEndImplementation(final WebView webView, final Context context) {
        this.webView = webView;
        this.context = context;
    }

    /**
     * Show a message to the user in a toast
     *
     * @param toast
     * The text that should appear as a toast.
     */
    @JavascriptInterface
    public void showToast(String toast) {
        // Any page loaded with this object attached can call this with any string; the text is
        // shown unchanged.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
}
