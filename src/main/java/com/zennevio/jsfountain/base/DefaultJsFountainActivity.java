/*
 * WebView screen driven by Intent extras. initData reads the extras in a fixed order: it picks a
 * navigation style from KEY_NAV_TYPE, adds an optional draggable close button from KEY_FLOAT_TYPE,
 * sets back-event hooking, and then loads KEY_URL. If the URL is blank it shows a toast and
 * finishes. createPlugins builds the fixed set of JavaScript bridge plugins and appends whatever a
 * subclass returns from addPlugins. Subclasses customise the screen through these hooks: the
 * create*Plugin factories, getSqlCipher, and setFloatButtonImages.
 */
package com.zennevio.jsfountain.base;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.plugins.AddPhoneContactPlugin;
import com.zennevio.jsfountain.plugins.AppInfoPlugin;
import com.zennevio.jsfountain.plugins.ApkInstallPlugin;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.plugins.CanIUsePlugin;
import com.zennevio.jsfountain.plugins.ClearCachePlugin;
import com.zennevio.jsfountain.plugins.CloseWebViewPlugin;
import com.zennevio.jsfountain.plugins.DownloadFilePlugin;
import com.zennevio.jsfountain.plugins.ExitPlugin;
import com.zennevio.jsfountain.plugins.GpsEnabledPlugin;
import com.zennevio.jsfountain.plugins.MakePhoneCallPlugin;
import com.zennevio.jsfountain.plugins.MapNaviListPlugin;
import com.zennevio.jsfountain.plugins.MapNaviPlugin;
import com.zennevio.jsfountain.plugins.OpenAppSettingsPlugin;
import com.zennevio.jsfountain.plugins.OpenAutoStartSettingsPlugin;
import com.zennevio.jsfountain.plugins.OpenBatterySettingsPlugin;
import com.zennevio.jsfountain.plugins.OpenBrowserPlugin;
import com.zennevio.jsfountain.plugins.OpenWebViewPlugin;
import com.zennevio.jsfountain.plugins.PermissionListPlugin;
import com.zennevio.jsfountain.plugins.RequestPermissionPlugin;
import com.zennevio.jsfountain.plugins.ScreenOrientationPlugin;
import com.zennevio.jsfountain.plugins.SendSmsPlugin;
import com.zennevio.jsfountain.plugins.StatusBarStylePlugin;
import com.zennevio.jsfountain.plugins.SystemInfoPlugin;
import com.zennevio.jsfountain.plugins.ToastPlugin;
import com.zennevio.jsfountain.plugins.UploadFilePlugin;
import com.zennevio.jsfountain.plugins.chooseimage.ChooseImagePlugin;
import com.zennevio.jsfountain.plugins.captureVideo.CaptureVideoPlugin;
import com.zennevio.jsfountain.plugins.clipboard.GetClipboardPlugin;
import com.zennevio.jsfountain.plugins.clipboard.SetClipboardPlugin;
import com.zennevio.jsfountain.plugins.file.AudioDurationPlugin;
import com.zennevio.jsfountain.plugins.file.FileExistPlugin;
import com.zennevio.jsfountain.plugins.file.OpenFilePlugin;
import com.zennevio.jsfountain.plugins.print.PrintPlugin;
import com.zennevio.jsfountain.plugins.share.ShareFilePlugin;
import com.zennevio.jsfountain.plugins.share.ShareTextPlugin;
import com.zennevio.jsfountain.plugins.sqlite.SqliteCloseDatabasePlugin;
import com.zennevio.jsfountain.plugins.sqlite.SqliteExecuteSqlPlugin;
import com.zennevio.jsfountain.plugins.sqlite.SqliteIsOpenDatabasePlugin;
import com.zennevio.jsfountain.plugins.sqlite.SqliteOpenDatabasePlugin;
import com.zennevio.jsfountain.plugins.sqlite.SqliteSelectSqlPlugin;
import com.zennevio.jsfountain.plugins.sqlite.SqliteTransactionPlugin;
import com.zennevio.jsfountain.plugins.storage.GetSandboxPlugin;
import com.zennevio.jsfountain.plugins.storage.GetStoragePlugin;
import com.zennevio.jsfountain.plugins.storage.SetStoragePlugin;
import com.zennevio.jsfountain.plugins.storage.StoragePlugin;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.StatusBarUtil;
import com.zennevio.jsfountain.utils.StringUtil;
import com.zennevio.jsfountain.widget.DraggableFloatButton;

import java.util.List;

/**
 * 默认实现JsFountain功能的Activity
 */
public class DefaultJsFountainActivity extends BaseJsFountainActivity {

