/*
 * Builds request parameters for a place search, either from the device location or from a city
 * code. Range and page have fixed defaults.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import android.location.Location;

import net.zenvotro.winbase.WinBase;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.location.LocationHelper;
import elvonex.net.zenvotro.wincrm.component.utils.JsonColumn;

public class M385PoiRequest {

    public final static String TYPE_BEAUTYDATE = "beautydate";
    public final static String TYPE_HOSPITAL = "hospital";
    public final static String TYPE_SUPERMARKET = "supermarket";
    public final static String TYPE_EPIDEMICSTATION = "epidemicstation";

    @JsonColumn
    public String longitude = "";

    @JsonColumn
    public String latitude = "";

    @JsonColumn
    public String cityCode = "";

    /**
     * Evaluated for each instance at construction, so the place type reflects Project and WinBase
     * at the moment the request is created.
     */
    @JsonColumn
    public String poiType = getPoiType();

    /**
     * Range "200" and page "1" are sent unless a caller overwrites them.
     */
    @JsonColumn
    public String range = "200";

    @JsonColumn
    public String page = "1";

    /**
     * Fills the coordinates from LocationHelper and leaves cityCode as "". The location returned
     * must be non-null, or getLongitude throws NullPointerException. A longitude of 121.5 becomes
     * the text "121.5".
     */
    public static M385PoiRequest createByLocation() {
        M385PoiRequest request = new M385PoiRequest();
        Location location = LocationHelper.getLocation(WinCRMApp.getApplication());
        request.longitude = String.valueOf(location.getLongitude());
        request.latitude = String.valueOf(location.getLatitude());
        System.out.println(request.longitude);
        System.out.println(request.latitude);
        return request;
    }

    /**
     * Only cityCode is set, so longitude and latitude stay empty strings.
     */
    public static M385PoiRequest createByCity(String code) {
        M385PoiRequest request = new M385PoiRequest();
        request.cityCode = code;
        return request;
    }

    /**
     * Returns TYPE_BEAUTYDATE when either project check holds, and the group string from WinBase
     * otherwise.
     */
    private static String getPoiType() {
        if(Project.isBeautyGenius() || Project.isLoreal()) {
            return TYPE_BEAUTYDATE;
        }
        return WinBase.getGroupString();
    }

}
