/*
 * Builds a tree of resource nodes, either by parsing a JSON object whose "items" array is read
 * recursively or by reading rows from the local resource database by tree code, and writes the
 * tree back again. Each node holds fc/fv codes, tree and parent codes, a cache flag and four parts
 * (title, action, data, parameter). The JSON constructors join each node's data filter with its
 * descendants' filters, and store that string in shared preferences for children of the root.
 * Saving opens a transaction and picks update when a row already exists for this tree code and
 * parent code, or insert when none does. Children are saved recursively inside the parent's step,
 * and a failing child throws to abort the parent. A static counter, raised by the three-argument
 * JSON constructor and lowered on each listener save, lets callers report how many nodes are left.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

/**
 * Uses mContext, mResourceDBOperator and ROOT_NODE, which come from ResourceObjBase because none
 * of them is declared here.
 */
public class ResourceObject extends ResourceObjBase {

    public final static boolean DEBUG = true;
    public final static String TAG = "ResourceObject";

    /**
     * Keys of the incoming JSON object: ITEMS holds the child array and PTREECODE the parent's
     * tree code.
     */
    private static final String ACTION = "action";
    private static final String TITLE = "title";
    private static final String ITEMS = "items";
    private static final String FC_CODE = "fc";
    private static final String FV_CODE = "fv";
    private static final String TREECODE = "treecode";
    private static final String CACHE = "cache";
    private static final String PTREECODE = "ptreecode";
    private static final String PARAM = "param";

    private String mFCCode;
    private String mFVCode;
    private String mParentTreeCode;
    /**
     * Stays "0" when the JSON has no "cache" key; isLocalCacheFirst treats any value other than
     * "1" as local cache first.
     */
    private String mCache = "0";
    private String mTreeCode;
    /**
     * This node's data filter plus every descendant's filter, each distinct non-empty piece
     * appended once; filled only by the JSON constructors.
     */
    private String mFilter;

    private ResourceObjTitle mTitle;

    private ResourceObjAction mAction;

    private ResourceObjData mResData;

    private ResourceObjParameter mParam;

    /**
     * Row ids of the four parts; set by Cursor2Object or setIds, and left at 0 for JSON-built
     * objects until setIds runs during an update.
     */
    private long mTitleId;
    private long mActionId;
    private long mResDataId;
    private long mParaId;

    /**
     * Defaults to -1 and is written as ptitle_id only on insert. The type default 0 means "unset",
     * so update skips the column while insert always writes it.
     */
    private long mParTitleId = -1l;
    private int mParTitleType = 0;

    private ArrayList<ResourceObject> mChilds = new ArrayList<ResourceObject>();

    /**
     * Static, so it is shared by every instance and every tree; getInitObjects and the listener
     * saves read it.
     */
    private static int mInitObjects = 0;

