/*
 * Opens the system dialer with a number filled in, leaving the user to place the call. A blank
 * number, or a device without a dialer, is reported as a failure.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class MakePhoneCallPlugin extends BasePlugin {

  public MakePhoneCallPlugin(Activity activity) {
    super(activity);
  }

  @Override
  public String getPluginName() {
    return "makePhoneCall";
  }

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    super.handler(param, callback);
    String phoneNumber = ConvertUtil.toString(param.get("phoneNumber"));
    if (StringUtil.isBlank(phoneNumber)) {
      callback.call(generateFailResult("入参phoneNumber为空"));
      return;
    }

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_DIAL); //拨号界面
    // The number is appended after the tel: scheme as given, so "12345" becomes tel:12345.
    // ACTION_DIAL only prefills the dialer, so no call permission is needed.
    intent.setData(Uri.parse("tel:" + phoneNumber));
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // No dialer on this device, such as a tablet without telephony.
      callback.call(generateFailResult(e));
      return;
    }
    // Success means the dialer opened, not that a call was made.
    callback.call(generateSuccessResult());
  }
}
