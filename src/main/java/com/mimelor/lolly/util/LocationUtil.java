/*
 * Computes great-circle distances and reads the last network-based location to store it on the
 * user service.
 */
package com.mimelor.lolly.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.mimelor.lolly.user.service.UserService;

public class LocationUtil {

    /**
     * Equatorial radius, in kilometres.
     */
    private static double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return Math.PI * d / 180.0;
    }

    /**
     * 根据两个位置的经纬度，来计算两地的距离（单位为米）
     */
    public static double getDistanceByGisXY(double lat1Deg, double lng1Deg, double lat2Deg, double lng2Deg) {
        double lat1 = rad(lat1Deg);
        double lat2 = rad(lat2Deg);
        double a = lat1 - lat2;
        double b = rad(lng1Deg) - rad(lng2Deg);
        // Haversine formula for the central angle in radians; multiplying by the radius gives
        // kilometres.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places of a kilometre, then converts to metres, so results come
        // in 0.1 m steps. One degree of latitude apart gives 111.3195 km, which is 111319.5 m.
        s = Math.round(s * 10000) / 10000.0;
        return s * 1000;
    }


     public static Location getLocation(Context context) {
     	// Only coarse location permission is checked; without it, null is returned and no
     	// permission request is made.
     	if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    		return null;
		}
       	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	// May be null when the network provider has no cached fix; no new fix is requested.
    	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // 通过WLAN或移动网络确定所在的位置
    	return location;
     }
     
     public static void initUserLocation(Context context) {
    	 LogUtils.d("fission_user", "------initUserLocation---------");
    	 
    	 Location location = getLocation(context);
         // Without a location, the user's stored coordinates and country stay unchanged.
         if (location != null) {
        	 // Latitude goes to coordinate X and longitude to Y.
        	 UserService.getUserService().setCoordinateX(location.getLatitude());
        	 UserService.getUserService().setCoordinateY(location.getLongitude());

        	 UserService.getUserService().getCountryByLocation(location);
         }
	}
}
