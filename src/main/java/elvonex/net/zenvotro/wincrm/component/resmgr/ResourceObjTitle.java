package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title bar of a resource node: centre, left and right texts, the left button's action and
 * the nodes behind the left and right buttons. It is saved as one "res_title" row; its left and
 * right nodes are saved as "res_main" rows marked with the title id and type 1 (left) or 2 (right).
 */
public class ResourceObjTitle extends ResourceObjBase {

    private static final String CENTER = "centertitle";
    private static final String LEFT = "lefttitle";
    private static final String RIGHT = "righttitle";
    private static final String LEFT_ACTION = "leftaction";
    private static final String LEFT_OBJS = "leftobjs";
    private static final String RIGHT_OBJS = "rightobjs";

    private static final int LEFT_TYPE = 1;
    private static final int RIGHT_TYPE = 2;

    private String mCenterTitle;
    private String mLeftTitle;
    private String mRightTitle;

    /**
     * 0 home, 1 back (the default), 2 and 3 the left objects, 4 the drawer, other values hide
     * the left button.
     */
    private int mLeftAction = 1;

    private ArrayList<ResourceObject> mLeftObjs = new ArrayList<ResourceObject>();
    private ArrayList<ResourceObject> mRightObjs = new ArrayList<ResourceObject>();

    public ResourceObjTitle(JSONObject object, Context context) {
        super(context);
        try {
            if (object.has(CENTER)) {
                mCenterTitle = object.getString(CENTER);
            }

            if (object.has(LEFT)) {
                mLeftTitle = object.getString(LEFT);
            }

            if (object.has(RIGHT)) {
                mRightTitle = object.getString(RIGHT);
            }

            if (object.has(LEFT_ACTION)) {
                mLeftAction = object.getInt(LEFT_ACTION);
            }

            if (object.has(LEFT_OBJS)) {
                JSONArray objs = object.getJSONArray(LEFT_OBJS);
                for (int i = 0; i < objs.length(); i++) {
                    mLeftObjs.add(new ResourceObject(mContext, objs.getJSONObject(i)));
                }
            }

            if (object.has(RIGHT_OBJS)) {
                JSONArray objs = object.getJSONArray(RIGHT_OBJS);
                for (int i = 0; i < objs.length(); i++) {
                    mRightObjs.add(new ResourceObject(mContext, objs.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "res_title" row of this id and its left and right nodes.
     */
    public ResourceObjTitle(int id, Context context) {
        super(context);
        mId = id;
        Cursor cursor = mResourceDBOperator.getTitle(id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mCenterTitle = cursor.getString(cursor.getColumnIndex(CENTER));
                mLeftTitle = cursor.getString(cursor.getColumnIndex(LEFT));
                mRightTitle = cursor.getString(cursor.getColumnIndex(RIGHT));
                mLeftAction = cursor.getInt(cursor.getColumnIndex(LEFT_ACTION));
                loadObjs(mLeftObjs, LEFT_TYPE);
                loadObjs(mRightObjs, RIGHT_TYPE);
            }
            cursor.close();
        }
    }

    private void loadObjs(ArrayList<ResourceObject> objs, int type) {
        Cursor cursor = mResourceDBOperator.getTitleObjects(mId, type);
        if (cursor == null) return;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            objs.add(new ResourceObject(cursor.getString(cursor.getColumnIndex("treecode")),
                    cursor.getString(cursor.getColumnIndex("ptreecode")), mContext));
        }
        cursor.close();
    }

    private ContentValues putDataToValue() {
        ContentValues cv = new ContentValues();
        cv.put(CENTER, mCenterTitle);
        cv.put(LEFT, mLeftTitle);
        cv.put(RIGHT, mRightTitle);
        cv.put(LEFT_ACTION, mLeftAction);
        return cv;
    }

    private void saveObjs(long titleid) {
        for (ResourceObject obj : mLeftObjs) {
            obj.setParTitleId(titleid);
            obj.setParTitleType(LEFT_TYPE);
            obj.saveResourceObjToDB();
        }
        for (ResourceObject obj : mRightObjs) {
            obj.setParTitleId(titleid);
            obj.setParTitleType(RIGHT_TYPE);
            obj.saveResourceObjToDB();
        }
    }

    /**
     * @return the new row id
     */
    public long insertResourceTitleToDB() {
        long id = mResourceDBOperator.insertTitle(putDataToValue());
        saveObjs(id);
        return id;
    }

    /**
     * Updates the row of this id when it exists (returns the rows updated), otherwise inserts a
     * new row (returns its id).
     */
    public long updateResourceTitleToDB(long id) {
        if (mResourceDBOperator.isExistedById("res_title", id)) {
            long updated = mResourceDBOperator.updateTitle(putDataToValue(), id);
            saveObjs(id);
            return updated;
        } else {
            return insertResourceTitleToDB();
        }
    }

    public String getCenterTitle() {
        return mCenterTitle;
    }

    public String getLeftTitle() {
        return mLeftTitle;
    }

    public String getRightTitle() {
        return mRightTitle;
    }

    public int getLeftAction() {
        return mLeftAction;
    }

    public ArrayList<ResourceObject> getLeftObjs() {
        return mLeftObjs;
    }

    public ArrayList<ResourceObject> getRightObjs() {
        return mRightObjs;
    }
}
