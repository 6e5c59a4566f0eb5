/*
 * Starts navigation to a latitude and longitude in a map app the user picks. The handler checks
 * both coordinates, and chooseMapNavi then lists only the installed apps from
 * LocationUtil.MAP_APPS. The tapped entry's package id selects a LocationUtil launcher in
 * gotoMapNavi, and that launcher's boolean result becomes the reply. The callback kept by the base
 * handler is answered by that result, by an empty app list or by a cancelled dialog.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.AppUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.LocationUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyMapNaviPlugin extends BasePlugin {

  public EasyMapNaviPlugin(Activity activity) {
    super(activity);
  }

  @Override
  public String getPluginName() {
    return "mapNavi";
  }

  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    super.handler(param, callback);
    Double latitude = ConvertUtil.toDouble(param.get("latitude"));
    Double longitude = ConvertUtil.toDouble(param.get("longitude"));
    // Both checks come before chooseMapNavi, whose double parameters would otherwise unbox a null
    // Double and throw.
    if (latitude == null) {
      callback.call(generateFailResult("入参latitude为空"));
      return;
    }
    if (longitude == null) {
      callback.call(generateFailResult("入参longitude为空"));
      return;
    }

    chooseMapNavi(latitude, longitude);
  }

  private void chooseMapNavi(final double latitude, final double longitude) {
    final List<Map<String, String>> items = new ArrayList<>();
    // Each MAP_APPS entry is read as a package id followed by a display name, and array order is
    // kept, so the dialog lists apps in that order.
    for (String[] item : LocationUtil.MAP_APPS) {
      if (AppUtil.isAppInstalled(activity, item[0])) {
        Map<String, String> itemMap = new HashMap();
        itemMap.put("id", item[0]);
        itemMap.put("name", item[1]);
        items.add(itemMap);
      }
    }
    // If no listed app is installed, the request fails without showing any dialog.
    if (items.size() == 0) {
      callback.call(generateFailResult("未安装可用的地图APP"));
      return;
    }
    // Labels are copied in the same order as items, so the dialog's which index maps straight back
    // to items.
    String[] itemsStringArray = new String[items.size()];
    for (int i = 0; i < items.size(); i++) {
      itemsStringArray[i] = items.get(i).get("name");
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("选择导航方式")
        .setItems(itemsStringArray, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            String id = items.get(which).get("id");
            if (id != null) {
              gotoMapNavi(id, latitude, longitude);
              // Dismissing the dialog in code skips the cancel listener, so a tap gives only the
              // navigation reply.
              dialog.dismiss();
            }
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            callback.call(generateFailResult("取消选择"));
          }
        });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  private void gotoMapNavi(String locationAppId, double latitude, double longitude) {
    // Ids must match the first field of the MAP_APPS entries exactly; an installed id with no case
    // here gets the unknown-id failure. A false result from any launcher is reported as the app
    // not being installed.
    switch (locationAppId) {
      case "com.baidu.BaiduMap":
        if (LocationUtil.naviBaidu(activity, latitude, longitude)) {
          callback.call(generateSuccessResult());
        } else {
          callback.call(generateFailResult("未安装该地图App"));
        }
        break;
      case "com.tencent.map":
        if (LocationUtil.naviTencent(activity, latitude, longitude)) {
          callback.call(generateSuccessResult());
        } else {
          callback.call(generateFailResult("未安装该地图App"));
        }
        break;
      case "com.autonavi.minimap":
        if (LocationUtil.naviAmap(activity, latitude, longitude)) {
          callback.call(generateSuccessResult());
        } else {
          callback.call(generateFailResult("未安装该地图App"));
        }
        break;
      default:
        callback.call(generateFailResult("未知地图id"));
    }
  }
}
