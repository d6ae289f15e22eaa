/*
 * Registers a user with the server through a blocking request. isRegisterSuc builds a type 326
 * JSON body from the User, sends it through ParserManager, and waits up to 10 seconds for its
 * ResponseListener to fill a ResponseInfo. Registration succeeds only when the reply parses as a
 * JSON object whose msg is exactly "success". A timeout, an interrupt, an empty or malformed
 * reply, or any other msg gives false.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.Constants;

public class UserRegisterLogic {
	public UserRegisterLogic(Context context) {
		mContext = context;
	}

	public boolean isRegisterSuc(User user) {
		int requestCode = ParserManager.getReqCode();

		ParserManager pm = ParserManager.getInstance(mContext);

        // usertype is always "internal". A null nick or userpic leaves that key out, because
        // JSONObject.put with a null value removes the mapping.
        JSONObject data = new JSONObject();
        try {
            data.put("type", "326");
            data.put("user", user.nick);
            data.put("userpic", user.userpic);
            data.put("usertype", "internal");
        } catch (JSONException e) {

        }

        String param = data.toString();

		/**
		 * 公用变量
		 */
		ResponseInfo responseInfo = new ResponseInfo();

		/**
		 * 与主线程同步工具
		 */
		Object syObject = new Object();
		pm.addListener(requestCode, new ResponseListener(responseInfo,
				syObject));
		// The prompt id passed here is the same 326 as the body's type field.
		pm.getInfo(requestCode, 326,
				Constants.REQUEST_URL, param, true);

		// This is the same wait-and-notify handshake as SyncRequest. A reply that arrives before
		// the wait starts is seen through isFill and the wait is skipped.
		synchronized (syObject) {

			try {
				if (!responseInfo.isFill) {
					syObject.wait(10 * 1000);
				}
			} catch (InterruptedException e) {

				// Unlike SyncRequest, an interrupt returns false at once. The listener is removed
				// here because the removal below is skipped.
				pm.removeListener(requestCode);
				Log.e(UserRegisterLogic.class.getSimpleName(), e.getMessage());
				e.printStackTrace();
				return false;
			}
		}

		pm.removeListener(requestCode);

		if (responseInfo.isFill) {

			JSONObject rootObject = null;
			try {
				if (TextUtils.isEmpty(responseInfo.response.mContent)) {

					return false;
				}

				rootObject = new JSONObject(responseInfo.response.mContent);
			} catch (JSONException e1) {

				e1.printStackTrace();
				return false;
			}

			// A reply without msg, or with any other msg value, falls through to the final false.
			if (rootObject != null) {
				try {
					if (rootObject.has("msg")) {

						String msg = rootObject.getString("msg");
						if (msg.equals("success")) {

							return true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {

			return false;
		}

		return false;
	}

	class ResponseInfo {

		boolean isFill = false;
		Response response;
		String content;
	}

	class ResponseListener implements IParserListener {

		private final ResponseInfo response;
		private final Object mSyObject;

		public ResponseListener(ResponseInfo response, Object syObject) {

			this.response = response;
			mSyObject = syObject;
		}

		@Override
		public void onResult(int type, int reqCode, Response resp, String content) {
			synchronized (mSyObject) {
				response.response = resp;
				response.content = content;
				response.isFill = true;
				mSyObject.notify();
			}
		}
	}

	private final Context mContext;
}
