package cntrust.com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the signing page SDK's BridgeWebView (a proprietary fork of a JsBridge WebView that
 * no registry serves): the WebView the SDK's page runs in. {@link ph.manage.BLActivityManage} joins
 * the page to the app.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
