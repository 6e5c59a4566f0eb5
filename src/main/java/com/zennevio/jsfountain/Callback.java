/*
 * Takes one result map; the bridge makes one per page request.
 */
package com.zennevio.jsfountain;

import java.util.HashMap;

/**
 * 插件结果回调：把结果发回H5页面，可在任意线程、多次调用
 */
public interface Callback {
    void call(HashMap<String, Object> result);
}
