/*
 * Posts a content id, content text, customer id and a vote array under protocol 436. The request
 * can be sent through the base class or with sendSyncRequest, which hands the Response straight
 * back to the caller. onResult logs the ErrorInfoConstants description for code 0 and the four
 * listed 436xx codes, and ignores any other code.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;

public class WinProtocol436 extends WinProtocolBase {
	public static final String CONTENT = "content";
	public static final String CONTENTID = "contentId";
	private String mContent;
	private String mContentId;
	private String mCustomerId;
	public static final String CUSTOMERID ="customerId";
	private JSONArray mVote;
	public static final String VOTE ="vote";

	/***
	 * @param context
	 * @param contentid 可以为空
	 * @param content 可以为空
	 * @param customerid 可以为空
	 * @param vote
	 */
	public WinProtocol436(Context context,String contentid , String content,String customerid, JSONArray vote) {
		super(context);
		PROTOCOL_ID = 436;
		mContentId = contentid;
		mContent = content;
		mCustomerId = customerid;
		mVote = vote;
	}	

	/**
	 * This constructor sets only the context, so every request field stays null and getRequestInfo
	 * yields "{}".
	 */
	public  WinProtocol436(Context context){
		super(context);
	}
	public String getMContentId(){
		return mContentId;
	}
	@Override 
	public String getRequestInfo() {
		JSONObject obj = new JSONObject(); 
		try {
			// With org.json, a null value removes the key, so fields passed as null are absent
			// from the body rather than sent as null.
			obj.put(CONTENTID, mContentId);
			obj.put(CONTENT, mContent);
			obj.put(CUSTOMERID, mCustomerId);
			obj.put(VOTE, mVote);
		} catch (Exception e) {
		}
		return obj.toString();
	}

	public Response sendSyncRequest() {
		// The protocol id is passed as the literal 436, and the Response from blockPostInfo is
		// returned directly to the caller.
		return mParserManager.blockPostInfo(mReqCode, 436, mNaviHelper.getUploadUrl(),getRequestInfo(),null);
	}

	@Override
	public void onResult(int type, Response response, String errorInfo) {
		// Every listed case logs the same description call at error level, including success code
		// 0. Codes not listed fall through to default and are ignored.
		switch(response.mError) {
		case 0: 
			Log.e(TAG, ErrorInfoConstants.getErrorDesc(response.mError, mContext));
			break;

		case ErrorInfoConstants.ERROR_CODE_43601:
			Log.e(TAG, ErrorInfoConstants.getErrorDesc(response.mError, mContext));
			break;
		case ErrorInfoConstants.ERROR_CODE_43602:
			Log.e(TAG, ErrorInfoConstants.getErrorDesc(response.mError, mContext));
			break;
		case ErrorInfoConstants.ERROR_CODE_43603:
			Log.e(TAG, ErrorInfoConstants.getErrorDesc(response.mError, mContext));
			break;
		case ErrorInfoConstants.ERROR_CODE_43604:
			Log.e(TAG, ErrorInfoConstants.getErrorDesc(response.mError, mContext));
			break;
		default:
			break;
		}
	}

	@Override
	public int getProtocalType() {
		return POST;
	}
}
