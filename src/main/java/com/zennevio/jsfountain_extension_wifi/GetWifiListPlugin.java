/*
 * Exposes a plugin named getWifiList that answers each request with a JSON list of nearby Wi-Fi
 * networks. handler asks for coarse and fine location permission. On a grant, the plugin fetches
 * WifiManager and starts a scan with a broadcast receiver registered. Either the scan-results
 * broadcast or a refused scan then leads to getScanResults, which unregisters the receiver and
 * reports through the inherited callback. A denial reports a fail result instead.
 */
package com.zennevio.jsfountain_extension_wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.permission.PermissionMultiHelper;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWifiListPlugin extends BasePlugin {

    private final String TAG = GetWifiListPlugin.class.getSimpleName();

    /**
     * Non-null only while a scan is awaited; registerReceiver and unregisterReceiver keep it so,
     * so at most one receiver is registered at a time.
     */
    private BroadcastReceiver receiver;
    /**
     * Set on a permission grant, just before startScan, so startScan and getScanResults can rely
     * on it being set.
     */
    private WifiManager wifiManager;
    private PermissionMultiHelper permissionMultiHelperLocation;

    public GetWifiListPlugin(Activity activity) {
        super(activity);

        //创建 PermissionMultiHelper 并添加定位权限监听
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // The cast requires the hosting activity to be a ComponentActivity; the listener below
        // decides whether a scan runs or a failure is reported.
        permissionMultiHelperLocation = new PermissionMultiHelper((ComponentActivity) activity, permissions, new PermissionListener() {

            @Override
            public void onPermissionGranted() {
                wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                startScan();
            }

            @Override
            public void onPermissionDeniedOnce() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }

            @Override
            public void onPermissionDeniedEver() {
                callback.call(generateFailResult("插件所需权限被拒绝"));
            }
        });
    }

    @Override
    public String getPluginName() {
        return "getWifiList";
    }

    @Override
    public void handler(AbstractMap<String ,Object> parameter, Callback callback) {
        // The base handler is called first; the permission listener and getScanResults later
        // report through the inherited callback.
        super.handler(parameter, callback);

        permissionMultiHelperLocation.requestPermission(activity);
    }

    private void getScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // Unregistering here ends the wait, so a later scan broadcast does not report a second
        // time for the same request.
        unregisterReceiver();

        JSONArray jsonArray = new JSONArray();
        // On a JSONException the loop stops, and the networks added so far are still sent as a
        // success.
        try {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                JSONObject wifiJSON = createWifiJSON(scanResult.SSID, scanResult.BSSID, isSecure(scanResult.capabilities), getSignalStrength(scanResult.level));
                jsonArray.put(wifiJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> result = generateSuccessResult();
        result.put("wifiList", jsonArray);
        callback.call(result);
    }

    @SuppressLint("MissingPermission")
    private void startScan() {
        registerReceiver();
        // When the platform refuses to start a scan, the results it already holds are read at once
        // instead of waiting for a broadcast.
        boolean scanStarted = wifiManager.startScan();
        if (!scanStarted) {
            getScanResults();
        }
    }

    private void registerReceiver() {
        // This guard keeps a request made while a scan is pending from registering a second
        // receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        switch (action) {
                            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                                getScanResults();
                                break;
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // A scan still pending when the page closes leaves no receiver behind.
        unregisterReceiver();
        super.onDestroy();
    }

    private JSONObject createWifiJSON(String SSID, String BSSID, boolean secure, int signalStrength) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("SSID", SSID);
        result.put("BSSID", BSSID);
        result.put("secure", secure);
        result.put("signalStrength", signalStrength);
        return result;
    }

    private boolean isSecure(String capabilities) {
        // For example, "[WPA2-PSK-CCMP][ESS]" counts as secure, while exactly "[ESS]" or blank
        // text counts as open; any other capability text also counts as secure.
        return !StringUtil.isBlank(capabilities) && !"[ESS]".equals(capabilities);
    }

    private int getSignalStrength(int level) {
        // Shifts the dBm level up by 100, so -65 becomes 35 and -100 becomes 0; a level below -100
        // gives a negative value.
        return level + 100;
    }
}
