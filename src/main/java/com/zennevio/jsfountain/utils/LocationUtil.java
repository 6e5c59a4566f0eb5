/*
 * Checks whether GPS is on and launches driving navigation in one of three map apps by firing an
 * ACTION_VIEW intent with that app's URI scheme. Each navi method first checks that its package is
 * installed, builds the scheme URI with plain-text coordinates and returns whether an activity
 * could be started. MAP_APPS lists the same three packages with display names.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import java.math.BigDecimal;

/**
 * 定位与地图导航工具。导航坐标按GCJ-02（国测局坐标）传给地图App。
 */
public class LocationUtil {

    private static final String PACKAGE_AMAP = "com.autonavi.minimap";
    private static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
    private static final String PACKAGE_TENCENT = "com.tencent.map";

    /**
     * 支持的地图App：{包名, 名称}。包名同时作为导航插件的id。
     */
    public static final String[][] MAP_APPS = {
            {PACKAGE_AMAP, "高德地图"},
            {PACKAGE_BAIDU, "百度地图"},
            {PACKAGE_TENCENT, "腾讯地图"}
    };

    /**
     * GPS定位是否已开启。
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off rather than raising an error.
        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 高德地图驾车导航。
     *
     * @return 未安装高德地图或无法调起时返回false
     */
    public static boolean naviAmap(Context context, double latitude, double longitude) {
        if (!AppUtil.isAppInstalled(context, PACKAGE_AMAP)) return false;
        // Coordinates go in as dlat and dlon with latitude first; the other parameters are passed
        // as fixed values.
        String uri = "amapuri://route/plan/?dlat=" + format(latitude)
                + "&dlon=" + format(longitude) + "&dev=0&t=0";
        // Only this launcher pins the intent to its package; the other two rely on their URI
        // scheme to resolve the handler.
        return startNavi(context, uri, PACKAGE_AMAP);
    }

    /**
     * 百度地图驾车导航（coord_type=gcj02）。
     *
     * @return 未安装百度地图或无法调起时返回false
     */
    public static boolean naviBaidu(Context context, double latitude, double longitude) {
        if (!AppUtil.isAppInstalled(context, PACKAGE_BAIDU)) return false;
        // The destination parameter takes latitude then longitude, separated by a comma.
        String uri = "baidumap://map/direction?destination=" + format(latitude) + ","
                + format(longitude) + "&coord_type=gcj02&mode=driving";
        return startNavi(context, uri, null);
    }

    /**
     * 腾讯地图驾车导航。
     *
     * @return 未安装腾讯地图或无法调起时返回false
     */
    public static boolean naviTencent(Context context, double latitude, double longitude) {
        if (!AppUtil.isAppInstalled(context, PACKAGE_TENCENT)) return false;
        // tocoord also takes latitude first, then longitude.
        String uri = "qqmap://map/routeplan?type=drive&tocoord=" + format(latitude) + ","
                + format(longitude) + "&referer=jsfountain";
        return startNavi(context, uri, null);
    }

    /**
     * 坐标转为不带指数的文本。
     */
    private static String format(double value) {
        // BigDecimal.valueOf uses Double.toString, so 1.0E-5 becomes "0.00001" and 116.397128
        // keeps its digits with no exponent.
        return BigDecimal.valueOf(value).toPlainString();
    }

    private static boolean startNavi(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A null packageName leaves the intent implicit, so any app that handles the scheme can
        // receive it.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return AppUtil.startActivity(context, intent);
    }
}
