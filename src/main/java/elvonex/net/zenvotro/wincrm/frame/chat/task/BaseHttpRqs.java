/*
 * Base AsyncTask for one HTTP request through a BaseModel. Subclasses fill rqsParams and
 * interfaceNum before execute, doInBackground passes them together with the pack helper to
 * mModel.request, and the callback receives the raw response string on the UI thread. Cancelling
 * dismisses the progress dialog and calls handleCancel instead of the post-execute callbacks.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Map;

import net.zenvotro.winbase.network.NetworkUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;

public abstract class BaseHttpRqs extends AsyncTask<Void, Void, String> {
    protected final Context mContext;
    /**
     * Filled in by subclasses before execute and read on the background thread by mModel.request.
     */
    protected Map<String, String> rqsParams;
    /**
     * Interface code passed to mModel.request; each subclass sets it in setInterfaceNum.
     */
    protected int interfaceNum;
    protected BaseModel mModel;
    private final IHttpRqsCallback mCallback;
    private final String mShowMessage;
    private final JSONPackHelper mHelper;
    private Exception mError;

    public BaseHttpRqs(Context context, BaseModel model, IHttpRqsCallback callback, JSONPackHelper helper, String showMessage) {
        super();
        mContext = context;
        mCallback = callback;
        mShowMessage = showMessage;
        mHelper = helper;
        mModel = model;
    }

    /**
     * Subclasses call these from their constructors; the subclasses that need caller input leave
     * this method empty and add an overload that takes the input.
     */
    public abstract void setRqsParams();

    public abstract void setInterfaceNum();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 查询网络
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.chat_no_net, Toast.LENGTH_LONG).show();

        } else {
            // 显示进度条
            if (!CommonUtils.isStrEmpty(mShowMessage)) {
                CommonUtils.showProgress(mContext, mShowMessage, null);
            }
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String result = null;
        try {
            // On an exception, the error is kept and result stays null.
            // onPostExecute then calls handleFail on the UI thread, and then handleSuccess(null).
            result = mModel.request(rqsParams, mHelper, interfaceNum);
        } catch (Exception e) {
            mError = e;
        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // 取消进度条
        if (CommonUtils.isProgressShowing()) {
            CommonUtils.dismissProgress();
        }
        if (mError != null) {
            mCallback.handleFail(mError);
        }
        if (result == null) {
            mCallback.handleSuccess(null);
        } else {
            mCallback.handleSuccess(result);
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (CommonUtils.isProgressShowing()) {
            CommonUtils.dismissProgress();
        }
        mCallback.handleCancel();
    }

}
