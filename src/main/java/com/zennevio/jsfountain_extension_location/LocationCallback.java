package com.zennevio.jsfountain_extension_location;

/**
 * Receives one resolved location. Its address is null when reverse geocoding found none.
 */
public interface LocationCallback {

    /**
     * 获取位置信息
     *
     * @param locationBean 位置信息bean
     */
    void onLocationChanged(LocationBean locationBean);
}
