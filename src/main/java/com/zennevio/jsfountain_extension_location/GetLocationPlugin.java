/*
 * Returns the device's location to a page once both coarse and fine location permissions are
 * granted. On a grant it first tries LocationHelper's cached last-known location. If there is
 * none, or it matches the one reported last time, it asks for a single fresh fix instead. Either
 * way, callbackLocationBean sends the longitude, latitude and address, and a denial ends with a
 * fail result.
 */
package com.zennevio.jsfountain_extension_location;

import android.Manifest;
import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.permission.PermissionMultiHelper;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetLocationPlugin extends BasePlugin {
    private PermissionMultiHelper permissionMultiHelperLocation;

    private LocationHelper locationHelper;

    /**
     * The bean most recently sent back, kept across requests so the same cached location is not
     * reported twice in a row.
     */
    private LocationBean lastLocationBean;

    public GetLocationPlugin(Activity activity) {
        super(activity);

        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        permissionMultiHelperLocation = new PermissionMultiHelper(
                (ComponentActivity) activity, permissions, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                LocationBean locationBean = locationHelper.getLastLocation(activity);
                // Equality here is whatever LocationBean.equals defines; a null cached bean also
                // leads to a fresh single fix.
                if (null == locationBean || locationBean.equals(lastLocationBean))
                    locationHelper.getSingleLocation(activity, new LocationCallback() {
                        @Override
                        public void onLocationChanged(LocationBean locationBean) {
                            callbackLocationBean(locationBean);
                        }
                    });
                else callbackLocationBean(locationBean);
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

        // Assigned after the permission helper is built; the listener reads it only after a
        // handler call has requested permission.
        locationHelper = new LocationHelper(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> paramsMap, Callback callback) {
        super.handler(paramsMap, callback);

        permissionMultiHelperLocation.requestPermission(activity);
    }

    private void callbackLocationBean(LocationBean locationBean) {
        // Recorded before replying so that the next request can compare against it.
        lastLocationBean = locationBean;
        HashMap<String, Object> resultData = generateSuccessResult();
        resultData.put("longitude", locationBean.getLongitude());
        resultData.put("latitude", locationBean.getLatitude());
        resultData.put("address", locationBean.getAddress());
        callback.call(resultData);
    }

    @Override
    public String getPluginName() {
        return "getLocation";
    }
}
