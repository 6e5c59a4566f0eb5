/*
 * Opens a page in a new activity of the class given at construction. The handler validates the url
 * and fills in defaults for navigation style, floating button and back-key hooking. It passes all
 * four values as intent extras under the KEY_ constants, which is how the launched activity
 * receives them.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.content.Intent;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class OpenWebViewPlugin extends BasePlugin {

  /**
   * These extra names are shared with the launched activity, so renaming one here changes what
   * that activity receives.
   */
  public static final String KEY_URL = "KEY_URL";
  public static final String KEY_NAV_TYPE = "KEY_NAV_TYPE";
  public static final String KEY_FLOAT_TYPE = "KEY_FLOAT_TYPE";
  public static final String KEY_HOOK_BACK_EVENT = "KEY_HOOK_BACK_EVENT";
  //原生导航栏
  public static final String NAV_TYPE_NAV_BAR = "navBar";
  //状态栏颜色模拟导航栏
  public static final String NAV_TYPE_STATUS_BAR = "statusBar";
  //没有导航栏
  public static final String NAV_TYPE_NONE = "none";
  //悬浮按钮
  public static final String FLOAT_TYPE_FLOAT_BUTTON = "floatButton";
  //没有悬浮按钮
  public static final String FLOAT_TYPE_NONE = "none";
  //默认显示原生导航栏
  public static final String DEFAULT_NAV_TYPE = NAV_TYPE_NAV_BAR;
  //默认无悬浮按钮
  public static final String DEFAULT_FLOAT_TYPE = FLOAT_TYPE_NONE;
  //默认不劫持回退事件
  public static final boolean DEFAULT_HOOK_BACK_EVENT = false;

  /**
   * A null class makes every request fail, but only after the parameters have been parsed and
   * checked.
   */
  private Class activityClass;

  public OpenWebViewPlugin(Activity activity, Class activityClass) {
    super(activity);
    this.activityClass = activityClass;
  }

  @Override
  public String getPluginName() {
    return "openWebView";
  }

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    super.handler(param, callback);
    String url = ConvertUtil.toString(param.get("url"));
    if (StringUtil.isBlank(url)) {
      callback.call(generateFailResult("入参url为空"));
      return;
    }
    // The blank check also catches a value that is present but blank, so navType "" falls back to
    // "navBar".
    String navType = ConvertUtil.toString(param.get("navType"), DEFAULT_NAV_TYPE);
    if (StringUtil.isBlank(navType)) {
      navType = DEFAULT_NAV_TYPE;
    }
    // Same fallback for the floating button: a blank floatType becomes "none".
    String floatType = ConvertUtil.toString(param.get("floatType"), DEFAULT_FLOAT_TYPE);
    if (StringUtil.isBlank(floatType)) {
      floatType = DEFAULT_FLOAT_TYPE;
    }
    // The default argument makes a missing hookBackEvent false, so the back key is not hooked
    // unless the page asks.
    boolean hookBackEvent = ConvertUtil
        .toBoolean(param.get("hookBackEvent"), DEFAULT_HOOK_BACK_EVENT);
    if (activityClass == null) {
      callback.call(generateFailResult("activityClass为空"));
      return;
    }
    Intent intent = new Intent(activity, activityClass);

    intent.putExtra(KEY_URL, url);
    intent.putExtra(KEY_NAV_TYPE, navType);
    intent.putExtra(KEY_FLOAT_TYPE, floatType);
    intent.putExtra(KEY_HOOK_BACK_EVENT, hookBackEvent);
    activity.startActivity(intent);

    // Success is reported once the activity start has been requested, not when the page loads.
    callback.call(generateSuccessResult());
  }
}
