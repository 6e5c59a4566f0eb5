package com.zennevio.qyt.common;

import com.zennevio.jsfountain.http.HttpCallback;
import com.zennevio.jsfountain.http.HttpHelper;
import com.zennevio.qyt.BuildConfig;

import java.util.Map;

public class Api {

    /** 连接超时时间 */
    private static final long CONNECT_TIMEOUT = 10;
    /** 读取超时时间 */
    private static final long READ_TIMEOUT = 10;
    /** 写入超时时间 */
    private static final long WRITE_TIMEOUT = 10;

    /** 接口服务地址 */
    public static String API_SERVER = BuildConfig.API_SERVER;
    /** h5服务地址 */
    public static String H5_ENTRY = "https://scjg.jszwfw.gov.cn:9085/";

    /** 应用授权地址 */
    public static final String authorize = "auth/app/authorize";
    /** 自然人用户信息查询地址 */
    public static final String userinfo = "auth/app/userinfo";
    /** 法人信息查询地址 */
    public static final String cominfo = "auth/app/cominfo";
    /** ph用户Token地址 */
    public static final String phToken = "openapi/user/token";
    /** ph用户签名Token地址 */
    public static final String phSignToken = "openapi/user/token/sign/";

    /**
     * Get请求
     * @param url 地址
     * @param params 参数
     * @param responseType 响应类型
     * @param callback 请求回调
     * @param headers 请求头
     */
    public static <T> void get(
            String url, Map<String, String> params, Class responseType, HttpCallback<T> callback, Map<String, String> headers) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.get(url, params, responseType, callback, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT, headers);
    }

    /**
     * Get请求
     * @param url 地址
     * @param params 参数
     * @param callback 请求回调
     * @param headers 请求头
     */
    public static void get(String url, Map<String, String> params, HttpCallback<String> callback, Map<String, String> headers) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.get(url, params, callback, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT, headers);
    }

}
