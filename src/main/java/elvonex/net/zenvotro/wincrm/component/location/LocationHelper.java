package elvonex.net.zenvotro.wincrm.component.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.baidu.location.BDLocation;

/**
 * 地址帮助类
 */
public class LocationHelper {

    /** sp file name */
    public static final String LOCATION_SHARED = "bd_location";
    /** sp longitude key */
    public static final String LOCATION_LON = "bd_lon";
    /** sp latitude key */
    public static final String LOCATION_LAT = "bd_lat";
    /** sp location type */
    public static final String LOCATION_TYPE = "bd_type";

    /**
     * save location
     * @param context context
     * @param loc baidu location
     */
    public static void saveLocation (Context context, BDLocation loc) {
        // Coordinates are stored as strings because SharedPreferences has no double type;
        // getLocation parses them back with Double.valueOf.
        SharedPreferences shared = context.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
        shared.edit().putString(LOCATION_LON, String.valueOf(loc.getLongitude())).commit();
        shared.edit().putString(LOCATION_LAT, String.valueOf(loc.getLatitude())).commit();
        shared.edit().putInt(LOCATION_TYPE, loc.getLocType()).commit();
    }

    /**
     * 获得保存的定位信息
     * @param context context
     * @return location location which is saved last time
     */
    public static Location getLocation (Context context) {
        SharedPreferences shared = context.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
        // If nothing was saved yet, the type defaults to 161, which maps to the "network" provider
        // below.
        int type = shared.getInt(LOCATION_TYPE, 161);
        String p = "";
        //network
        if (type == 161) {
            p = "network";
        } else {
            //GPS
            p = "gps";
        }
        Location loc = new Location(p);
        // With no saved values both longitude and latitude fall back to 0.0.
        loc.setLongitude(Double.valueOf(shared.getString(LOCATION_LON, "0.0")));
        loc.setLatitude(Double.valueOf(shared.getString(LOCATION_LAT, "0.0")));
        return loc;
    }
}
