/*
 * Hosts a WebView page and connects it to native code. afterSetContentView finds the WebView,
 * installs its clients and the JavaScript bridge, registers the subclass's plugins and the URL
 * schemes that open outside apps, and then sets up the file-chooser result handler and the
 * location and camera permission helpers. loadUrl records the page URL and resets the finished and
 * error flags, which the WebViewClient callbacks then set. Navigation to a registered scheme
 * prefix goes to another app, and a URL matching a header rule is reloaded with that rule's
 * headers. Lifecycle and back-key events reach the page through callJs and reach each plugin
 * directly.
 */
package com.zennevio.jsfountain.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.WebViewJavascriptBridge;
import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.file.TempFile;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.permission.PermissionManager;
import com.zennevio.jsfountain.permission.PermissionMultiHelper;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the layout, the WebView id, the plugins and any extra advertised names or
 * schemes; this class does the wiring.
 */
public abstract class BaseJsFountainActivity extends BaseToolbarActivity {
    protected final String TAG = BaseJsFountainActivity.class.getSimpleName();

    protected WebView wv;
    private WebViewJavascriptBridge webViewJavascriptBridge;
    /**
     * The full-screen view the page asked to show (for example a playing video), with the callback
     * that must be told when it is hidden. It is null when nothing is shown.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The geolocation prompt's origin and callback are kept here so the permission listener can
     * answer the page once the user decides. Only the latest prompt is kept.
     */
    private PermissionMultiHelper permissionMultiHelperLocation;
    private GeolocationPermissions.Callback geolocationCallback;
    private String geolocationOrigin;

    private PermissionHelper permissionHelperCamera;
    /**
     * The page's pending file-chooser callback, and the temporary photo file the camera may write
     * into. Both are read when the chooser returns.
     */
    private ValueCallback<Uri[]> valueCallback;
    private FileBean fileBeanTakePicture;

    /**
     * The URL last passed to loadUrl. The error check matches against it and the camera and
     * microphone rule compares origins with it.
     */
    protected String url;
    private ActivityResultLauncher<Intent> activityResultLauncherShowFileChooser;

    /**
     * Names the page is told it may use: each plugin's name, four event names and the subclass's
     * additions. Duplicates are not removed.
     */
    protected List<String> canIUsePlugins = new ArrayList<>();
    private List<BasePlugin> plugins = new ArrayList<>();

    /**
     * Reset by loadUrl. They decide whether the back key goes to the page when hookBackEvent is
     * on.
     */
    private boolean isLoadFinished = false;
    private boolean isLoadError = false;

    protected List<String> allowedUrlSchemes = new ArrayList<>();

    /**
     * When true, the back key is sent to the page as onAppBackPressed instead of driving WebView
     * history.
     */
    private boolean hookBackEvent = false;

    /**
     * Host of the last finished page, null until the first onPageFinished.
     */
    private String host = null;

    private List<AdditionalHttpHeadersBean> additionalHttpHeadersBeans;

    /**
     * Returns the first registered prefix the URL starts with, in registration order. For example,
     * "tel:123" returns "tel:". Returns null when none match.
     */
    private String getAllowedUrlSchemeFromUrl(String url) {
        if (getAllowedUrlSchemes() == null) {
            return null;
        }

        for (String scheme : getAllowedUrlSchemes()) {
            if (url.startsWith(scheme)) {
                return scheme;
            }
        }

        return null;
    }

    private String getHost(String url) {
        String host = url;

        String[] schemeAndRest = url.split("//");
        if (schemeAndRest.length > 1) {
            host = schemeAndRest[1];
            String[] hostAndPath = host.split("/");
            if (hostAndPath.length > 0) {
                host = hostAndPath[0];
            }
        }

        return host;
    }

    /**
     * Rebuilds the list from four built-in prefixes plus the subclass's non-blank additions. Each
     * is matched as a plain prefix, not a parsed scheme.
     */
    private void initAllowedUrlSchemes() {
        allowedUrlSchemes.clear();

        registerAllowedUrlScheme("weixin://wap/pay?");
        registerAllowedUrlScheme("alipays://platformapi");
        registerAllowedUrlScheme("mailto:");
        registerAllowedUrlScheme("tel:");

        String[] schemes = addAllowedUrlSchemes();
        if (schemes != null) {
            for (String scheme : schemes) {
                if (!StringUtil.isBlank(scheme)) {
                    registerAllowedUrlScheme(scheme);
                }
            }
        }
    }

