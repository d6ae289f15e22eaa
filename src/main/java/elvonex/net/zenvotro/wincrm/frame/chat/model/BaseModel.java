/*
 * Holds one record as a map of string fields that subclasses fill, and moves it between the
 * network and the local database. request() packs the parameters, sends them through ParserManager
 * and blocks the calling thread until a ResponseListener fills a shared ResponseInfo or 30 seconds
 * pass. On success, most replies are unpacked back into this model's fields. The save, delete,
 * modify and query methods each fetch a DatabaseOperator, run one operation and close it again.
 * The *_TAG constants pick which kind of record an operation works on, and the typed query helpers
 * cast the results to the matching subclass.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.Constants;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.DatabaseOperator;
import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;

public abstract class BaseModel {
    /**
     * Field store behind every getter and setter; a key mapped to null counts as missing in
     * hasField.
     */
    private final Map<String, String> dict;
    private final JSONPackHelper pack;
    protected final Context mContext;
    protected DatabaseOperator mOperator;
    /**
     * Kind selectors passed to DatabaseOperator; each typed query casts its results to the
     * subclass named by its tag, so a tag and its cast must stay paired.
     */
    public static final int MESSAGE_TAG = 0;
    public static final int CONTACT_TAG = 1;
    public static final int NOTICE_TAG = 2;
    public static final int GROUP_TAG = 3;
    public static final int DEPARTMENT_TAG = 4;
    public static final int CHATNOTICE_TAG = 5;

    protected BaseModel(Context context) {
        dict = new HashMap<String, String>();
        mContext = context;
        pack = new JSONPackHelper();
    }

    /**
     * Re-fetches the operator on every call; each database method below calls this first and
     * closeDB last.
     */
    private void openDB() {
        mOperator = DatabaseOperator.getInstance(mContext);
    }

    public Set<String> getAllFields() {
        return dict.keySet();
    }

    /**
     * False both when the id was never set and when it was set to null.
     */
    public boolean hasField(String id) {
        return dict.get(id) != null;
    }

    public void removeField(String id) {
        dict.remove(id);
    }

    public void setField(String id, String value) {
        dict.put(id, value);
    }

    public String getField(String id) {
        return dict.get(id);
    }

    public void reset() {
        dict.clear();
    }

    @Override
    public String toString() {
        // Stays "" when packing throws, so a failed pack shows as an empty string rather than an
        // exception.
        String str = "";
        try {
            str = pack.pack(dict);
        } catch (Exception e) {
            Log.e("Model", e.getMessage());
        }
        return str;
    }

    /**
     * Returns the raw reply content, or null on timeout or when the listener reports an error
     * message; JSON parse errors in the parameters or the reply propagate to the caller.
     */
    public String request(Map<String, String> rqsParams, JSONPackHelper pack,
                          int interfaceNum) throws Exception {
        // save request id
        int requestCode = ParserManager.getReqCode();
        // get lock
        Object syncObject = new Object();
        // result
        ResponseInfo info = new ResponseInfo();
        // create listener
        IParserListener listener = new ResponseListener(info, syncObject);
        ParserManager parserManager = ParserManager.getInstance(mContext);
        String packet;
        // For history requests, the "contact" and "discussion" values arrive as JSON text and are
        // parsed into JSONObjects, so they are packed as nested objects instead of quoted strings;
        // every other key passes through unchanged.
        if (interfaceNum == ParserConstants.GET_TYPE_325_HISTORY_MESSAGE) {
            Map<String, Object> uploadParams = new HashMap<String, Object>();
            Set<String> keys = rqsParams.keySet();
            for (String k : keys) {
                if (k.equals("contact")) {
                    // Malformed JSON here throws JSONException, which ends request before anything
                    // is sent.
                    JSONObject contact = new JSONObject(rqsParams.get(k));
                    uploadParams.put(k, contact);
                } else if (k.equals("discussion")) {
                    JSONObject contact = new JSONObject(rqsParams.get(k));
                    uploadParams.put(k, contact);
                } else {
                    uploadParams.put(k, rqsParams.get(k));
                }

            }
            packet = pack.pack(0, uploadParams);
        } else {
            packet = pack.pack(rqsParams);
        }
        // The listener is registered before getInfoDir so that a reply arriving at once still
        // finds it under this request code.
        parserManager.addListener(requestCode, listener);
        parserManager.getInfoDir(requestCode, interfaceNum, Constants.REQUEST_URL, packet);
        // The wait uses the same lock the listener notifies on. A reply that lands before the wait
        // starts is seen through mFill and the wait is skipped. An interrupt is
        // swallowed, and mFill alone decides the outcome.
        synchronized (syncObject) {
            try {
                if (!info.mFill) {
                    syncObject.wait(30000);
                }
            } catch (Exception e) {
            }
        }
        // while the end of the request, remove the listener
        parserManager.removeListener(requestCode);
        // fill information, not time out
        if (info.mFill) {
            // A null message marks success; a non-null message is logged and turned into a null
            // return.
            if (info.message == null) {
                // Contact-detail replies wrap the record under "contact", so only that inner text
                // is unpacked into this model.
                if (interfaceNum == ParserConstants.GET_TYPE_323_CONTACT_DETAIL) {
                    JSONObject json = new JSONObject(info.mResponse.mContent);
                    String data = json.getString("contact");
                    pack.unpack(this, data);
                } else if (interfaceNum != ParserConstants.GET_TYPE_325_HISTORY_MESSAGE) {
                    try {
                        pack.unpack(this, info.mResponse.mContent);
                    }catch (Exception e) {
                        return info.mResponse.mContent;
                    }
                }
                return info.mResponse.mContent;
            } else {
                Log.d("HttpRequest", "error " + info.message);
                return null;
            }
        }
        // Reached only when the wait timed out before any reply filled info.
        return null;
    }

    /**
     * Synchronized on this instance, so the open, operate and close steps of one model do not
     * interleave with each other.
     */
    public synchronized boolean save() {
        boolean result = false;
        openDB();
        result = mOperator.saveModel(this);
        closeDB();
        return result;
    }

    public synchronized boolean delete() {
        boolean result = false;
        openDB();
        result = mOperator.delModel(this);
        closeDB();
        return result;
    }

    public synchronized boolean modify(Map<String, String> params) {
        boolean result = false;
        openDB();
        result = mOperator.modifyModel(this, params);
        closeDB();
        return result;
    }

    /**
     * Rewrites the record as a delete followed by a save; if delete returns false, save is skipped
     * by short-circuit and false is returned.
     */
    public synchronized boolean modify() {
        return delete() && save();
    }

    protected synchronized List<BaseModel> query(int TAG) {
        List<BaseModel> list;
        openDB();
        list = mOperator.queryAll(TAG);
        closeDB();
        return list;
    }

    /**
     * Does nothing when openDB has never run.
     */
    public void closeDB() {
        if (mOperator != null) {
            mOperator.close();
        }
    }

    /**
     * Returns null, not an empty list, when no contacts are stored, so callers must check for
     * null.
     */
    public List<ContactModel> queryContacts() {
        List<ContactModel> result = new ArrayList<ContactModel>();
        List<BaseModel> list = query(BaseModel.CONTACT_TAG);
        if (list.size() > 0) {
            for (BaseModel m : list) {
                result.add((ContactModel) m);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Contacts, groups and departments are cleared together.
     */
    public synchronized void delAllContact() {
        openDB();
        mOperator.delAllModels(BaseModel.CONTACT_TAG);
        mOperator.delAllModels(BaseModel.GROUP_TAG);
        mOperator.delAllModels(BaseModel.DEPARTMENT_TAG);
        closeDB();
    }

    public synchronized void delAllNotice() {
        openDB();
        mOperator.delAllModels(BaseModel.NOTICE_TAG);
        mOperator.delAllModels(BaseModel.CHATNOTICE_TAG);
        closeDB();
    }

    public synchronized void delAllGroup() {
        openDB();
        mOperator.delAllModels(BaseModel.GROUP_TAG);
        closeDB();
    }

    /**
     * Filter maps a column name to the accepted values; here only messages whose chatId equals
     * contactid are deleted.
     */
    public synchronized boolean deleteMessages(String contactid) {
        boolean result = false;
        openDB();
        HashMap<String, String[]> parasM = new HashMap<String, String[]>();
        String[] arr = new String[1];
        arr[0] = contactid;
        parasM.put("chatId", arr);
        result = mOperator.delModelWithParams(BaseModel.MESSAGE_TAG, parasM);
        closeDB();
        return result;
    }

    public synchronized List<GroupModel> queryGroups() {
        List<GroupModel> result = new ArrayList<GroupModel>();
        List<BaseModel> list = query(BaseModel.GROUP_TAG);
        if (list != null && list.size() > 0) {
            for (BaseModel m : list) {
                result.add((GroupModel) m);
            }
        } else {
            result = null;
        }
        return result;
    }

    public synchronized List<MessageModel> queryMessages() {
        List<MessageModel> result = null;
        List<BaseModel> list = query(BaseModel.MESSAGE_TAG);
        if (list != null && list.size() > 0) {
            result = new ArrayList<MessageModel>();
            for (BaseModel m : list) {
                result.add((MessageModel) m);
            }
        }
        return result;
    }

    public synchronized List<NoticeModel> queryNotices() {
        List<NoticeModel> result = null;
        List<BaseModel> list = query(BaseModel.NOTICE_TAG);
        if (list != null && list.size() > 0) {
            result = new ArrayList<NoticeModel>();
            for (BaseModel m : list) {
                result.add((NoticeModel) m);
            }
        }
        return result;
    }

    public synchronized List<DepartmentModel> queryDepartments() {
        List<DepartmentModel> result = null;
        List<BaseModel> list = query(BaseModel.DEPARTMENT_TAG);
        if (list != null && list.size() > 0) {
            result = new ArrayList<DepartmentModel>();
            for (BaseModel m : list) {
                result.add((DepartmentModel) m);
            }
        }
        return result;
    }

    public synchronized List<ChatNoticeModel> queryChatNotices() {
        List<ChatNoticeModel> result = null;
        List<BaseModel> list = query(BaseModel.CHATNOTICE_TAG);
        if (list != null && list.size() > 0) {
            result = new ArrayList<ChatNoticeModel>();
            for (BaseModel m : list) {
                result.add((ChatNoticeModel) m);
            }
        }
        return result;
    }

    /**
     * Returns the operator's list as is, with elements typed as BaseModel and no cast.
     */
    public synchronized List<BaseModel> queryContactMessages(String chatId) {
        List<BaseModel> res = new ArrayList<BaseModel>();
        openDB();
        HashMap<String, String[]> params = new HashMap<String, String[]>();
        String[] _chatId = new String[1];
        _chatId[0] = chatId;
        params.put("chatId", _chatId);
        List<BaseModel> result = mOperator.queryAll(BaseModel.MESSAGE_TAG,
                params);
        closeDB();
        return result;
    }

    public synchronized List<BaseModel> queryTypeMessages(String type) {
        List<BaseModel> res = new ArrayList<BaseModel>();
        openDB();
        HashMap<String, String[]> params = new HashMap<String, String[]>();
        String[] _type = new String[1];
        _type[0] = type;
        params.put("messagetype", _type);
        List<BaseModel> result = mOperator.queryAll(BaseModel.MESSAGE_TAG,
                params);
        closeDB();
        return result;
    }

    /**
     * Matches on the "id" column and returns the first hit, or null; the database is closed on
     * both paths before returning.
     */
    public synchronized ContactModel queryContact(String contactid) {
        openDB();
        HashMap<String, String[]> params = new HashMap<String, String[]>();
        String[] arg = new String[1];
        arg[0] = contactid;
        params.put(ContactModel.ContactColumns._id, arg);
        List<BaseModel> result = mOperator.queryAll(BaseModel.CONTACT_TAG,
                params);
        if (result != null && result.size() > 0) {
            BaseModel m = result.get(0);
            closeDB();
            return (ContactModel) m;
        }
        closeDB();
        return null;
    }

    public synchronized MessageModel queryMsg(String msgid) {
        openDB();
        HashMap<String, String[]> params = new HashMap<String, String[]>();
        String[] arg = new String[1];
        arg[0] = msgid;
        params.put("messageid", arg);
        List<BaseModel> result = mOperator.queryAll(BaseModel.MESSAGE_TAG,
                params);
        if (result != null && result.size() > 0) {
            BaseModel m = result.get(0);
            closeDB();
            return (MessageModel) m;
        }
        closeDB();
        return null;
    }

    /**
     * Groups are looked up by the same "id" column key that contacts use.
     */
    public synchronized GroupModel queryGroup(String contactid) {
        openDB();
        HashMap<String, String[]> params = new HashMap<String, String[]>();
        String[] arg = new String[1];
        arg[0] = contactid;
        params.put(ContactModel.ContactColumns._id, arg);
        List<BaseModel> result = mOperator.queryAll(BaseModel.GROUP_TAG, params);
        if (result != null && result.size() > 0) {
            BaseModel m = result.get(0);
            closeDB();
            return (GroupModel) m;
        }
        closeDB();
        return null;
    }

    /**
     * Searches the contacts' "search" column, which DepartmentModel.getContacts fills with the
     * pipe-joined name, spellings, email, telephone and department; returns null when nothing
     * matches.
     */
    public synchronized List<ContactModel> queryContacts4Search(String searchT) {
        List<ContactModel> result = null;
        openDB();
        List<BaseModel> list = mOperator.querySearch(BaseModel.CONTACT_TAG,
                ContactModel.ContactColumns._search, searchT);
        if (list != null && list.size() > 0) {
            result = new ArrayList<ContactModel>();
            for (BaseModel m : list) {
                result.add((ContactModel) m);
            }
        }
        closeDB();
        return result;
    }

    /**
     * Bridges the asynchronous parser callback to the blocked request thread.
     */
    private class ResponseListener implements IParserListener {
        private final ResponseInfo responseInfo;
        private final Object synObject;

        public ResponseListener(ResponseInfo responseInfo, Object synObject) {
            this.responseInfo = responseInfo;
            this.synObject = synObject;
        }

        @Override
        public void onResult(int type, int reqCode, Response res,
                             String message) {
            // The fields are written and mFill is set under the same lock that request waits on,
            // so the woken thread sees a complete ResponseInfo.
            synchronized (synObject) {
                responseInfo.mResponse = res;
                responseInfo.message = message;
                responseInfo.mFill = true;
                synObject.notify();
            }
        }
    }

    /**
     * Per-request result slot; mFill turns true once, when any reply has arrived, whether or not
     * it carries an error message.
     */
    public class ResponseInfo {
        public Response mResponse;
        public boolean mFill = false;
        public String message;
    }
}
