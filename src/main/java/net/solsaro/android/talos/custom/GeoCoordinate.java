/*
 * Latitude and longitude pair in degrees, fixed at construction, as read by GeoUtil's centre
 * calculation.
 */
package net.solsaro.android.talos.custom;

/**
 * 经纬度坐标
 */
public class GeoCoordinate {

    private final double latitude;
    private final double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
