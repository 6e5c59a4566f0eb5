/*
 * Checks that getLocation answers a position's coordinates together with an address from the
 * geocoder. The first answer comes from the cached GPS location and the second from a new network
 * location. The DeviceGeocoder shadow, installed through @Config, returns its static address for
 * any coordinates, so the test sets that field before the page asks. Location permissions are
 * granted and the last known location is set before the page is launched.
 */
package com.zennevio.jsfountain_extension_location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
@Config(shadows = GetLocationPluginTest.DeviceGeocoder.class)
public class GetLocationPluginTest {

    /** The device's geocoding service: every place is at this address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every lookup. It must be set before getLocation runs, because getFromLocation
         * wraps whatever this holds.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults, so each lookup gets the same single address.
            return Collections.singletonList(address);
        }
    }

    /**
     * Builds a GPS location. The parameters come longitude first, the reverse of the setters'
     * usual reading order.
     */
    private static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void getLocationAnswersTheFixAndItsAddressThenAFreshFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Address address = DeviceGeocoder.address = new Address(Locale.CHINA);
        address.setAdminArea("江苏省");
        address.setLocality("南京市");
        address.setFeatureName("新街口");
        address.setLongitude(118.78);
        address.setLatitude(32.04);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(118.7801, 32.0401));
        Ext.grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Page page = Page.launch();

        JSONObject answer = page.call("getLocation", "{}");
        // The cached 118.7801, 32.0401 is expected exactly as 118.78 and 32.04, while the network
        // location below, 118.8 and 32.06, comes back as set.
        assertEquals(118.78, answer.getDouble("longitude"), 0);
        assertEquals(32.04, answer.getDouble("latitude"), 0);
        // The expected address is the admin area, locality and feature name joined with no
        // separator.
        assertEquals("江苏省南京市新街口", answer.getString("address"));

        // The cached fix was sent already: a fresh one is asked for, from the network while GPS is off
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page.post("again", "getLocation", "{}");
        Location network = fix(118.8, 32.06);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        // simulateLocation delivers the network location to registered listeners. The posted call
        // is awaited only after this.
        locations.simulateLocation(network);
        answer = page.await("again");
        assertEquals(118.8, answer.getDouble("longitude"), 0);
        assertEquals(32.06, answer.getDouble("latitude"), 0);
        assertEquals("江苏省南京市新街口", answer.getString("address"));
    }
}
