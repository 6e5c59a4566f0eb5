/*
 * Wraps the platform LocationManager to supply location fixes and reverse-geocoded addresses.
 * getSingleLocation and getContinuousLocation store one LocationCallback and register the shared
 * locationListener. That listener builds a LocationBean from each fix and adds a Geocoder address
 * before handing the bean on. getLastLocation instead reads the newest cached fix from the best,
 * GPS or network provider. Without fine or coarse location permission, both request methods return
 * without registering anything, and getLastKnownLocation returns null.
 */
package com.zennevio.jsfountain_extension_location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.LogUtil;

import java.io.IOException;
import java.util.List;

public class LocationHelper {
    private final String TAG = LocationHelper.class.getSimpleName();

    private LocationManager locationManager;

    /**
     * Holds only one callback at a time: each request method overwrites it, so the listener
     * reports to the newest caller.
     */
    private LocationCallback locationCallback;

    private Context context;

    /**
     * One listener instance is shared by both request methods, which lets stopLocation remove
     * every registration with a single call.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationBean locationBean = new LocationBean();
            locationBean.setLatitude(location.getLatitude());
            locationBean.setLongitude(location.getLongitude());

            Address address = getAddress(location, context);
            // When geocoding gives nothing, the bean keeps only coordinates and its address stays
            // unset.
            if (null != address) {
                String province = ConvertUtil.toString(address.getAdminArea(), "");
                // Parts are joined with no separator: admin area, then locality, then feature
                // name. A missing part is left out.
                String city = province + ConvertUtil.toString(address.getLocality(), "");
                String location_name = city + ConvertUtil.toString(address.getFeatureName(), "");
                locationBean.setAddress(location_name);
            }


            // Nothing is delivered if no request method has set a callback yet.
            if (null != locationCallback)
                locationCallback.onLocationChanged(locationBean);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * 初始化GPSManager
     *
     * @param context 传入Context
     */
    public LocationHelper(Context context) {
        this.context = context;

        init(context);
    }

    /**
     * 初始化管理器
     */
    private void init(Context context) {
        // The manager is fetched once; later calls keep the first one.
        if (null == locationManager) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * 判断是否开启GPS定位
     *
     * @return true:已开启;false:未开启
     */
    public boolean isGpsEnabled() {
        if (null == locationManager) {
            return false;
        }
        // Reports only whether the GPS provider is switched on, not whether a fix is available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取一次定位信息
     */
    public void getSingleLocation(Context context, LocationCallback locationCallback) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.locationCallback = locationCallback;
        // Delivers one fix to the listener on the calling thread's Looper.
        locationManager.requestSingleUpdate(getBestProvider(), locationListener, Looper.myLooper());
    }

    /**
     * 连续获取定位信息
     */
    public void getContinuousLocation(Context context, LocationCallback locationCallback) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.locationCallback = locationCallback;
        // A minimum time and distance of zero ask for every update the provider produces, until
        // stopLocation is called.
        locationManager.requestLocationUpdates(getBestProvider(), 0, 0, locationListener);
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 获得上次获取的地理位置
     *
     * @return 地理位置对象
     */
    public LocationBean getLastLocation(Context context) {
        // Returns null when there is no cached fix or no address for it; the coordinates come from
        // the geocoded Address, not from the Location itself.
        Address address = getAddress(getLastKnownLocation(context), context);
        if (null == address) return null;
        String province = ConvertUtil.toString(address.getAdminArea(), "");
        String city = province + ConvertUtil.toString(address.getLocality(), "");
        String location_name = city + ConvertUtil.toString(address.getFeatureName(), "");
        return new LocationBean(address.getLongitude(), address.getLatitude(), location_name);
    }

    /**
     * 获取最优定位方式提供标识
     *
     * @return 最优定位方式提供标识
     */
    private String getBestProvider() {
        String bestProvider;

        Criteria criteria = new Criteria();
        // Only a switched-on provider is chosen, so a network fix is used while GPS is off. With
        // every provider off, the best one is named anyway, as before.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);

        // The true argument limits the choice to enabled providers; the fallback can still return
        // null when no provider matches.
        bestProvider = locationManager.getBestProvider(criteria, true);
        if (bestProvider == null) {
            bestProvider = locationManager.getBestProvider(criteria, false);
        }
        LogUtil.d(TAG, "bestProvider:" + bestProvider);
        return bestProvider;

    }

    /**
     * 获取最后一次定位信息
     */
    private Location getLastKnownLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = null;
        String bestProvider = getBestProvider();
        if (null != bestProvider) {
            LogUtil.d(TAG, "开始bestProvider定位");
            // Providers are tried in order: best, then GPS, then network. The first non-null
            // cached fix wins, and otherwise the result is null.
            location = locationManager.getLastKnownLocation(bestProvider);
        }
        if (null == location) {
            LogUtil.d(TAG, "开始GPS定位");
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (null == location) {
            LogUtil.d(TAG, "开始网络定位");
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * 获取位置信息地址
     *
     * @return 地址对象
     */
    private Address getAddress(Location location, Context context) {
        Address address = null;
        if (null != location && null != context) {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = null;
            try {
                // Asks for at most one result. An IOException is only printed and gives null, as
                // do an empty list, a null location or a null context.
                addresses = geocoder.getFromLocation(location.getLatitude(), location
                        .getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != addresses && addresses.size() > 0) {
                address = addresses.get(0);
            }
        }
        return address;
    }
}
