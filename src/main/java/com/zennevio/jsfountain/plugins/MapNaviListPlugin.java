/*
 * Answers "getMapNaviList" by walking the LocationUtil.MAP_APPS table and keeping only the entries
 * whose package is installed, each turned into an object with id and name. A JSON error while
 * building leaves the array null and yields a fail result. An empty array is still returned as a
 * success.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.AppUtil;
import com.zennevio.jsfountain.utils.LocationUtil;

import java.util.AbstractMap;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机已安装地图中支持导航列表<br>
 * 入参：无<br>
 * 返回：status -> Boolean，获取已安装地图成功|失败，true：状态正常<br>
 *      message -> String，描述信息<br>
 *      maps -> Object[]，支持的地图list<br>
 *          id -> String，地图id<br>
 *          name -> String，地图名称
 */
public class MapNaviListPlugin extends BasePlugin {

    public MapNaviListPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        // Stays null only if buildMapAppArray threw.
        JSONArray mapArray = null;
        try {
            mapArray = buildMapAppArray(LocationUtil.MAP_APPS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mapArray != null) {
            HashMap<String, Object> result = generateSuccessResult();
            result.put("maps", mapArray);
            callback.call(result);
        } else {
            callback.call(generateFailResult());
        }
    }

    @Override
    public String getPluginName() {
        return "getMapNaviList";
    }

    /**
     * 构建App支持的地图与安装状态转换为json数组
     *
     * @param mapApps App支持的地图
     * @return json数组
     * @throws JSONException json转换错误
     */
    private JSONArray buildMapAppArray(String[][] mapApps) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // A null table gives an empty array rather than an error, so the caller sees success with
        // no maps.
        if (mapApps == null) {
            return jsonArray;
        }
        // Each row is read as column 0, the package id checked for installation, and column 1, the
        // display name, so every row needs at least two cells. For example, a row whose first cell
        // is com.baidu.BaiduMap is kept only if that package is installed.
        for (String[] mapApp : mapApps) {
            if (AppUtil.isAppInstalled(activity, mapApp[0])) {
                jsonArray.put(
                        buildMapAppEntry(mapApp[0], mapApp[1])
                );
            }
        }
        return jsonArray;
    }

    /**
     * 构建地图实体
     *
     * @param id   地图id
     * @param name 地图名称
     * @return json对象
     * @throws JSONException json转换错误
     */
    private JSONObject buildMapAppEntry(String id, String name) throws JSONException {
        // Both values are stored as given; the id is the same string that was checked for
        // installation.
        JSONObject mapEntry = new JSONObject();
        mapEntry.put("id", id);
        mapEntry.put("name", name);
        return mapEntry;
    }
}
