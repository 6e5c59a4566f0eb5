/*
 * Holds a longitude, a latitude and an optional address, with value-based equality over all three
 * fields.
 */
package com.zennevio.jsfountain_extension_location;

import java.util.Objects;

/**
 * 位置信息：经度、纬度、地址（地址可为null）
 */
public class LocationBean {
    private double longitude;
    private double latitude;
    private String address;

    public LocationBean() {
    }

    public LocationBean(double longitude, double latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationBean)) return false;
        LocationBean that = (LocationBean) o;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which matches the
        // boxed Double hashing used in hashCode.
        return Double.compare(longitude, that.longitude) == 0
                && Double.compare(latitude, that.latitude) == 0
                && Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the doubles, so equal beans always hash alike and a null address is
        // allowed.
        return Objects.hash(longitude, latitude, address);
    }
}
