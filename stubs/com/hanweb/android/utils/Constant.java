package com.hanweb.android.utils;

/**
 * Stand-in for the Hanweb JSSDK's app identifiers (proprietary SDK, no registry serves it): keeps
 * the real-name and face check app ids that {@link RealNameUtils} and {@link CloudWalk} need.
 */
public class Constant {

    static String nameAppId;
    static String faceAppId;

    public static void init(String nameAppId, String faceAppId) {
        Constant.nameAppId = nameAppId;
        Constant.faceAppId = faceAppId;
    }
}
