/*
 * Fetches an app key and app secret. Request 129 is a GET whose body holds only the current time
 * in milliseconds, as a string. On a zero error code, onResult parses the reply content and copies
 * any appkey and appsecret fields it finds. Callers read them through the getters after the reply
 * is handled. Until then, or when a key is absent, the field keeps its earlier value, which starts
 * as null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol129 extends WinProtocolBase {
    public static final String APPKEY = "appkey";
    public static final String APPSECRET = "appsecret";
    public static final String TIME = "time";
    private String mappkey;
    private String mappsecret;
    /**
     * 协议构造方法
     *
     * @param context
     */
    public WinProtocol129(Context context) {
        super(context);
        PROTOCOL_ID = 129;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int arg0, Response arg1, String arg2) {
        if (arg1.mError == 0) {
            try {
                // Content that does not parse raises JSONException, which is caught and leaves
                // both fields unchanged.
                JSONObject jsonObject = new JSONObject(arg1.mContent);
                if (jsonObject.has(APPKEY)) {
                    mappkey = jsonObject.getString(APPKEY);
                }
                if (jsonObject.has(APPSECRET)) {
                    mappsecret = jsonObject.getString(APPSECRET);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public String getRequestInfo() {
        JSONObject mData = new JSONObject();
        try {
            // The time is read at each call, so repeated calls send different values.
            mData.put(TIME, String.valueOf(System.currentTimeMillis()));
        } catch (Exception ex) {
        }
        return mData.toString();
    }

    public String getMappkey() {
        return mappkey;
    }

    public void setMappkey(String mappkey) {
        this.mappkey = mappkey;
    }

    public String getMappsecret() {
        return mappsecret;
    }

    public void setMappsecret(String mappsecret) {
        this.mappsecret = mappsecret;
    }


}
