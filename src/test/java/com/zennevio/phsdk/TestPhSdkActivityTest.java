/*
 * Checks that the signing activity asks for camera and storage at start, loads its web page only
 * once both are granted, and shows a toast instead when one is denied. Its left button and back
 * key go back in the web history while there is some, and otherwise finish the activity.
 */
package com.zennevio.phsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.zennevio.qyt.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cntrust.com.github.lzyzsd.jsbridge.BridgeWebView;

@RunWith(AppTestRunner.class)
public class TestPhSdkActivityTest {

    /**
     * The two permissions the activity requests, in the order the first test grants them; GRANTED
     * holds one result for each.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void loadsTheSigningPageOnceCameraAndStorageAreGrantedAndGoesBack() throws Exception {
        TestPhSdkActivity activity = Robolectric.buildActivity(TestPhSdkActivity.class).setup().get();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        BridgeWebView webView = activity.findViewById(R.id.webView);
        // Nothing is loaded while permission is still pending.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Granting on the application first makes later permission checks agree with the result
        // delivered next, which uses request code 101.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(101, PERMISSIONS, GRANTED);
        // The loaded URL carries its settings as JSON in the params query parameter.
        String params = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("params");
        assertEquals("授权码", new JSONObject(params).getString("appAuth"));

        // With history, the left button calls goBack once and keeps the activity open; without
        // history, the same click finishes it.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.btn_left).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedPermissionLeavesThePageUnloaded() {
        // Camera is granted before start, so storage heads the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestPhSdkActivity activity = Robolectric.buildActivity(TestPhSdkActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a toast whose text ends with the request code, and no page is loaded.
        assertEquals("请打开相关权限101", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((BridgeWebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // A key other than back leaves the activity open; back finishes it even with a null event.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }
}
