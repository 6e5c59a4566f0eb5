/*
 * Holds the SDK base URL and the application identifiers that both authentication plugins pass to
 * the Hanweb JSSDK before each call.
 */
package com.zennevio.qyt.plugin.jssdk;

public class JsSdkConstant {
    //url
    public final static String URL = "https://www.jszwfw.gov.cn/jmopen/";

    //人脸认证
    public final static String APPID = "YOUR_APPID";
    public final static String FACE_APPID = "YOUR_FACE_APPID";
    public final static String NAME_APPID = "YOUR_NAME_APPID";
}
