/*
 * Fetches form templates from the server, uploads filled-in results, and caches both in shared
 * preferences keyed by template code. One shared instance registers a single listener with
 * ParserManager. Each request records its parameters and callback in a SparseArray under its
 * request type. onResult routes the response back by type to a handler that stores the data and
 * reports to the callback. Starting a second request of a type replaces the first one's callback,
 * and cached data is read back synchronously through getTemplate(String) and getResult.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFormManager {

    public static final int ERROR_OK = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_WRONG_CONTENT = 2; // 返回内容错误
    public static final int ERROR_AWARDED = 3;

    private static final String STORE_DIRECT_DOCUMENT_FORM_RESULT = "document_form_result";
    private static final String STORE_DIRECT_DOCUMENT_FORM_TEMPLATE = "document_form_template";

    private static final int GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE = 394;
    private static final int POST_TYPE_UPLOAD_DOCUMENT_FORM = 430;

    public static final int ACVT_MODE_SIMPLE = 0;
    public static final int ACVT_MODE_COMPLEX = 1;

    public static final String SACVT_NAME = "acvtname";
    public static final String SACVT_MODE = "acvtmode";
    public static final String SACVT_NUM = "num";
    public static final String SACVT_CODE = "acvtcode";
    public static final String SACVT_PARAM = "params";
    public static final String SACVT_DATA = "data";

    /**
     * Pending requests keyed by request type, 394 for template fetches and 430 for uploads;
     * entries are replaced by the next request of the same type but never removed after a
     * response.
     */
    private SparseArray<DocumentFormReqInfo> mDocumentFormListener;

    private static DocumentFormManager sDocumentManager;

    /**
     * Returns the one shared instance; the context and group passed on later calls are ignored,
     * and the constructor does not use grp.
     */
    public static synchronized DocumentFormManager getInstance(Context ctx,
            String grp) {

        if (sDocumentManager == null) {
            sDocumentManager = new DocumentFormManager(ctx, grp);
        }
        return sDocumentManager;
    }
    private Context mContext;
    private ParserManager mParserManager;
    private NaviHelper mNaviHelper;
    private int mReqCode;
    private IParserListener mListener;

    /**
     * Registers the listener under a request code from ParserManager; every request this manager
     * sends uses that code, so all their responses reach onResult.
     */
    private DocumentFormManager(Context ctx, String grp) {

        mContext = ctx;
        mParserManager = ParserManager.getInstance(ctx);
        mReqCode = ParserManager.getReqCode();
        mListener = new PersonalInfoParserListener();
        mParserManager.addListener(mReqCode, mListener);
        mDocumentFormListener = new SparseArray<DocumentFormReqInfo>();
        mNaviHelper = NaviHelper.getInstance(ctx);
    }

    private class PersonalInfoParserListener implements IParserListener {

        @Override
        public void onResult(int type, int reqCode, Response response,
                String message) {
            DocumentFormManager.this.onResult(type, reqCode, response, message);
        }
    }


    /**
     * When a callback is registered for the response type, a non-null message counts as failure
     * and is passed on with ERROR_UNKNOWN; otherwise the response goes to the matching handler.
     * For a type with no registered request, every stored callback gets the response's error code
     * and message. Any exception, including one thrown by a callback, is only logged.
     */
    private void onResult(int type, int reqCode,
            Response response, String message) {

        try {
            DocumentFormReqInfo reqInfo = mDocumentFormListener.get(type);
            if (reqInfo != null) {
                if (message != null) {
                    reqInfo.mListener.onProgress(ERROR_UNKNOWN, message);
                } else {
                    onResposne(type, response);
                }
            } else {
                int n = mDocumentFormListener.size();
                for (int i = 0; i < n; i++) {
                    DocumentFormReqInfo reqInfo1 = mDocumentFormListener.valueAt(i);
                    if (reqInfo1 != null) {
                        reqInfo1.mListener.onProgress(response.mError, message);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches by request type; responses of other types are ignored.
     */
    private void onResposne(int type, Response response) {

        switch (type) {

            case GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE:
                onGetDocumentFormTemplate(response);
                break;

            case POST_TYPE_UPLOAD_DOCUMENT_FORM:
                onPostDocumentForm(response);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the template code as the acvtcode field of a JSON body, for example {"acvtcode":"A1"},
     * to the query URL. The callback is stored before the request goes out, so the response
     * handler finds it.
     */
    public void getTemplate(String id, DocumentFormListener listener) {

        HashMap<String, Object> inParams = new HashMap<String, Object>();
        inParams.put(SACVT_CODE, id);

        // Dropping the old entry means a still-running earlier fetch reports to the new callback.
        if (mDocumentFormListener.get(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE, null) != null) {
            mDocumentFormListener.remove(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE);
        }

        JSONObject obj = new JSONObject();

        try {
            Set<Map.Entry<String, Object>> set = inParams.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DocumentFormReqInfo reqInfo = new DocumentFormReqInfo(inParams, listener);
        mDocumentFormListener.put(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE, reqInfo);
        mParserManager.getInfo(mReqCode, GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE, getGetURL(),
                obj.toString(), true);
    }

    /**
     * On success the whole response body is cached under its acvtcode value, but only when it also
     * has a params field; a body without params is not cached yet still reports ERROR_OK. A body
     * that is not JSON reports ERROR_WRONG_CONTENT, and any non-zero error code reports
     * ERROR_UNKNOWN, each with its message from getDesc.
     */
    private void onGetDocumentFormTemplate(Response response) {

        DocumentFormReqInfo reqInfo = mDocumentFormListener.get(GET_TYPE_GET_DOCUMENT_FORM_TEMPLATE);

        switch (response.mError) {

            case ERROR_OK:

                try {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    String dfname = "";

                    if (jsonResp.has(SACVT_CODE)) {
                        dfname = jsonResp.getString(SACVT_CODE);
                    }

                    if (jsonResp.has(SACVT_PARAM)) {
                        storeDocumentFormTemplateDirect(dfname, response.mContent);
                    }

                    reqInfo.mListener.onProgress(ERROR_OK, getDesc(ERROR_OK));

                } catch (Exception e) {

                    reqInfo.mListener.onProgress(ERROR_WRONG_CONTENT,
                            getDesc(ERROR_WRONG_CONTENT));
                }

                break;

            default:
                reqInfo.mListener.onProgress(ERROR_UNKNOWN, getDesc(ERROR_UNKNOWN));
        }
    }

    /**
     * Reads only the local cache filled by a successful fetch and returns null when nothing is
     * stored for the code; it does not contact the server.
     */
    public G394DocumentForm getTemplate(String id) {

        String templateInfo = getDocumentFormTemplateDirect(id);
        return templateInfo == null || "".equals(templateInfo) ? null
                : G394DocumentForm.getInstance(mContext, templateInfo);
    }

    /**
     * Returns the result last uploaded successfully for this template code, or null if none is
     * stored.
     */
    public P430DocumentResult getResult(String id) {
        P430DocumentResult result = null;
        String resultInfo = getDocumentFormResult(id);
        if (!TextUtils.isEmpty(resultInfo)) {
            result = P430DocumentResult.getInstance(resultInfo);
        }
        return result;
    }

    /**
     * The JSON text is both posted and kept with its acvtcode as id, so the upload handler can
     * cache it after the server accepts it. Without acvtcode no id is kept; the upload still goes
     * out, but nothing is cached.
     */
    public void uploadDocumentResult(JSONObject result, DocumentFormListener listener) {

        if (mDocumentFormListener.get(POST_TYPE_UPLOAD_DOCUMENT_FORM, null) != null) {
            mDocumentFormListener.remove(POST_TYPE_UPLOAD_DOCUMENT_FORM);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("result", result.toString());

        try {
            params.put("id", result.getString(SACVT_CODE));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DocumentFormReqInfo reqInfo = new DocumentFormReqInfo(params, listener);
        mDocumentFormListener.put(POST_TYPE_UPLOAD_DOCUMENT_FORM, reqInfo);
        mParserManager.postInfo(mReqCode, POST_TYPE_UPLOAD_DOCUMENT_FORM, getPostURL(),
                result.toString(), null, true);
    }

    /**
     * Reports success first, with the server's response body as the message, then caches the
     * uploaded text. A callback that calls getResult inside onProgress still sees the previous
     * result. Failures pass the server's own error code on.
     */
    private void onPostDocumentForm(Response response) {

        DocumentFormReqInfo reqInfo = mDocumentFormListener.get(POST_TYPE_UPLOAD_DOCUMENT_FORM);

        switch (response.mError) {
            case ERROR_OK:
                reqInfo.mListener.onProgress(ERROR_OK, response.mContent);

                if (reqInfo.mInfos != null) {
                    String templateName = (String) reqInfo.mInfos.get("id");
                    String result = (String) reqInfo.mInfos.get("result");

                    if (!TextUtils.isEmpty(templateName)) {
                        storeDocumentFormResult(templateName, result);
                    }
                }

                break;

            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(ERROR_AWARDED));
        }
    }

    public interface DocumentFormListener {

        /**
         * 表单模板结果响应
         * @param returncode 结果码
         * @param message    错误消息
         */

        public void onProgress(int returncode, String message);
    }

    /**
     * Holds what a request was sent with and which callback to tell; for an upload, mInfos keeps
     * the result text and id used for caching.
     */
    public class DocumentFormReqInfo {

        public Map<String, Object> mInfos;
        public DocumentFormListener mListener;

        public DocumentFormReqInfo(Map<String, Object> inParams, DocumentFormListener listener) {

            mInfos = inParams;
            mListener = listener;
        }
    }

    /**
     * Mode 0 opens a private preferences file, and commit writes synchronously, so the template is
     * stored before the success callback runs.
     */
    private void storeDocumentFormTemplateDirect(String templateName, String userInfoDirect) {
        SharedPreferences prefs = mContext
                .getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_TEMPLATE, 0);
        prefs.edit()
                .putString(templateName, userInfoDirect)
                .commit();
    }

    /**
     * Returns an empty string, not null, when nothing is cached for the name.
     */
    private String getDocumentFormTemplateDirect(String templateName) {
        String info = mContext
                .getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_TEMPLATE, 0)
                .getString(templateName, "");
        return info;
    }

    private void storeDocumentFormResult(String templateName, String result) {
        SharedPreferences prefs = mContext
                .getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_RESULT, 0);
        prefs.edit()
                .putString(templateName, result)
                .commit();
    }

    private String getDocumentFormResult(String templateName) {
        String info = mContext
                .getSharedPreferences(STORE_DIRECT_DOCUMENT_FORM_RESULT, 0)
                .getString(templateName, "");
        return info;
    }

    private String getGetURL() {
        return mNaviHelper.getQueryUrl();
    }

    private String getPostURL() {
        return mNaviHelper.getUploadUrl();
    }

    /**
     * @param code return code
     * @return return description, currently always empty
     */
    private String getDesc(int code) {
        return "";
    }
}
