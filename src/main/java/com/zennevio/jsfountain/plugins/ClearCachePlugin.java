/*
 * A plugin registered as "clearCache" that passes the activity to FileUtil.clearCache and replies
 * once. It sends success or the generic failure depending on the returned boolean. Through the
 * bridge it runs on the main thread, which stays busy until clearing returns.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.FileUtil;

import java.util.AbstractMap;

public class ClearCachePlugin extends BasePlugin {

  public ClearCachePlugin(Activity activity) {
    super(activity);
  }

  @Override
  public String getPluginName() {
    return "clearCache";
  }

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    super.handler(param, callback);
    // The result follows the boolean from FileUtil.clearCache. A false value gives the generic
    // "<pluginName>:error" message.
    boolean success = FileUtil.clearCache(activity);
    if (success) {
      callback.call(generateSuccessResult());
    } else {
      callback.call(generateFailResult());
    }
  }
}
