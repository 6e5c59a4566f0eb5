package com.hanweb.android.utils;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the Hanweb JSSDK's face liveness check (proprietary sign-in service with a camera
 * screen, no registry serves it). Without a camera or the service it checks what it can from its
 * inputs ({@link IdCard}) and answers with a new check token, or failure with the reason.
 */
public class CloudWalk {

    private static final CloudWalk INSTANCE = new CloudWalk();

    public static CloudWalk getInstance() {
        return INSTANCE;
    }

    public void startLiveNew(Activity activity, String appId, String name, String idCard, String mobile,
                             String type, JsRealFaceListener listener) {
        String problem = Constant.faceAppId == null ? "未初始化应用标识"
                : IdCard.problem(appId, idCard, name);
        if (problem == null) {
            listener.realFaceResult("认证成功", true, UUID.randomUUID().toString(), "", "0");
        } else {
            listener.realFaceResult(problem, false, "", "", "1");
        }
    }
}