    /**
     * Fields whose key is missing stay null (cache stays "0"). mResData is always built from the
     * whole object, and children are parsed depth-first, so a child's filter already covers its
     * own subtree when it is merged here.
     */
    public ResourceObject(Context c, JSONObject obj) {
        super(c);
        this.mFilter = new String();
        try {

            if (obj.has(FC_CODE)) {
                this.mFCCode = obj.getString(FC_CODE);
            }


            if (obj.has(FV_CODE)) {
                this.mFVCode = obj.getString(FV_CODE);
            }


            if (obj.has(TITLE)) {
                JSONObject tmp = obj.getJSONObject(TITLE);
                this.mTitle = new ResourceObjTitle(tmp, mContext);
            }


            if (obj.has(ACTION)) {
                JSONObject tmp = obj.getJSONObject(ACTION);
                this.mAction = new ResourceObjAction(tmp, mContext);
            }

            if (obj.has(CACHE)) {
                this.mCache = obj.getString(CACHE);
            }

            this.mResData = new ResourceObjData(obj, mContext);

            // The node's own filter goes first, then the children's filters in array order.
            this.addFilter(this.mResData.getFilter());

            if (obj.has(PARAM)) {
                JSONObject tmp = obj.getJSONObject(PARAM);
                this.mParam = new ResourceObjParameter(tmp, mContext);
            }


            if (obj.has(PTREECODE)) {
                this.mParentTreeCode = obj.getString(PTREECODE);
            }


            if (obj.has(TREECODE)) {
                this.mTreeCode = obj.getString(TREECODE);
            }


            if (obj.has(ITEMS)) {
                JSONArray tmp = obj.getJSONArray(ITEMS);
                ResourceObject resObj = null;

                for (int i = 0; i < tmp.length(); i++) {
                    resObj = new ResourceObject(mContext, (JSONObject) tmp.get(i));
                    this.mChilds.add(resObj);
                    // The child's mFilter is already aggregated, so each level accumulates its
                    // whole subtree.
                    this.addFilter(resObj.mFilter);
                }
            }

            //记录根节点孩子的filter值
            if (ROOT_NODE.equals(mParentTreeCode)) {
                // Only a node whose parent is the root stores a value; it is keyed by its own tree
                // code. Children are built before this point, so the stored filter covers the full
                // subtree.
                LOG.D(TAG, "filter for treecode " + mTreeCode + " with child is: " + mFilter);
                SharedPreferenceUtils.setStringValue(c, mTreeCode, mFilter);
            }


        } catch (JSONException e) {

            // Parse errors are only printed, so the caller gets an object filled up to the failing
            // key.
            e.printStackTrace();
        }
    }


