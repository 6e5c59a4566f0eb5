package com.hanweb.android.jssdklib.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the Hanweb JSSDK's web screen (proprietary SDK, no registry serves it): a plain
 * WebView screen that opens the url it is started with. The title and the other arguments of the
 * SDK's own screen are not used.
 */
public class WebviewCountActivity extends Activity {

    public static final String KEY_URL = "url";

    public static void intentActivity(Activity activity, String url, String title, String a, String b, String c, String d) {
        activity.startActivity(new Intent(activity, WebviewCountActivity.class).putExtra(KEY_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
