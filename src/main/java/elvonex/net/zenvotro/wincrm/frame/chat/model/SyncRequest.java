/*
 * Runs ParserManager requests as blocking calls. Each call registers a ResponseListener under a
 * fresh request code, sends the request, and waits on a private lock object for up to 30 seconds
 * until the listener's callback fills a ResponseInfo and wakes it. The listener is then removed,
 * and the reply text is returned. A timeout returns null, and an empty reply shows a toast and
 * also returns null. The calling thread stays blocked for the whole wait.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.utils.ThreadUtil;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.Constants;

public class SyncRequest {
	/**
	 * This holds the stream that requestPic opens, and each call to requestPic reassigns it.
	 */
	private FileInputStream input;
	private final Context mContext;

	public SyncRequest(Context context) {
		mContext = context;
	}

	public String request(int promptid, String data) {

		int requestCode = ParserManager.getReqCode();

		/**
		 * 公用变量
		 */
		ResponseInfo responseInfo = new ResponseInfo();

		ParserManager pm = ParserManager.getInstance(mContext);

		/**
		 * 与主线程同步工具
		 */
		Object syObject = new Object();
		// Registering before sending means a reply that comes back at once already has a listener
		// to fill ResponseInfo.
		pm.addListener(requestCode, new ResponseListener(responseInfo,
				syObject));
		pm.getInfoDir(requestCode, promptid,
				Constants.REQUEST_URL, data);

		// The wait can end on timeout or a wakeup with no reply, and only isFill shows that a
		// reply arrived. A reply that lands before the wait starts is seen through isFill and the
		// wait is skipped.
		synchronized (syObject) {

			try {
				if (!responseInfo.isFill) {
					syObject.wait(30000);
				}
			} catch (InterruptedException e) {

				// An interrupt ends the wait early. The code falls through, and the isFill check
				// below decides the result.
				Log.e(UserRegisterLogic.class.getSimpleName(), e.getMessage());
				e.printStackTrace();
			}
		}

		pm.removeListener(requestCode);

		// A timeout and an empty reply both end in null, so callers cannot tell them apart; only
		// the empty reply also shows the toast.
		if (responseInfo.isFill) {
			if (!TextUtils.isEmpty(responseInfo.response.mContent)) {
				return responseInfo.response.mContent;
			} else {
				showNoDataToast();
			}
		}

		return null;
	}

	public String requestPic(int promptid, String imageUrl, String data) {

		int requestCode = ParserManager.getReqCode();

		/**
		 * 公用变量
		 */
		ResponseInfo responseInfo = new ResponseInfo();

		ParserManager pm = ParserManager.getInstance(mContext);

		/**
		 * 与主线程同步工具
		 */
		Object syObject = new Object();
		pm.addListener(requestCode, new ResponseListener(responseInfo,
				syObject));
		// If the file cannot be opened or read, the error is printed and bs stays null, but the
		// post below is still sent.
		byte[] bs = null;
		try {
			input = new FileInputStream(imageUrl);
			bs = new byte[input.available()];
			input.read(bs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		pm.postInfo(requestCode, promptid, Constants.REQUEST_URL,
				data, bs, true);

		synchronized (syObject) {

			try {
				if (!responseInfo.isFill) {
					syObject.wait(30000);
				}
			} catch (InterruptedException e) {

				Log.e(UserRegisterLogic.class.getSimpleName(), e.getMessage());
				e.printStackTrace();
			}
		}

		pm.removeListener(requestCode);

		if (responseInfo.isFill) {
			if (!TextUtils.isEmpty(responseInfo.response.mContent)) {
				return responseInfo.response.mContent;
			} else {
				showNoDataToast();
			}
		}

		return null;
	}

	class ResponseInfo {

		/**
		 * isFill is set under the lock object together with the reply. content is stored, but
		 * request and requestPic read response.mContent instead.
		 */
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
			// Fields are set and notify is called under the same lock as the wait, so a reply
			// either wakes a waiting caller or is seen through isFill before the caller waits.
			synchronized (mSyObject) {
				response.response = resp;
				response.content = content;
				response.isFill = true;
				mSyObject.notify();
			}
		}
	}

	/** The calling thread is a worker that may have no Looper, so the toast goes to the UI thread. */
	private void showNoDataToast() {
		ThreadUtil.getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, R.string.chat_no_data_from_server,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
