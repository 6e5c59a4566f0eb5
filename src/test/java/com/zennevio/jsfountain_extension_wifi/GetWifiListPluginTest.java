/*
 * Checks that getWifiList answers the shadowed scan results as JSON, in their scan order, once
 * location permissions are granted.
 */
package com.zennevio.jsfountain_extension_wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class GetWifiListPluginTest {

    private static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last digit comes from the level: -65 gives 65 % 10 = 5, -81 gives 1, and -100 gives
        // 0.
        result.BSSID = "02:00:00:00:00:0" + (-level % 10);
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    @Test
    public void getWifiListAnswersTheScanResults() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("office", "[WPA2-PSK-CCMP][ESS]", -65),
                network("guest", "[ESS]", -81), network("cafe", "", -100)));
        Ext.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Page page = Page.launch();
        // Each expected signalStrength equals 100 plus the level: -65 gives 35, -81 gives 19, and
        // -100 gives 0. Only the entry with WPA2 capabilities is expected as secure.
        assertEquals("[{\"SSID\":\"office\",\"BSSID\":\"02:00:00:00:00:05\",\"secure\":true,\"signalStrength\":35},"
                        + "{\"SSID\":\"guest\",\"BSSID\":\"02:00:00:00:00:01\",\"secure\":false,\"signalStrength\":19},"
                        + "{\"SSID\":\"cafe\",\"BSSID\":\"02:00:00:00:00:00\",\"secure\":false,\"signalStrength\":0}]",
                page.call("getWifiList", "{}").getJSONArray("wifiList").toString());
    }
}
