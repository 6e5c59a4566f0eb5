/*
 * Places a phone call to a number given by a plugin call. handler reads phoneNumber, rejects a
 * blank value, and then asks for the CALL_PHONE permission. The listener built in the constructor
 * answers the caller once the permission outcome is known. The number is kept in a field because
 * the grant arrives later and reads it there.
 */
package com.zennevio.jsfountain_extension_callphone;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.permission.PermissionHelper;
import com.zennevio.jsfountain.permission.PermissionListener;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class MakePhoneCallPlugin extends BasePlugin {
    private PermissionHelper permissionHelperCallPhone;
    private String phoneNumber;

    public MakePhoneCallPlugin(Activity activity) {
        super(activity);
        // The cast requires the activity to be a ComponentActivity.
        permissionHelperCallPhone = new PermissionHelper((ComponentActivity) activity, Manifest.permission.CALL_PHONE, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // 授予权限
                Intent intent = new Intent();
                // ACTION_CALL starts the call directly, without a dialer confirmation, and that is
                // why CALL_PHONE is requested.
                intent.setAction(Intent.ACTION_CALL);
                // The number is placed after the tel: scheme as given, so phoneNumber 12345 gives
                // tel:12345.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No phone app on this device, such as a tablet without telephony.
                    MakePhoneCallPlugin.this.callback.call(generateFailResult(e));
                    return;
                }
                // Success means only that the call activity was started, not that the call
                // connected.
                MakePhoneCallPlugin.this.callback.call(generateSuccessResult());
            }

            @Override
            public void onPermissionDeniedOnce() {
                MakePhoneCallPlugin.this.callback.call(generateFailResult("插件所需权限被拒绝"));
            }

            @Override
            public void onPermissionDeniedEver() {
                // A one-time denial and a permanent denial give the same failure message, so the
                // caller cannot tell them apart.
                MakePhoneCallPlugin.this.callback.call(generateFailResult("插件所需权限被拒绝"));
            }
        });
    }

    @Override
    public void handler(AbstractMap<String, Object> jsonParam, Callback callback) {
        super.handler(jsonParam, callback);

        // The field is set before the blank check, so a rejected call still replaces any number
        // stored by an earlier call.
        phoneNumber = ConvertUtil.toString(jsonParam.get("phoneNumber"));
        if (StringUtil.isBlank(phoneNumber)) {
            callback.call(generateFailResult("入参phoneNumber为空"));
            return;
        }
        permissionHelperCallPhone.requestPermission(activity);
    }

    @Override
    public String getPluginName() {
        return "makePhoneCall";
    }
}
