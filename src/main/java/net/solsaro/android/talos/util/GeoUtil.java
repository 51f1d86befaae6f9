/*
 * Computes the geographic centre of a list of coordinates by turning each into a unit vector on
 * the sphere, averaging the vectors and converting the mean back to latitude and longitude in
 * degrees.
 */
package net.solsaro.android.talos.util;

import net.solsaro.android.talos.custom.GeoCoordinate;

import java.util.List;

/**
 * 地理坐标工具类
 */
public class GeoUtil {

    /**
     * 计算多个坐标的地理中心点(单位向量求平均后用atan2换算回经纬度)
     */
    public static GeoCoordinate GetCenterFromListOfCoordinates(List<GeoCoordinate> geoCoordinates) {
        // Null or empty input gives null; a single coordinate is returned as the same object.
        if (geoCoordinates == null || geoCoordinates.size() == 0)
            return null;
        if (geoCoordinates.size() == 1)
            return geoCoordinates.get(0);

        double x = 0;
        double y = 0;
        double z = 0;
        for (GeoCoordinate geoCoordinate : geoCoordinates) {
            double latitude = Math.toRadians(geoCoordinate.getLatitude());
            double longitude = Math.toRadians(geoCoordinate.getLongitude());
            x += Math.cos(latitude) * Math.cos(longitude);
            y += Math.cos(latitude) * Math.sin(longitude);
            z += Math.sin(latitude);
        }
        int total = geoCoordinates.size();
        x = x / total;
        y = y / total;
        z = z / total;

        // e.g. two equator points at 0 and 90 degrees longitude average to x=y=0.5, z=0, giving
        // longitude 45 and latitude 0; two opposite points average to zero and both angles come
        // out 0.
        double centralLongitude = Math.atan2(y, x);
        double centralSquareRoot = Math.sqrt(x * x + y * y);
        double centralLatitude = Math.atan2(z, centralSquareRoot);

        return new GeoCoordinate(Math.toDegrees(centralLatitude), Math.toDegrees(centralLongitude));
    }
}
