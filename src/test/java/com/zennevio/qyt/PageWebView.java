/*
 * Records every script the bridge evaluates in the WebView, in order, so Page can parse each
 * message sent to the page.
 */
package com.zennevio.qyt;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView keeps only the last evaluated script; the page needs them all.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /**
     * Page reads this list by index and nothing clears it, so it grows over a test.
     */
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }
}
