/*
 * Holds a request code and its expiry read from a JSON reply; each getter returns null when that
 * key was absent.
 */
package com.zennevio.qyt.plugin;

/**
 * 授权码接口（Api.authorize）的响应，由Gson按字段名填充
 */
public class AuthorizeResponse {

    /** 授权码 */
    private String requestCode;
    /** 有效期 */
    private Long expiresIn;

    public String getRequestCode() {
        return requestCode;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }
}
