package com.zennevio.qyt.common;

/**
 * SP的key
 */
public class SpKey {

    /** 用户ID */
    public static String USER_ID = "QYT_USER_ID";

    /** 用户名 */
    public static String USER_NAME = "QYT_USER_NAME";

    /** 登录名 */
    public static String LOGIN_NAME = "QYT_LOGIN_NAME";

    /** 用户类型 */
    public static String USER_TYPE = "QYT_USER_TYPE";

    /** 访问凭证 */
    public static String ACCESS_TOKEN = "QYT_ACCESS_TOKEN";

    /** 刷新访问凭证的凭证 */
    public static String REFRESH_TOKEN = "QYT_REFRESH_TOKEN";

    /** 用户信息（用于普华） */
    public static String DATA_FOR_PH = "QYT_DATA_FOR_PH";

}
