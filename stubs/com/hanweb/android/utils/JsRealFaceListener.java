package com.hanweb.android.utils;

/** Stand-in for the Hanweb JSSDK's face check callback (see {@link CloudWalk}). */
public interface JsRealFaceListener {
    void realFaceResult(String message, boolean isCheck, String token, String picData, String code);
}
