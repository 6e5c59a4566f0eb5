/*
 * Closes the hosting activity when the page asks, replying with success just before finishing it.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;

import java.util.AbstractMap;

public class CloseWebViewPlugin extends BasePlugin {

  public CloseWebViewPlugin(Activity activity) {
    super(activity);
  }

  @Override
  public String getPluginName() {
    return "closeWebView";
  }

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    super.handler(param, callback);
    // The reply is sent first, while the activity is still running.
    callback.call(generateSuccessResult());
    activity.finish();
  }
}
