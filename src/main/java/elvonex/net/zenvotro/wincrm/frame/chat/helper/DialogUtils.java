/*
 * Holds at most one spinner progress dialog in a static field: showProgressDialog creates and
 * shows it, closeProgressDialog cancels and clears it, and isShowingProgressDialog reports whether
 * the field is set.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import elvonex.net.zenvotro.wincrm.R;

public class DialogUtils {
	private static ProgressDialog mDialog;

	public static void showProgressDialog(Context context,
			String loadingtext) {
		mDialog = new ProgressDialog(context);
		// Not cancelable, so it stays up until closeProgressDialog is called.
		mDialog.setCancelable(false);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Null or empty text falls back to the chat_check_from_server string resource.
		if (TextUtils.isEmpty(loadingtext)) {
			mDialog.setMessage(context.getString(R.string.chat_check_from_server));
		} else {
			mDialog.setMessage(loadingtext);
		}

		mDialog.show();
	}

	public static boolean isShowingProgressDialog() {
		return mDialog != null;
	}

	public static void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
	}
}
