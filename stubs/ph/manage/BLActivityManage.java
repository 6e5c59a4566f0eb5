package ph.manage;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import cntrust.com.github.lzyzsd.jsbridge.BridgeWebView;
import ph.listen.SafeCoreListen;

/**
 * Stand-in for the signing page SDK's page manager (proprietary, no registry serves it).
 * loadPage opens the signing page in the BridgeWebView with the params as its query parameter
 * "params", and gives the page the object {@link #JS_NAME}, through which its answer reaches the
 * listener. backActivity goes back in the page, or closes the screen when there is nothing to go
 * back to.
 */
public class BLActivityManage {

    public static final String JS_NAME = "SafeCore";

    private Activity activity;
    private BridgeWebView webView;

    public void loadPage(Activity activity, BridgeWebView webView, SafeCoreListen listen, String url, String params) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Page(activity, listen), JS_NAME);
        webView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("params", params).build().toString());
    }

    public void backActivity(String rank) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    /** The object the page calls; its calls reach the listener on the main thread. */
    public static class Page {
        private final Activity activity;
        private final SafeCoreListen listen;

        Page(Activity activity, SafeCoreListen listen) {
            this.activity = activity;
            this.listen = listen;
        }

        @JavascriptInterface
        public void callSafe(String json) {
            activity.runOnUiThread(() -> listen.callSafe(json));
        }
    }
}
