/*
 * Plugin named initNfc that runs the shared NfcManager's init against the host activity and turns
 * the result code into a single callback. The callback reports success when NFC is present and
 * enabled, and failure with a reason otherwise. A successful call here is what later lets the
 * start and stop discovery plugins act.
 */
package com.zennevio.jsfountain_extension_nfc;

import android.app.Activity;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;

import java.util.AbstractMap;

public class InitNfcPlugin extends BasePlugin {

    public InitNfcPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> param, Callback callback) {
        super.handler(param, callback);

        int code = NfcManager.getInstance().init(activity);
        switch (code) {
            case NfcManager.NFC_STATUS_NOT_SUPPORTED:
                // 当前设备不支持NFC功能
                callback.call(generateFailResult("设备不支持NFC"));
                break;
            case NfcManager.NFC_STATUS_UNOPENED:
                // 当前未打开NFC功能
                callback.call(generateFailResult("NFC未打开"));
                break;
            case NfcManager.NFC_STATUS_INITIALIZED:
                // NFC初始化成功
                callback.call(generateSuccessResult());
                break;
            // Reached only if init returns a code other than the three constants. The raw number
            // is appended to the failure message so it can be traced.
            default:
                // 未知结果码
                callback.call(generateFailResult("未知结果码" + code));
                break;
        }
    }

    @Override
    public String getPluginName() {
        return "initNfc";
    }
}