    /**
     * 导航栏类型参数的key
     */
    public static final String KEY_NAV_TYPE = "KEY_NAV_TYPE";
    /**
     * 地址参数的key
     */
    public static final String KEY_URL = "KEY_URL";
    /**
     * 是否开启返回事件拦截机制的key
     */
    public static final String KEY_HOOK_BACK_EVENT = "KEY_HOOK_BACK_EVENT";
    /**
     * 浮动按钮类型参数的key
     */
    public static final String KEY_FLOAT_TYPE = "KEY_FLOAT_TYPE";

    /**
     * Created at most once, by typeFloatButton.
     */
    private DraggableFloatButton draggableFloatButton;
    /**
     * These three images are read only when the float button is created. Set them with
     * setFloatButtonImages before initData runs, or the change has no effect.
     */
    private int imageDragging = R.drawable.ic_close_float;
    private int imageLeft = R.drawable.ic_close_float_left;
    private int imageRight = R.drawable.ic_close_float_right;

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_default_jsfountain;
    }

    @Override
    protected int getWebViewId() {
        return R.id.wv;
    }

    @Override
    protected void initData(@Nullable Intent intent) {
        // Each value keeps its default when the intent is null: no URL, default navigation, no
        // float button, and no back hooking. A null intent therefore always ends in the empty-URL
        // branch and finishes the activity.
        String url = null;
        String navType = null;
        String floatType = null;
        boolean hookBackEvent = false;
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL);

            navType = intent.getStringExtra(KEY_NAV_TYPE);

            floatType = intent.getStringExtra(KEY_FLOAT_TYPE);

            hookBackEvent = intent.getBooleanExtra(KEY_HOOK_BACK_EVENT, false);
        }

        if (StringUtil.isBlank(navType)) {
            // 默认导航
            navType = "navBar";
        }

        // With "statusBar" the immersion is cancelled and the toolbar hidden. With "none" the
        // toolbar is hidden and the page is drawn under the status bar. Any value not listed, such
        // as "foo", falls back to the navBar style.
        switch (navType) {
            case "navBar":
                typeNavBar();
                break;
            case "statusBar":
                StatusBarUtil.cancelImmersion(this, true);
                showToolbar(false);
                break;
            case "none":
                StatusBarUtil.immersion(this, true);
                showToolbar(false);
                break;
            default:
                typeNavBar();
                break;
        }

        if (StringUtil.isBlank(floatType)) {
            // 默认没有浮动关闭按钮
            floatType = "none";
        }

        // Only "floatButton" adds the button. The default "none" and any other value add nothing.
        switch (floatType) {
            case "floatButton":
                typeFloatButton();
                break;
            default:
                break;
        }

        // Called before loadUrl so the hooking choice already applies while the first page loads.
        setHookBackEvent(hookBackEvent);

        if (!StringUtil.isBlank(url)) {
            LogUtil.d(TAG, "url:" + url);
            loadUrl(url);
        } else {
            Toast.makeText(this, "跳转失败，url为空", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // After each page load the left icon shows a back arrow only while the WebView has
        // history. The value -1 goes through the res <= 0 rule in setToolbarLeftImage and hides
        // the icon.
        setToolbarLeftImage(wv.canGoBack() ? R.drawable.ic_back_black : -1);
    }

    /**
     * 浮动关闭按钮
     */
    private void typeFloatButton() {
        // Guards against adding a second button to the content view if this is called again.
        if (draggableFloatButton != null) {
            return;
        }
        draggableFloatButton = new DraggableFloatButton(this);
        draggableFloatButton.setImages(imageDragging, imageLeft, imageRight);
        draggableFloatButton.show(this, findViewById(android.R.id.content));
        // Tapping the button closes the whole activity, not one WebView history entry.
        draggableFloatButton.setOnClickListener(view -> finish());
    }

    /**
     * 导航栏样式
     */
    private void typeNavBar() {
        // Immersion with dark text, a white toolbar and a black centred title. The system back
        // arrow is turned off, because the left icons take over back and close.
        StatusBarUtil.immersion(DefaultJsFountainActivity.this, true);
        showToolbar(true);
        setToolbarTitleColor(R.color.black);
        setStatusBarTextColor(true);
        setToolbarBackground(R.color.white);
        showToolbarSystemLeft(false);
        setToolbarCenter(true);

        setToolbarLeftOnClickListener(view -> {
            // When there is no history the tap does nothing. onPageFinished also hides the icon in
            // that state.
            if (wv != null && wv.canGoBack()) {
                wv.goBack();
            }
        });
        setToolbarLeft2Image(R.drawable.ic_close_black);
        setToolbarLeft2OnClickListener(view -> finish());
    }

    /**
     * Takes drawable resource ids for the dragging, left-docked and right-docked states, in that
     * order.
     */
    protected void setFloatButtonImages(int imageDragging, int imageLeft, int imageRight) {
        this.imageDragging = imageDragging;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
    }

    @Override
    protected BasePlugin[] createPlugins() {
        // Built-in plugins. Subclass plugins from addPlugins are appended after these.
        BasePlugin[] pluginsSuper = new BasePlugin[]{
                new SystemInfoPlugin(this),
                new ExitPlugin(this),
                new SqliteOpenDatabasePlugin(this, getSqlCipher()),
                new SqliteIsOpenDatabasePlugin(this),
                new SqliteCloseDatabasePlugin(this),
                new SqliteTransactionPlugin(this),
                new SqliteExecuteSqlPlugin(this),
                new SqliteSelectSqlPlugin(this),
                new UploadFilePlugin(this),
                new PermissionListPlugin(this),
                new RequestPermissionPlugin(this),
                new SendSmsPlugin(this),
                new GpsEnabledPlugin(this),
                new MapNaviListPlugin(this),
                new CloseWebViewPlugin(this),
                new ToastPlugin(this),
                new AppInfoPlugin(this),
                new DownloadFilePlugin(this),
                new ApkInstallPlugin(this),
                new ScreenOrientationPlugin(this),
                new CaptureVideoPlugin(this),
                new SetStoragePlugin(this, new StoragePlugin.HostProvider() {
                    @Override
                    public String getHost() {
                        // The host is looked up each time the plugin asks, not once at
                        // construction, so it follows whatever page is loaded when the call
                        // arrives.
                        return DefaultJsFountainActivity.this.getHost();
                    }
                }),
                new GetStoragePlugin(this, new StoragePlugin.HostProvider() {
                    @Override
                    public String getHost() {
                        return DefaultJsFountainActivity.this.getHost();
                    }
                }),
                new GetSandboxPlugin(this, new StoragePlugin.HostProvider() {
                    @Override
                    public String getHost() {
                        return DefaultJsFountainActivity.this.getHost();
                    }
                }),
                new ClearCachePlugin(this),
                new StatusBarStylePlugin(this),
                new AddPhoneContactPlugin(this),
                new CanIUsePlugin(this, new CanIUsePlugin.CanIUseProvider() {
                    @Override
                    public List<String> getSupportedApis() {
                        // The API list is also fetched on each request, through getCanIUsePlugins,
                        // which is fed by addCanIUsePlugins.
                        return DefaultJsFountainActivity.this.getCanIUsePlugins();
                    }
                }),
                new OpenAppSettingsPlugin(this),
                new OpenBatterySettingsPlugin(this),
                new OpenAutoStartSettingsPlugin(this),
                new FileExistPlugin(this),
                new OpenFilePlugin(this),
                new SetClipboardPlugin(this),
                new GetClipboardPlugin(this),
                new ShareFilePlugin(this),
                new ShareTextPlugin(this),
                new AudioDurationPlugin(this),
                new OpenBrowserPlugin(this),
                createChooseImagePlugin(),
                createOpenWebViewPlugin(),
                createPrintPlugin(),
                createMakePhoneCallPlugin(),
                createMapNaviPlugin()
        };
        BasePlugin[] pluginsChild = addPlugins();
        // A null return from an override is treated as an empty array, so the merge below cannot
        // throw.
        if (pluginsChild == null) {
            pluginsChild = new BasePlugin[0];
        }

        // Concatenates the two arrays, built-ins first. For example, 44 built-ins plus 2 from
        // addPlugins gives an array of 46, with the subclass plugins at indices 44 and 45.
        BasePlugin[] pluginsAll = new BasePlugin[pluginsSuper.length + pluginsChild.length];
        System.arraycopy(pluginsSuper, 0, pluginsAll, 0, pluginsSuper.length);
        System.arraycopy(pluginsChild, 0, pluginsAll, pluginsSuper.length, pluginsChild.length);
        return pluginsAll;
    }

    // 根据需要可单独设置某个插件，但是建议还是通过addPlugins()添加的方式
    protected BasePlugin createChooseImagePlugin() {
        return new ChooseImagePlugin(this);
    }

    protected BasePlugin createOpenWebViewPlugin() {
        // The class literal is fixed to DefaultJsFountainActivity, not getClass(). A subclass that
        // wants a different class passed must override this method.
        return new OpenWebViewPlugin(this, DefaultJsFountainActivity.class);
    }

    protected BasePlugin createMapNaviPlugin() {
        return new MapNaviPlugin(this);
    }

    protected BasePlugin createMakePhoneCallPlugin() {
        return new MakePhoneCallPlugin(this);
    }

    protected BasePlugin createPrintPlugin() {
        return new PrintPlugin(this);
    }

    @Override
    protected String[] addCanIUsePlugins() {
        return new String[0];
    }

    /**
     * Override to add plugins. The default adds none.
     */
    protected BasePlugin[] addPlugins() {
        return new BasePlugin[0];
    }

    /**
     * sqlite加密秘钥
     */
    protected String getSqlCipher() {
        // This value is passed to SqliteOpenDatabasePlugin once, when createPlugins runs. Override
        // it to supply a different key.
        return "SQL_CIPHER_KEY_PLACEHOLDER";
    }
}
