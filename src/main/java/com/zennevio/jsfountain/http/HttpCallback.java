package com.zennevio.jsfountain.http;

/**
 * 回调接口
 */
public interface HttpCallback<T> {
    /**
     * @param code  根据res中的code判断
     * @param res   响应数据，转换成传入的类型
     */
    void onSuccess(int code, T res);

    /**
     * 其他原因失败，如没网络
     * @param errMsg    网络错误信息
     */
    void onFailed(String errMsg);
}
