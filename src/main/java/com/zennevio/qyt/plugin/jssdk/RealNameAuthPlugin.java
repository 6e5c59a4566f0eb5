/*
 * Checks a name and ID card number through the Hanweb JSSDK real-name service and reports the
 * result to the callback. After rejecting a blank name or cardId, it initialises the SDK with the
 * same address and identifiers as RealFaceAuthPlugin, then calls setRealNameCard, whose
 * RealCallBack answers with success or failure.
 */
package com.zennevio.qyt.plugin.jssdk;

import android.app.Activity;

import com.hanweb.android.jssdklib.HanwebJSSDK;
import com.hanweb.android.utils.Constant;
import com.hanweb.android.utils.RealCallBack;
import com.hanweb.android.utils.RealNameUtils;
import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

public class RealNameAuthPlugin extends BasePlugin {

    public RealNameAuthPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);
        String name = ConvertUtil.toString(params.get("name"));
        String cardId = ConvertUtil.toString(params.get("cardId"));

        // As in RealFaceAuthPlugin, a blank name is reported before a blank cardId.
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
        // setRealNameCard takes cardId before name, the reverse of the order the parameters are
        // read above.
        RealNameUtils.getInstance().setRealNameCard(cardId, name, new RealCallBack() {
            @Override
            public void onSuccess(String idCard, String checkedName) {
                // The idCard and checkedName returned by the SDK are dropped; the page gets only
                // the bare success result.
                callback.call(generateSuccessResult());
            }

            @Override
            public void onFail(String message) {
                // The SDK's failure message is appended to the fixed fail text.
                callback.call(generateFailResult("实名认证失败:" + message));
            }
        });
    }

    @Override
    public String getPluginName() {
        return "realNameAuth";
    }
}