    /**
     * Needs webViewJavascriptBridge, so it must run after initWebView. Each plugin is registered
     * with the bridge under its own name, advertised, and kept for lifecycle forwarding.
     */
    private void initPlugins(BasePlugin[] plugins) {
        canIUsePlugins.clear();
        this.plugins.clear();

        for (BasePlugin plugin : plugins) {
            webViewJavascriptBridge.registerPlugin(plugin.getPluginName(), plugin);
            registerCanIUsePlugin(plugin.getPluginName());
            this.plugins.add(plugin);
        }

        // These event names are advertised even though no plugin handles them. The activity itself
        // sends them through callJs.
        registerCanIUsePlugin("onAppEnterForeground");
        registerCanIUsePlugin("onAppEnterBackground");
        registerCanIUsePlugin("onAppBackPressed");
        registerCanIUsePlugin("onDownloadProgressUpdate");

        String[] pluginNames = addCanIUsePlugins();
        if (pluginNames != null) {
            for (String pluginName : pluginNames) {
                if (!StringUtil.isBlank(pluginName)) {
                    registerCanIUsePlugin(pluginName);
                }
            }
        }
    }

    private void initWebView() {
        setAllowUniversalAccessFromFileURLs(wv);

        // The bridge is created before the clients are set and before initPlugins registers
        // plugins on it.
        webViewJavascriptBridge = new WebViewJavascriptBridge(this, wv);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished url:" + url);
                // The host is taken from the URL that finished, which may differ from the loaded
                // one after redirects.
                isLoadFinished = true;
                host = getHost(url);
                BaseJsFountainActivity.this.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted url:" + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                LogUtil.d(TAG, "onReceivedError error:" + request.getUrl());
                // Only a failure of the main page URL counts. Failed images or scripts on the page
                // leave isLoadError unchanged.
                if (request.getUrl() != null && request.getUrl().toString().equals(url)) {
                    // The error description is logged only on API 23 and up, where that method
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LogUtil.d(TAG, "onReceivedError error:" + error.getDescription());
                    }
                    isLoadError = true;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                String path = request.getUrl().getPath();
                // Only paths ending in "html" with status 404 or 500 mark the load as failed.
                // Other statuses and other resources are only logged or ignored.
                if (path.endsWith("html")) {
                    LogUtil.d(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode());
                    if (404 == errorResponse.getStatusCode() || 500 == errorResponse.getStatusCode()) {
                        isLoadError = true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse to load content over a connection with an invalid certificate
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The subclass hook sees the default response. Returning null from it keeps the
                // default.
                WebResourceResponse defaultResponse = super.shouldInterceptRequest(view, request);
                WebResourceResponse overrideResponse = BaseJsFountainActivity.this.shouldInterceptRequest(view, request, defaultResponse);

                return overrideResponse != null ? overrideResponse : defaultResponse;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading url:" + url);
                String scheme = getAllowedUrlSchemeFromUrl(url);
                // A matching prefix is opened with ACTION_VIEW by another app and never loaded in
                // the WebView. Returning true stops the WebView from loading it. If no app handles
                // it, a long toast naming the prefix is shown.
                if (scheme != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();

                        Toast.makeText(BaseJsFountainActivity.this, "未找到与协议头" + scheme + "相匹配的应用，请确认是否已安装必要App", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                // The first rule whose non-null condition is a substring of the URL wins. The URL
                // is loaded again with that rule's headers and the default navigation is
                // cancelled.
                if (additionalHttpHeadersBeans != null) {
                    for (AdditionalHttpHeadersBean additionalHttpHeadersBean : additionalHttpHeadersBeans) {
                        if (additionalHttpHeadersBean.getCondition() != null) {
                            if (url.contains(additionalHttpHeadersBean.getCondition())) {
                                view.loadUrl(url, additionalHttpHeadersBean.getAdditionalHttpHeaders());
                                return true;
                            }
                        }
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // This older callback marks an error for any failing URL, not only the main page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                LogUtil.d(TAG, "onReceivedError failingUrl:" + failingUrl);
                isLoadError = true;
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The answer is deferred: the location permission listener calls the stored
                // callback after the user responds.
                geolocationOrigin = origin;
                geolocationCallback = callback;
                permissionMultiHelperLocation.requestPermission(getActivity());
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                // Nothing to undo if no custom view is showing or the WebView is gone.
                if (customView == null) {
                    return;
                }

                if (wv == null) {
                    return;
                }

                customView.setVisibility(View.GONE);
                ((ViewGroup) wv.getParent()).removeView(customView);
                customView = null;
                customViewCallback.onCustomViewHidden();
                wv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the origin of the page this screen was opened with gets the camera or
                // microphone; any other origin is refused.
                Uri origin = request.getOrigin(), page = Uri.parse(url == null ? "" : url);
                if (TextUtils.equals(origin.getScheme(), page.getScheme()) && TextUtils.equals(origin.getAuthority(), page.getAuthority())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A null title leaves the toolbar title as it was.
                if (title != null) {
                    setToolbarTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // Only one custom view at a time. A second request is dismissed at once through
                // its own callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                if (wv == null) {
                    return;
                }

                customView = view;
                customViewCallback = callback;
                customView.setVisibility(View.VISIBLE);
                ViewGroup parent = (ViewGroup) wv.getParent();
                // The view is added full size to the WebView's parent and the WebView is hidden,
                // so it covers the page area.
                parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                wv.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                parent.bringToFront();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                boolean hasCameraPermission = PermissionManager.getInstance().hasPermission(getActivity(), Manifest.permission.CAMERA);
                // Without camera permission, the permission request starts and false is returned,
                // so the callback is not kept. The page has to open the chooser again after
                // granting.
                if (!hasCameraPermission) {
                    permissionHelperCamera.requestPermission(getActivity());
                    return false;
                }

                valueCallback = filePathCallback;

                if (activityResultLauncherShowFileChooser != null) {
                    // A fresh temporary jpg file is created for each chooser. If it cannot be
                    // created, the chooser is not shown.
                    fileBeanTakePicture = null;
                    try {
                        fileBeanTakePicture = FileManager.createTmpFile(BaseJsFountainActivity.this, "jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).
                            putExtra(MediaStore.EXTRA_OUTPUT, fileBeanTakePicture.getUri());

                    Intent[] intentArrayExtra = new Intent[2];
                    if (takePictureIntent != null) {
                        intentArrayExtra = new Intent[]{takePictureIntent};
                    }

                    // The chooser offers the page's own file intent, with the camera capture added
                    // as an extra initial choice. The capture writes into the temporary file.
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserParams.createIntent());
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArrayExtra);

                    activityResultLauncherShowFileChooser.launch(chooserIntent);
                }

                return true;
            }
        });
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Downloads are handed to another app as a view of the URL. A failure is only
                    // printed.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This setting is applied by reflection, so a missing method or a failed call is printed
     * rather than thrown.
     */
    private void setAllowUniversalAccessFromFileURLs(WebView webView) {
        try {
            Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            // Off, so that a file page cannot read other origins' data.
            method.invoke(webView.getSettings(), false);
        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterSetContentView(Bundle savedInstanceState) {
        super.afterSetContentView(savedInstanceState);

        // Runs inside onCreate, after the layout is set. The order matters: the WebView and bridge
        // come first, then plugins that register on the bridge, then the schemes.
        showToolbar(false);

        wv = findViewById(getWebViewId());

        initWebView();
        initPlugins(createPlugins());
        initAllowedUrlSchemes();

        // registerForActivityResult has to be called during creation, before the activity starts,
        // which is why it is here rather than in onShowFileChooser.
        activityResultLauncherShowFileChooser = registerForActivityResult(new ShowFileChooserContract(), new ActivityResultCallback<Intent>() {
            @Override
            public void onActivityResult(Intent result) {
                if (valueCallback != null) {
                    Uri[] results = null;

                    // A photo file that exists with a size above zero means the camera was used.
                    // Otherwise the picked file is taken from the result intent. A null result
                    // leaves results null, which cancels the page's request.
                    TempFile fileFromFileBean = FileManager.createTempFileFromFileBean(BaseJsFountainActivity.this, fileBeanTakePicture);
                    if (fileFromFileBean != null && fileFromFileBean.getSize() > 0) {
                        results = new Uri[]{fileBeanTakePicture.getUri()};
                    } else if (result != null) {
                        results = WebChromeClient.FileChooserParams.parseResult(RESULT_OK, result);
                    }

                    valueCallback.onReceiveValue(results);
                    // The callback is cleared after its single use, so a later result cannot
                    // deliver to a finished request.
                    valueCallback = null;
                }
            }
        });

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionMultiHelperLocation = new PermissionMultiHelper(this, permissions, new PermissionListener() {
            @Override
            public void onPermissionDeniedEver() {
                if (geolocationCallback != null && geolocationOrigin != null) {
                    LogUtil.d(TAG, "定位所需权限被永久拒绝");
                    // Both denial paths refuse the page's request. The last argument is false, so
                    // the decision is not remembered for the origin.
                    geolocationCallback.invoke(geolocationOrigin, false, false);
                }
            }

            @Override
            public void onPermissionDeniedOnce() {
                if (geolocationCallback != null && geolocationOrigin != null) {
                    LogUtil.d(TAG, "定位所需权限被拒绝");
                    geolocationCallback.invoke(geolocationOrigin, false, false);
                }
            }

            @Override
            public void onPermissionGranted() {
                if (geolocationCallback != null && geolocationOrigin != null) {
                    LogUtil.d(TAG, "定位成功");
                    geolocationCallback.invoke(geolocationOrigin, true, false);
                }
            }
        });

        // Granting the camera does nothing here. The page must open the file chooser again.
        permissionHelperCamera = new PermissionHelper(this, Manifest.permission.CAMERA, new PermissionListener() {
            @Override
            public void onPermissionDeniedEver() {
                LogUtil.d(TAG, "拍照所需权限被永久拒绝");
            }

            @Override
            public void onPermissionDeniedOnce() {
                LogUtil.d(TAG, "拍照所需权限被拒绝");
            }

            @Override
            public void onPermissionGranted() {

            }
        });
    }

    protected abstract BasePlugin[] createPlugins();

    protected abstract String[] addCanIUsePlugins();

    protected String[] addAllowedUrlSchemes() {
        return new String[0];
    }

    protected abstract int getWebViewId();

    /**
     * Does nothing if the bridge has not been created yet.
     */
    public void callJs(String handlerName, HashMap<String, Object> parameters, Callback callback) {
        if (webViewJavascriptBridge != null) {
            webViewJavascriptBridge.callJs(handlerName, parameters, callback);
        }
    }

    public List<AdditionalHttpHeadersBean> getAdditionalHttpHeadersBeans() {
        return additionalHttpHeadersBeans;
    }

    public List<String> getAllowedUrlSchemes() {
        return allowedUrlSchemes;
    }

    public List<String> getCanIUsePlugins() {
        return canIUsePlugins;
    }

    public boolean isLoadError() {
        return isLoadError;
    }

    public boolean isLoadFinished() {
        return isLoadFinished;
    }

    /**
     * Records the URL and clears both flags before loading, so the state reflects only this load.
     */
    protected void loadUrl(String url) {
        this.url = url;
        isLoadFinished = false;
        isLoadError = false;
        wv.loadUrl(url);
    }

    protected void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onBackPressed() {
        // Without the hook, back walks WebView history and then falls back to the default
        // behaviour. With it, the page gets onAppBackPressed only when the last load finished
        // without error, so a broken page cannot swallow the back key.
        if (!hookBackEvent) {
            if (wv != null && wv.canGoBack()) {
                wv.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            if (isLoadFinished && !isLoadError) {
                callJs("onAppBackPressed", null, null);
            } else {
                if (wv != null && wv.canGoBack()) {
                    wv.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each registered plugin receives the configuration change in registration order.
        if (plugins != null) {
            for (BasePlugin plugin : plugins) {
                plugin.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Plugins are notified after the activity's own teardown.
        if (plugins != null) {
            for (BasePlugin plugin : plugins) {
                plugin.onDestroy();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The page is told about visibility on each start and stop. callJs ignores the call if the
        // bridge does not exist.
        callJs("onAppEnterForeground", null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        callJs("onAppEnterBackground", null, null);
    }

    /**
     * Blank schemes are ignored. Duplicates are added again, which does not change prefix
     * matching.
     */
    public void registerAllowedUrlScheme(String scheme) {
        if (StringUtil.isBlank(scheme)) {
            return;
        }

        if (allowedUrlSchemes == null) {
            allowedUrlSchemes = new ArrayList<>();
        }
        allowedUrlSchemes.add(scheme);
    }

    public void registerCanIUsePlugin(String plugin) {
        canIUsePlugins.add(plugin);
    }

    public void setAdditionalHttpHeadersBeans(List<AdditionalHttpHeadersBean> additionalHttpHeadersBeans) {
        this.additionalHttpHeadersBeans = additionalHttpHeadersBeans;
    }

    public void setHookBackEvent(boolean hookBackEvent) {
        this.hookBackEvent = hookBackEvent;
    }

    /**
     * Hook for subclasses to replace a response. Returning null keeps the WebView's default
     * response.
     */
    protected WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, WebResourceResponse response) {
        return null;
    }

    /**
     * Null until a page has finished loading.
     */
    public String getHost() {
        return host;
    }
}