    /**
     * The flag is passed to every child, so when it is true each node in the subtree adds one to
     * the static counter. For example, a root with two children that each have one child raises it
     * by 5.
     */
    public ResourceObject(Context c, JSONObject obj, boolean initChildObj) {
        super(c);
        if (initChildObj) {
            mInitObjects++;
        }
        this.mFilter = new String();
        try {

            if (obj.has(FC_CODE)) {
                this.mFCCode = obj.getString(FC_CODE);
            }


            if (obj.has(FV_CODE)) {
                this.mFVCode = obj.getString(FV_CODE);
            }

            if (obj.has(TITLE)) {
                JSONObject tmp = obj.getJSONObject(TITLE);
                this.mTitle = new ResourceObjTitle(tmp, mContext);
            }


            if (obj.has(ACTION)) {
                JSONObject tmp = obj.getJSONObject(ACTION);
                this.mAction = new ResourceObjAction(tmp, mContext);
            }


            if (obj.has(CACHE)) {
                this.mCache = obj.getString(CACHE);
            }

            this.mResData = new ResourceObjData(obj, mContext);

            this.addFilter(this.mResData.getFilter());


            if (obj.has(PARAM)) {
                JSONObject tmp = obj.getJSONObject(PARAM);
                this.mParam = new ResourceObjParameter(tmp, mContext);
            }


            if (obj.has(PTREECODE)) {
                this.mParentTreeCode = obj.getString(PTREECODE);
            }


            if (obj.has(TREECODE)) {
                this.mTreeCode = obj.getString(TREECODE);
            }


            if (obj.has(ITEMS)) {
                JSONArray tmp = obj.getJSONArray(ITEMS);
                ResourceObject resObj = null;

                for (int i = 0; i < tmp.length(); i++) {
                    resObj = new ResourceObject(mContext, (JSONObject) tmp.get(i), initChildObj);
                    this.mChilds.add(resObj);
                    this.addFilter(resObj.mFilter);
                }
            }

            //记录根节点孩子的filter值
            if (ROOT_NODE.equals(mParentTreeCode)) {
                LOG.D(TAG, "filter for treecode " + mTreeCode + " with child is: " + mFilter);
                SharedPreferenceUtils.setStringValue(c, mTreeCode, mFilter);
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Loads the node and its direct children only: initAllChilds builds each child with initchilds
     * false, so grandchildren are not loaded.
     */
    public ResourceObject(String treecode, Context c) {
        super(c);
        Cursor cursor = mResourceDBOperator.getResourceObject(treecode);
        Cursor2Object(cursor, true);
    }

    /**
     * Used by initAllChilds with false, which stops recursion after one level.
     */
    private ResourceObject(String treecode, Context c, boolean initchilds) {
        super(c);
        Cursor cursor = mResourceDBOperator.getResourceObject(treecode);
        Cursor2Object(cursor, initchilds);
    }

    /**
     * Looks the row up by tree code and parent code together, which tells apart a tree code stored
     * under different parents.
     */
    public ResourceObject(String treecode, String parentcode, Context c) {
        super(c);
        Cursor cursor = mResourceDBOperator.getResourceObject(treecode, parentcode);
        Cursor2Object(cursor, true);
    }

    /**
     * Returns the static counter shared by all instances, not a per-object count.
     */
    public int getInitObjects() {
        return mInitObjects;
    }

    /**
     * Only the first row is read, and the part objects are rebuilt from their stored ids. An empty
     * cursor leaves every field at its default (parts null, cache "0") and loads no children; a
     * null cursor does nothing.
     */
    private void Cursor2Object(Cursor cursor, boolean initchilds) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                this.mFCCode = cursor.getString(cursor.getColumnIndex("fc_code"));
                this.mFVCode = cursor.getString(cursor.getColumnIndex("fv_code"));
                this.mParentTreeCode = cursor.getString(cursor.getColumnIndex("ptreecode"));
                this.mTreeCode = cursor.getString(cursor.getColumnIndex("treecode"));
                this.mCache = cursor.getString(cursor.getColumnIndex("cache"));

                int titleid = cursor.getInt(cursor.getColumnIndex("title_id"));
                this.mTitle = new ResourceObjTitle(titleid, mContext);
                this.mTitleId = titleid;

                int actionid = cursor.getInt(cursor.getColumnIndex("action_id"));
                this.mAction = new ResourceObjAction(actionid, mContext);
                this.mActionId = actionid;

                int dataid = cursor.getInt(cursor.getColumnIndex("res_id"));
                this.mResData = new ResourceObjData(dataid, mContext);
                this.mResDataId = dataid;

                int paraid = cursor.getInt(cursor.getColumnIndex("para_id"));
                this.mParam = new ResourceObjParameter(paraid, mContext);
                this.mParaId = paraid;
            }


            // Runs after mTreeCode is set, because initAllChilds queries children by that code.
            if (initchilds) {
                if (cursor.getCount() > 0) {
                    initAllChilds();
                }
            }

            cursor.close();
        }
    }

    /**
     * Each child row is reloaded by tree code alone through the private constructor. A null or
     * empty cursor adds nothing to mChilds.
     */
    private void initAllChilds() {
        Cursor cursor = mResourceDBOperator.getResourceAllChild(mTreeCode);
        if (cursor == null) return;
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String childtreecode = cursor.getString(cursor.getColumnIndex("treecode"));
            mChilds.add(new ResourceObject(childtreecode, mContext, false));
            cursor.moveToNext();
        }

