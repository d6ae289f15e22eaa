/*
 * Requests a page of push messages for a user, optionally filtered by keyword, and parses a reply
 * with error 0 into Result370PushMsg. getRequestInfo sends the user, the total count and the
 * current page as strings, adding the keyword only when it is not blank. getResult returns null
 * until onResult has stored a successful reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Result370PushMsg;

/**
 * 获取当前登录用户的推送消息.
 */
public class WinProtocol370 extends WinProtocolBase {

	private static final String TAG = WinProtocol370.class.getSimpleName();

	private static final String USER_NAME = "usr";
	private static final String TOTAL_COUNT = "totalcount";
	private static final String KEYWORD = "keyword";
	private static final String PAGE = "curpage";

	private String mUserName;
	private String mKeyword;
	private int mCurPage;
	private int mTotalCount;

	private Result370PushMsg mResult;

	public WinProtocol370(Context context, String username, String keyword,
			int curPage, int totalcount) {
		super(context);
		PROTOCOL_ID = 370;
		mUserName = username;
		mKeyword = keyword;
		mCurPage = curPage;
		mTotalCount = totalcount;
	}

	@Override
	public void onResult(int protocol_type, Response response,
			String errorMessage) {
		// A failed reply keeps the previous result.
		if (response.mError == 0) {
			mResult = new Result370PushMsg(response.mContent);
		}
	}

	public Result370PushMsg getResult() {
		return mResult;
	}

	@Override
	public String getRequestInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(USER_NAME, mUserName);
			// Numbers are sent as decimal strings, so a page of 3 becomes "3".
			obj.put(TOTAL_COUNT, Integer.toString(mTotalCount));
			// When StringUtils.isBlank reports the keyword as blank, the keyword key is left out
			// of the request.
			if (!StringUtils.isBlank(mKeyword)) {
				obj.put(KEYWORD, mKeyword);
			}
			obj.put(PAGE, Integer.toString(mCurPage));
		} catch (JSONException e) {
			// A JSON error is logged under this class's simple name, and the partial object is
			// still returned.
			Log.e(TAG, e.getMessage());
		}

		return obj.toString();
	}

	@Override
	public int getProtocalType() {
		return GET;
	}
}
