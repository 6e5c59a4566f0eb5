/*
 * Answers whether a named API is supported by looking it up in a list from an injected provider.
 * The reply is a success map carrying the boolean can.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;

public class CanIUsePlugin extends BasePlugin {

  private CanIUseProvider apiProvider;

  public CanIUsePlugin(Activity activity, CanIUseProvider apiProvider) {
    super(activity);
    this.apiProvider = apiProvider;
  }

  /**
   * Queried afresh on every request, so the list it returns can change while the app runs.
   */
  public interface CanIUseProvider {
    List<String> getSupportedApis();
  }

  @Override
  public String getPluginName() {
    return "canIUse";
  }

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    super.handler(param, callback);
    String api = ConvertUtil.toString(param.get("api"));
    if (StringUtil.isBlank(api)) {
      callback.call(generateFailResult("入参api为空"));
      return;
    }

    List<String> supportedApis = null;
    if (apiProvider != null) {
      supportedApis = apiProvider.getSupportedApis();
    }
    HashMap<String, Object> msg = generateSuccessResult();
    // A missing provider or a null list still yields success but reports can as false. The lookup
    // uses List.contains, an exact, case-sensitive string equals.
    if (supportedApis == null) {
      msg.put("can", false);
    } else {
      msg.put("can", supportedApis.contains(api));
    }
    callback.call(msg);
  }
}