        cursor.close();
    }


    /**
     * Skips null, empty, and already-contained pieces. contains is a substring test: with mFilter
     * "ab", adding "b" changes nothing, while adding "c" gives "abc".
     */
    private void addFilter(String filter) {
        if (filter != null && !mFilter.contains(filter) && !filter.equals("")) {
            StringBuilder sb = new StringBuilder(mFilter);
            sb.append(filter);
            this.mFilter = sb.toString();
        }
    }

    public String getAllChildsFilter() {
        return mFilter;
    }


    /**
     * Update or insert runs inside a transaction, and children save themselves first, each opening
     * its own transaction while this one is open. Any exception, including a child's
     * IllegalStateException, is logged and returns false, and endTransaction always runs.
     * Otherwise the result is true whatever row result came back. The counter drops in post-order:
     * with counter 3 for a root and two children, the listener sees 2, 1, then 0.
     */
    public boolean saveResourceObjToDB(SaveListener listener) {
        boolean ret = false;
        long resultcode = 0l;
        mResourceDBOperator.beginTransaction();
        try {
            if (this.isCached()) {
                resultcode = updateResourceObjToDB(listener);
                ret = resultcode == 1l ? true : false;
            } else {
                resultcode = insertResourceObjToDB(listener);
                ret = resultcode == 1l ? false : true;
            }


            mResourceDBOperator.setTransactionSuccessful();

            if (listener != null) {
                mInitObjects--;
                listener.onSave(mInitObjects);
            }
        } catch (Exception e) {
            if (DEBUG) LOG.D(TAG, e.toString());
            // on failure false is returned, so a parent can fail as well
            return false;
        } finally {
            mResourceDBOperator.endTransaction();
        }

        return true;
    }

    /**
     * Same flow as the listener version, but the counter is not touched and nothing is notified.
     */
    public boolean saveResourceObjToDB() {
        boolean ret = false;
        long resultcode = 0l;
        mResourceDBOperator.beginTransaction();
        try {
            if (this.isCached()) {
                resultcode = updateResourceObjToDB();
                ret = resultcode == 1l ? true : false;
            } else {
                resultcode = insertResourceObjToDB();
                ret = resultcode == 1l ? false : true;
            }


            mResourceDBOperator.setTransactionSuccessful();

        } catch (Exception e) {
            if (DEBUG) LOG.D(TAG, e.toString());
            // on failure false is returned, so a parent can fail as well
            return false;
        } finally {
            mResourceDBOperator.endTransaction();
        }

        return true;
    }

    /**
     * Asks the DB operator whether table res_main holds this tree code and parent code pair; save
     * uses the answer to choose update or insert.
     */
    public boolean isCached() {

        return mResourceDBOperator.isExisted("res_main",
                mTreeCode, mParentTreeCode);
    }

    /**
     * JSON-built objects carry no part ids, so the stored ids are reread by tree code; with no
     * matching row the ids keep their current values.
     */
    private void setIds() {
        Cursor cursor = mResourceDBOperator.getResourceObject(mTreeCode);
        if (cursor == null) return;
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        this.mTitleId = cursor.getInt(cursor.getColumnIndex("title_id"));
        this.mActionId = cursor.getInt(cursor.getColumnIndex("action_id"));
        this.mResDataId = cursor.getInt(cursor.getColumnIndex("res_id"));
        this.mParaId = cursor.getInt(cursor.getColumnIndex("para_id"));
        cursor.close();
    }

    /**
     * Each part is updated by its stored id, and only a result greater than 1 is written as the
     * new id column; 0 or 1 keeps the existing reference. Children are saved before this row is
     * updated, so a failing child throws before the update happens.
     */
    public long updateResourceObjToDB(SaveListener listener) {
        this.setIds();
        ContentValues cv = new ContentValues();
        cv.put("fc_code", this.mFCCode);
        cv.put("fv_code", this.mFVCode);
        cv.put("treecode", this.mTreeCode);
        cv.put("ptreecode", this.mParentTreeCode);
        cv.put("cache", this.mCache);
        // Written only when set, so an update never overwrites a stored type with the default 0.
        if (mParTitleType != 0)
            cv.put("ptitle_type", mParTitleType);

        if (this.mAction != null) {
            long updatedaction = this.mAction.updateResourceActionToDB(mActionId);
            if (updatedaction > 1l) cv.put("action_id", updatedaction);
        }

        if (this.mTitle != null) {
            long updatedtitle = this.mTitle.updateResourceTitleToDB(mTitleId);
            if (updatedtitle > 1l) cv.put("title_id", updatedtitle);
        }


        if (this.mResData != null) {
            long updateddata = this.mResData.updateResourceDataToDB(mResDataId);
            if (updateddata > 1l) cv.put("res_id", updateddata);
        }

        if (this.mParam != null) {
            long updatepara = this.mParam.updateResourceObjParaToDB(mParaId);
            if (updatepara > 1l) cv.put("para_id", updatepara);
        }

        if (this.mChilds != null) {
            for (ResourceObject obj : this.mChilds) {
                if (!obj.saveResourceObjToDB(listener)) {
                    throw new IllegalStateException("child not saved: " + obj.getTreeCode());
                }
            }
        }

        return mResourceDBOperator.updateResourcObject(cv, mTreeCode, mParentTreeCode);
    }

    /**
     * Parts are inserted first so their returned ids can fill the foreign id columns, then
     * children are saved, then this row is inserted.
     */
    public long insertResourceObjToDB(SaveListener listener) {
        ContentValues cv = new ContentValues();
        cv.put("fc_code", this.mFCCode);
        cv.put("fv_code", this.mFVCode);
        cv.put("treecode", this.mTreeCode);
        cv.put("ptitle_id", mParTitleId);
        cv.put("ptreecode", this.mParentTreeCode);
        cv.put("cache", this.mCache);
        cv.put("ptitle_type", mParTitleType);

        if (this.mAction != null)
            cv.put("action_id", this.mAction.insertResourceActionToDB());
        if (this.mTitle != null)
            cv.put("title_id", this.mTitle.insertResourceTitleToDB());
        if (this.mParam != null)
            cv.put("para_id", this.mParam.insertResourceObjParaToDB());

        // Unlike the other parts there is no null check; an object loaded from an empty cursor has
        // no data part, and the resulting exception makes saveResourceObjToDB return false.
        cv.put("res_id", this.mResData.insertResourceDataToDB());

        if (this.mChilds != null) {
            for (ResourceObject obj : this.mChilds) {
                if (!obj.saveResourceObjToDB(listener)) {
                    throw new IllegalStateException("child not saved: " + obj.getTreeCode());
                }
            }
        }

        if (DEBUG) LOG.D(TAG, "insert resource object, tree code is:" + mTreeCode);
        return mResourceDBOperator.insertResourceObject(cv);
    }

    /**
     * Same as the listener version, except that children are saved without a listener so the
     * counter stays unchanged.
     */
    public long updateResourceObjToDB() {
        this.setIds();
        ContentValues cv = new ContentValues();
        cv.put("fc_code", this.mFCCode);
        cv.put("fv_code", this.mFVCode);
        cv.put("treecode", this.mTreeCode);
        cv.put("ptreecode", this.mParentTreeCode);
        cv.put("cache", this.mCache);

        if (mParTitleType != 0)
            cv.put("ptitle_type", mParTitleType);

        if (this.mAction != null) {
            long updatedaction = this.mAction.updateResourceActionToDB(mActionId);
            if (updatedaction > 1l) cv.put("action_id", updatedaction);
        }

        if (this.mTitle != null) {
            long updatedtitle = this.mTitle.updateResourceTitleToDB(mTitleId);
            if (updatedtitle > 1l) cv.put("title_id", updatedtitle);
        }

        if (this.mResData != null) {
            long updateddata = this.mResData.updateResourceDataToDB(mResDataId);
            if (updateddata > 1l) cv.put("res_id", updateddata);
        }

        if (this.mParam != null) {
            long updatepara = this.mParam.updateResourceObjParaToDB(mParaId);
            if (updatepara > 1l) cv.put("para_id", updatepara);
        }

        if (this.mChilds != null) {
            for (ResourceObject obj : this.mChilds) {
                if (!obj.saveResourceObjToDB()) {
                    throw new IllegalStateException("child not saved: " + obj.getTreeCode());
                }
            }
        }


        return mResourceDBOperator.updateResourcObject(cv, mTreeCode, mParentTreeCode);
    }

    /**
     * Same as the listener version, except that children are saved without a listener.
     */
    public long insertResourceObjToDB() {
        ContentValues cv = new ContentValues();
        cv.put("fc_code", this.mFCCode);
        cv.put("fv_code", this.mFVCode);
        cv.put("treecode", this.mTreeCode);
        cv.put("ptitle_id", mParTitleId);
        cv.put("ptreecode", this.mParentTreeCode);
        cv.put("cache", this.mCache);
        cv.put("ptitle_type", mParTitleType);

        if (this.mAction != null)
            cv.put("action_id", this.mAction.insertResourceActionToDB());
        if (this.mTitle != null)
            cv.put("title_id", this.mTitle.insertResourceTitleToDB());
        if (this.mParam != null)
            cv.put("para_id", this.mParam.insertResourceObjParaToDB());

        cv.put("res_id", this.mResData.insertResourceDataToDB());

        if (this.mChilds != null) {
            for (ResourceObject obj : this.mChilds) {
                if (!obj.saveResourceObjToDB()) {
                    throw new IllegalStateException("child not saved: " + obj.getTreeCode());
                }
            }
        }

        if (DEBUG) LOG.D(TAG, "insert resource object, tree code is:" + mTreeCode);
        return mResourceDBOperator.insertResourceObject(cv);
    }


    public ResourceObjAction getAction() {
        return mAction;
    }

    public ResourceObjParameter getParam() {
        return mParam;
    }

    public ResourceObjTitle getTitle() {
        return mTitle;
    }

    public ResourceObjData getResData() {
        return mResData;
    }

    /**
     * Returns the live list, so changes to it alter this node and what gets saved.
     */
    public ArrayList<ResourceObject> getAllChilds() {
        return mChilds;
    }

    /**
     * Guards against null, which setChilds may store.
     */
    public int getChildCount() {
        return mChilds != null ? mChilds.size() : 0;
    }

    public void setChilds(ArrayList<ResourceObject> childs) {
        this.mChilds = childs;
    }

    /**
     * Returns null when i is at or past the end; i must not be negative.
     */
    public ResourceObject getChild(int i) {

        return (mChilds.size() == 0 || i >= mChilds.size()) ? null : mChilds.get(i);
    }

    public String getTreeCode() {
        return mTreeCode;
    }

    public String getParentTreeCode() {
        return mParentTreeCode;
    }

    public void setParentTreeCode(String pcode) {
        this.mParentTreeCode = pcode;
    }

    public String getFCCode() {
        return mFCCode;
    }

    public String getFVCode() {
        return mFVCode;
    }

    public String getCache() {
        return mCache;
    }

    /**
     * The debug flag "1" forces cache to "1" and so a result of false. Otherwise cache "0" or null
     * gives true and "1" gives false.
     */
    public boolean isLocalCacheFirst() {
        String cache;
        boolean value;

        if ("1".equals(WinBaseShared.getShared(WinCRMApp.getApplication(), "wincrm_debug_flag"))) {
            cache = "1";
        } else {
            cache = getCache();
        }

        value = !"1".equals(cache);

        return value;
    }

    protected void setParTitleId(long id) {
        this.mParTitleId = id;
    }

    protected long getParTitleId() {
        return mParTitleId;
    }

    protected void setParTitleType(int type) {
        this.mParTitleType = type;
    }

    protected int getParTitleType() {
        return mParTitleType;
    }

    /**
     * onSave receives the counter after it has been lowered for the node just saved.
     */
    public interface SaveListener {
        public void onSave(int left);
    }


    public String getmFilter() {
        return mFilter;
    }


    /**
     * Replaces the aggregated filter without touching the value stored in shared preferences.
     */
    public void setmFilter(String mFilter) {
        this.mFilter = mFilter;
    }
}
