/*
 * Fetches share content for a share type and a content type under protocol 392. getRequestInfo
 * sends both as "sharetype" and "contenttype". A successful reply's content is handed to a new
 * G392ShareModel through instance, and getShareModel returns that model.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G392ShareModel;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

public class WinProtocol392 extends WinProtocolBase {
    private String mShareType;
    private String mContentType;
    private G392ShareModel mShareModel;

	public WinProtocol392(Context context, String sharetype, String contenttype) {
		super(context);
		PROTOCOL_ID = 392;
		mShareType = sharetype;
		mContentType = contenttype;
	}

	@Override
	public void onResult(int type, Response response, String errorInfo) {
		if(response.mError == 0){
            // A new model is built for each successful reply. On an error code the previous model,
            // or null, stays in place.
            mShareModel = new G392ShareModel();
            mShareModel.instance(response.mContent);
		}
	}

	@Override
	public String getRequestInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("sharetype", mShareType);
			json.put("contenttype", mContentType);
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
     * Returns null until a reply with mError 0 has been handled.
     */
    public G392ShareModel getShareModel() {
        return mShareModel;
    }
}
