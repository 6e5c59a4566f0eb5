/*
 * Serves as the base for each bridge plugin, keeping the host activity and the latest callback and
 * giving the plugin its name. It builds every reply map with errCode 0 for success or 1 for
 * failure, plus an errMsg.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.content.res.Configuration;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.Plugin;

import java.util.AbstractMap;
import java.util.HashMap;

public abstract class BasePlugin implements Plugin {

  public Activity activity;
  /**
   * Replaced on every handler call, so replies sent later from listeners go to the most recent
   * caller.
   */
  public Callback callback;

  public BasePlugin(Activity activity) {
    this.activity = activity;
  }

  public abstract String getPluginName();

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    this.callback = callback;
  }

  public void onConfigurationChanged(Configuration newConfig) {
  }

  public void onDestroy() {
    // After this call, any plugin code that reaches activity gets null.
    this.activity = null;
  }

  /**
   * 返回失败消息
   */
  public HashMap<String, Object> generateFailResult() {
    return generateResult(1, getPluginName() + ":error");
  }

  /**
   * 返回失败消息
   */
  public HashMap<String, Object> generateFailResult(String errMsg) {
    return generateResult(1, errMsg);
  }

  /**
   * 返回异常消息
   */
  public HashMap<String, Object> generateFailResult(Exception e) {
    return generateResult(1, getPluginName() + "插件异常:" + e.getMessage());
  }

  /**
   * 返回成功消息
   */
  public HashMap<String, Object> generateSuccessResult() {
    // Example: a plugin named "canIUse" replies with errCode 0 and errMsg "canIUse:ok".
    return generateResult(0, getPluginName() + ":ok");
  }

  public HashMap<String, Object> generateResult(int errCode, String errMsg) {
    HashMap<String, Object> msg = new HashMap<>();
    msg.put("errCode", errCode);
    msg.put("errMsg", errMsg);
    return msg;
  }
}
