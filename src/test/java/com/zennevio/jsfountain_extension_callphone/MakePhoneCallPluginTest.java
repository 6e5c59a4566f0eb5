/*
 * Tests makePhoneCall. With CALL_PHONE granted, it starts an ACTION_CALL intent for the number and
 * fails when no app can take the intent. Without the permission, it first requests CALL_PHONE. A
 * denial answers an error, and no call intent is started afterwards.
 */
package com.zennevio.jsfountain_extension_callphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class MakePhoneCallPluginTest {

    @Test
    public void makePhoneCallCallsTheNumber() throws Exception {
        // Granted before launch so the call can be placed without a permission request.
        Ext.grant(Manifest.permission.CALL_PHONE);
        Page page = Page.launch();
        assertEquals(0, page.call("makePhoneCall", "{\"phoneNumber\":\"13800000000\"}").getInt("errCode"));
        Intent call = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data is a tel: URI holding the number unchanged.
        assertEquals("tel:13800000000", call.getDataString());

        // A device without a phone app, such as a tablet without telephony
        shadowOf(page.activity.getApplication()).checkActivities(true);
        assertEquals(1, page.call("makePhoneCall", "{\"phoneNumber\":\"13800000000\"}").getInt("errCode"));
    }

    @Test
    public void makePhoneCallAsksForThePermissionAndFailsWhenDenied() throws Exception {
        Page page = Page.launch();
        // A number of only a space counts as empty.
        assertEquals("入参phoneNumber为空", page.call("makePhoneCall", "{\"phoneNumber\":\" \"}").getString("errMsg"));
        page.post("call", "makePhoneCall", "{\"phoneNumber\":\"110\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The denial arrives through the activity's permission callback, as the system would
        // deliver it.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject answer = page.await("call");
        assertEquals("插件所需权限被拒绝", answer.getString("errMsg"));
        // The one started activity is the permission request itself, whose intent lists
        // CALL_PHONE. The null that follows shows no call intent came after the denial.
        assertEquals(request.requestedPermissions[0], shadowOf(page.activity).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }
}
