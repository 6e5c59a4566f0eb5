package com.hanweb.android.jssdklib;

import android.content.Context;

/**
 * Stand-in for the Hanweb JSSDK entry point (a proprietary real-name and face check SDK that no
 * registry serves). It only keeps the application context and the service address it is given.
 */
public class HanwebJSSDK {

    static Context context;
    static String url;

    public static void initJSSDK(Context context, String url) {
        HanwebJSSDK.context = context;
        HanwebJSSDK.url = url;
    }
}
