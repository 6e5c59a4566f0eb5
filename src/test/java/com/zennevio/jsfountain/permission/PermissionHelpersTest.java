/*
 * Tests the permission helpers against a Robolectric MainActivity whose lifecycle each test drives
 * by hand. One test closes the page right after a permission request and checks that no
 * explanation popup appears later. The other builds a PermissionMultiHelper with one bean, answers
 * the system request with a denial, and checks which single listener callback fires.
 */
package com.zennevio.jsfountain.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.MainActivity;
import com.zennevio.qyt.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class PermissionHelpersTest {

    @Test
    public void explanationIsNotShownOnAPageClosedBeforeIt() {
        Page.installKeyStore();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The request is posted before the activity is paused, stopped and destroyed, so any
        // explanation it schedules falls after the page is gone.
        new Page(controller.get()).post("r", "requestForPermission", "{\"id\":\"" + Manifest.permission.CALL_PHONE + "\"}");
        controller.pause().stop().destroy();
        // Advancing the main looper by a second runs delayed work; a popup shown for the destroyed
        // page would then be the latest popup window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aResultIsNamedFromTheHelpersOwnBeans() {
        Page.installKeyStore();
        // Only create() runs here, so the helper is built before the activity starts and resumes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        List<String> answers = new ArrayList<>();
        PermissionMultiHelper helper = new PermissionMultiHelper(controller.get(),
                Collections.singletonList(new PermissionBean(Manifest.permission.BODY_SENSORS, "身体传感器权限", "用于计步功能")),
                new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        answers.add("granted");
                    }

                    @Override
                    public void onPermissionDeniedOnce() {
                        answers.add("once");
                    }

                    @Override
                    public void onPermissionDeniedEver() {
                        answers.add("ever");
                    }
                }, false);
        MainActivity activity = controller.start().resume().get();
        helper.requestPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED result is fed back under the request's own code; the expected list
        // holds exactly one "ever", so neither granted nor once may fire as well.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("ever"), answers);
    }
}
