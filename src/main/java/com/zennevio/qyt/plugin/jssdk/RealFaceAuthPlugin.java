/*
 * Runs a face liveness check through the Hanweb JSSDK for the person named in the call parameters
 * and reports the outcome to the callback. It rejects a blank name or cardId, initialises the SDK
 * and its app identifiers from JsSdkConstant, then starts the CloudWalk live check. The listener
 * answers with a success map carrying the token, or with a fail result that includes the SDK's
 * message.
 */
package com.zennevio.qyt.plugin.jssdk;

import android.app.Activity;

import com.hanweb.android.jssdklib.HanwebJSSDK;
import com.hanweb.android.utils.CloudWalk;
import com.hanweb.android.utils.Constant;
import com.hanweb.android.utils.JsRealFaceListener;
import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.HashMap;

public class RealFaceAuthPlugin extends BasePlugin {

    public RealFaceAuthPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        // Each parameter goes through ConvertUtil.toString before the blank checks below.
        String name = ConvertUtil.toString(params.get("name"));
        String cardId = ConvertUtil.toString(params.get("cardId"));
        // mobile is not checked for blank and is passed to the SDK as converted.
        String mobile = ConvertUtil.toString(params.get("mobile"));

        // A blank name is reported first, so a call missing both fields gets only the name error.
        if (StringUtil.isBlank(name)) {
            callback.call(generateFailResult("入参name为空"));
            return;
        }
        if (StringUtil.isBlank(cardId)) {
            callback.call(generateFailResult("入参cardId为空"));
            return;
        }
        //初始化JSSDK
        HanwebJSSDK.initJSSDK(activity.getApplicationContext(), JsSdkConstant.URL);
        //设置实名认证与实人认证的应用标识
        Constant.init(JsSdkConstant.NAME_APPID, JsSdkConstant.FACE_APPID);
        //活体检测
        CloudWalk.getInstance().startLiveNew(activity, JsSdkConstant.APPID, name, cardId, mobile, "1", new JsRealFaceListener() {
            @Override
            public void realFaceResult(String message, boolean isCheck, String token, String ywlsh, String ywsqh) {
                // On failure the SDK's message is appended to the fail text. Apart from token,
                // the callback values are not passed on.
                if (isCheck) {
                    HashMap<String, Object> resultMap = generateSuccessResult();
                    resultMap.put("token", token);
                    callback.call(resultMap);
                } else {
                    callback.call(generateFailResult("实人认证失败:" + message));
                }
            }
        });
    }

    @Override
    public String getPluginName() {
        return "realFaceAuth";
    }
}
