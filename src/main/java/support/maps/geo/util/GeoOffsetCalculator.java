package support.maps.geo.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * The point a given distance away from another along a heading, on a sphere of the earth's
 * radius (used to span a square area around a point).
 */
public final class GeoOffsetCalculator {

    private static final double EARTH_RADIUS = 6371009.0;

    private GeoOffsetCalculator() {
    }

    /**
     * @param distance metres
     * @param heading  degrees clockwise from north
     */
    public static LatLng offset(LatLng from, double distance, double heading) {
        double d = distance / EARTH_RADIUS;
        double h = Math.toRadians(heading);
        double lat = Math.toRadians(from.latitude);
        double lng = Math.toRadians(from.longitude);
        double cosD = Math.cos(d), sinD = Math.sin(d);
        double sinLat = Math.sin(lat), cosLat = Math.cos(lat);
        double sinLat2 = cosD * sinLat + sinD * cosLat * Math.cos(h);
        double dLng = Math.atan2(sinD * cosLat * Math.sin(h), cosD - sinLat * sinLat2);
        return new LatLng(Math.toDegrees(Math.asin(sinLat2)), Math.toDegrees(lng + dLng));
    }
}
