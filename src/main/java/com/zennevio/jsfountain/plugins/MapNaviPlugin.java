/*
 * Handles "mapNavi". It validates id, latitude and longitude, then picks a navigation routine in
 * LocationUtil by matching the id against three map package names. Each routine returns a boolean,
 * which becomes either success or a failure saying the map app is not installed. An id that
 * matches none of them fails with an unknown-id message.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.LocationUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

/**
 * 地图导航<br>
 * 入参：id -> String，使用getMapNaviList接口获取导航地图列表中的id<br>
 *      latitude -> Double，纬度<br>
 *      longitude -> Double，经度<br>
 * 返回：status -> Boolean，导航成功|失败，true：状态正常<br>
 *      message -> String，描述信息
 */
public class MapNaviPlugin extends BasePlugin {

    public MapNaviPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String id = ConvertUtil.toString(data.get("id"));
        Double latitude = ConvertUtil.toDouble(data.get("latitude"));
        Double longitude = ConvertUtil.toDouble(data.get("longitude"));
        // Checks run in the order id, latitude, longitude, so only the first missing input is
        // reported. A latitude of 0.0 passes, because only null is rejected.
        if (StringUtil.isBlank(id)) {
            callback.call(generateFailResult("入参id为空"));
            return;
        }
        if (latitude == null) {
            callback.call(generateFailResult("入参latitude为空"));
            return;
        }
        if (longitude == null) {
            callback.call(generateFailResult("入参longitude为空"));
            return;
        }
        // Matching on the id string is exact and case-sensitive; a new map needs its own case
        // here.
        switch (id) {
            case "com.autonavi.minimap":
                // A false return from the routine is reported as the map app not being installed,
                // whatever the routine's reason was.
                if (LocationUtil.naviAmap(activity, latitude, longitude)) {
                    callback.call(generateSuccessResult());
                } else {
                    callback.call(generateFailResult("未安装该地图App"));
                }
                break;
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
            default:
                callback.call(generateFailResult("未知地图id"));
        }
    }

    @Override
    public String getPluginName() {
        return "mapNavi";
    }
}
