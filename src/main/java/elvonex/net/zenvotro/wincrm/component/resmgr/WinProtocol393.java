package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 393 asks for the resource node of a tree code. The reply content is the node itself
 * (fc, fv, treecode, ptreecode, cache, title, action, param, its data keys) with its children in
 * "items", one level deep.
 */
public class WinProtocol393 extends WinProtocolBase {

    private static final String TREECODE = "treecode";

    private String mTreeCode;

    /**
     * Null until a reply with error code 0 arrives.
     */
    private ResourceObject mResObj;

    public WinProtocol393(Context context, String treecode) {
        super(context);
        PROTOCOL_ID = 393;
        mTreeCode = treecode;
    }

    @Override
    public void onResult(int type, Response response, String message) {
        if (response.mError == 0 && response.mContent != null) {
            try {
                mResObj = new ResourceObject(mContext, new JSONObject(response.mContent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(TREECODE, mTreeCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    /**
     * Blocks until the reply arrives and returns it unparsed; not for the UI thread.
     */
    public Response sendSyncRequest() {
        return mParserManager.blockGetInfo(mReqCode, PROTOCOL_ID, mNaviHelper.getQueryUrl(), getRequestInfo());
    }

    public ResourceObject getResouceObject() {
        return mResObj;
    }
}
