package com.hanweb.android.utils;

/** Stand-in for the Hanweb JSSDK's real-name check callback (see {@link RealNameUtils}). */
public interface RealCallBack {
    void onSuccess(String idCard, String name);

    void onFail(String message);
}
