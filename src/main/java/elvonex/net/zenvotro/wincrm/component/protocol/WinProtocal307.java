package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 307 that sends an IMEI, building info and a POI as a JSON GET. Responses are ignored by
 * this class.
 */
public class WinProtocal307 extends WinProtocolBase {

    private static final String IMEI = "imei";
    private static final String BUILDINGINFO = "buildinginfo";
    private static final String POI = "poi";

    private String mImei;
    private String mBuildinginfo;
    private String mPoi;


    public WinProtocal307(Context context, String imei,
                          String buildinginfo, String poi) {
        super(context);
        // Set after super so it overrides whatever id the base constructor leaves.
        PROTOCOL_ID = 307;
        mImei = imei;
        mBuildinginfo = buildinginfo;
        mPoi = poi;
    }

    @Override
    public void onResult(int resultId, Response response, String responseString) {
    }

    @Override
    public String getRequestInfo() {

        // Built anew on each call from the constructor values. A null value drops its key rather
        // than sending JSON null.
        JSONObject obj = new JSONObject();

        try {
            obj.put(IMEI,           mImei);
            obj.put(BUILDINGINFO,   mBuildinginfo);
            obj.put(POI,            mPoi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
