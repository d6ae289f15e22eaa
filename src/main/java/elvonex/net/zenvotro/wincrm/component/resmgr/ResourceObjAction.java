package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the action object for resource object
 */
public class ResourceObjAction extends ResourceObjBase {

    /**
     * the constants for name
     */
    private static final String NAME = "name";

    /**
     * the constants normal
     */
    private static final String NORMAL = "normal";

    /**
     * the constants pressed
     */
    private static final String PRESSED = "press";

    /**
     * the constants type
     */
    private static final String TYPE = "type";

    /**
     * the constants target
     */
    private static final String PACKAGE = "package";

    /**
     * the constants url
     */
    private static final String URL = "url";

    /**
     * the normal
     */
    public static final int NORMAL_TYPE = 1;

    /**
     * the add-on
     */
    public static final int ADD_ON_TYPE = 0;

    /**
     * the web view
     */
    public static final int WEB_TYPE = 2;

    /**
     * the no type
     */
    public static final int NO_TYPE = -1;

    /**
     * the extern or built-in
     */
    public static final int EXECUTE_TYPE = 3;


    /**
     * The normal icon url
     */
    private String mNormalUrl;

    /**
     * The pressed icon url
     */
    private String mPressedUrl;

    /**
     * The name
     */
    private String mName;

    /**
     * The real type
     */
    private int mType;

    /**
     * The string type
     */
    private String mStringType;

    /**
     * The target package
     */
    private String mTarget;

    /**
     * the download url
     */
    private String mDownloadUrl;

    /**
     * Get normal drawable url
     * @return normal drawable url
     */
    public String getNormalUrl(){
        return mNormalUrl;
    }

    /**
     * Get download url
     * @return the download url
     */
    public String getDownloadUrl(){
        return mDownloadUrl;
    }

    /**
     * Set normal drawable url
     * @param url normal drawable url
     */
    public void setNormalUrl(String url){
        mNormalUrl = url;
    }

    /**
     * Get pressed drawable url
     * @return pressed drawable url
     */
    public String getPressedUrl(){
        return mPressedUrl;
    }

    /**
     * Set pressed drawable url
     * @param url pressed drawable url
     */
    public void setPressedUrl(String url){
        mPressedUrl = url;
    }

    /**
     * Get action type
     * @return action type
     */
    public int getType(){
        return mType;
    }

    /**
     * Get target
     * @return target
     */
    public String getTarget(){
        return mTarget;
    }

    /**
     * Get the name
     * @return the name
     */
    public String getName(){
        return mName;
    }

    /**
     * The constructor
     * @param actionid the action id
     * @param context the context
     */
    public ResourceObjAction(int actionid, Context context) {
        super(context);
        mId = actionid;
        // mId is set even when no row exists for this id.
        Cursor cursor = mResourceDBOperator.getAction(actionid);
        if (cursor != null){
            // With no row the fields keep their Java defaults, so getType() returns 0, the same
            // value as ADD_ON_TYPE.
            if (cursor.getCount() != 0){
                cursor.moveToFirst();
                mType = cursor.getInt(cursor.getColumnIndex("type"));
                mName = cursor.getString(cursor.getColumnIndex("name"));
                mNormalUrl = cursor.getString(cursor.getColumnIndex("normal_url"));
                mPressedUrl = cursor.getString(cursor.getColumnIndex("pressed_url"));
                mTarget = cursor.getString(cursor.getColumnIndex("package"));
                mDownloadUrl = cursor.getString(cursor.getColumnIndex("url"));
            }
            cursor.close();
        }
    }


    /**
     * The resource object action constructor
     * @param object the json object
     * @param context the context
     */
    public ResourceObjAction(JSONObject object, Context context) {
        super(context);
        // Missing keys leave their fields unset; a JSONException stops parsing, and fields read
        // before it are kept.
        try {
            if (object.has(TYPE)){
                // The type is parsed first, so it is set even if a later key fails.
                mStringType = object.getString(TYPE);
                convertStringTypeToInt();
            }

            if (object.has(NAME)){
                mName = object.getString(NAME);
            }

            if (object.has(NORMAL)){
                mNormalUrl = object.getString(NORMAL);
            }

            if (object.has(PRESSED)){
                mPressedUrl= object.getString(PRESSED);
            }

            if (object.has(URL)){
                mDownloadUrl = object.getString(URL);
            }

            if (object.has(PACKAGE)){
                mTarget = object.getString(PACKAGE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save data to database
     */
    public long insertResourceActionToDB(){
        return mResourceDBOperator.insertAction(putDataToValue());
    }

    /**
     * Put data to value
     */
    public ContentValues putDataToValue(){
        // The keys match the column names read by the cursor constructor. The id and the string
        // form of the type are not stored, so the database assigns the id on insert.
        ContentValues cv = new ContentValues();
        cv.put("type", mType);
        cv.put("pressed_url", mPressedUrl);
        cv.put("name", mName);
        cv.put("normal_url", mNormalUrl);
        cv.put("url", mDownloadUrl);
        cv.put("package", mTarget);
        return cv;
    }

    /**
     * Update data to database
     */
    public long updateResourceActionToDB(long id){
        // Updates the row with this id in res_action if it exists; otherwise a new row is inserted
        // and the id given here is not used.
        if (mResourceDBOperator.isExistedById("res_action", id)){
            return mResourceDBOperator.updateAction(putDataToValue(), id);
        }else{
            return insertResourceActionToDB();
        }
    }

    /**
     * convert string type to int
     */
    public void convertStringTypeToInt(){
        // Any type string that is not recognised falls back to NORMAL_TYPE.
        mType = NORMAL_TYPE;
        if (mStringType.equals(NORMAL)){
            mType = NORMAL_TYPE;
        }

        if (mStringType.equals("addon")){
            mType = ADD_ON_TYPE;
        }

        if (mStringType.equals("web")){
            mType = WEB_TYPE;
        }

        if (mStringType.equals("execute")){
            mType = EXECUTE_TYPE;
        }

        // Checked last, so an empty type string always ends as NO_TYPE.
        if (TextUtils.isEmpty(mStringType)){
            mType = NO_TYPE;
        }
    }
}
