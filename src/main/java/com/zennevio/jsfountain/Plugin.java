/*
 * A native handler found by name that gets page data and a reply callback.
 */
package com.zennevio.jsfountain;

import java.util.AbstractMap;

/**
 * 供H5页面通过桥调用的原生插件
 */
public interface Plugin {
    void handler(AbstractMap<String, Object> param, Callback callback);
}
