package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a node's view shows its children: a list of elements such as
 * {"elements":[{"type":"I","data":"resurl","max":"3"},{"type":"T","data":"resname"}]}.
 * The param object is saved as its JSON text in one "res_para" row.
 */
public class ResourceObjParameter extends ResourceObjBase {

    private static final String ELEMENTS = "elements";

    /**
     * The elements in the order given.
     */
    public ArrayList<ParaElement> mParameters = new ArrayList<ParaElement>();

    /**
     * The param object as given, saved as text.
     */
    private String mParams;

    /**
     * One element: "type" ("I" image, "T" text), "data" (the data key shown, e.g. "resurl",
     * "ressuburl", "resname", "resdesc") and any other attribute such as "max" (columns).
     */
    public static class ParaElement {

        private HashMap<String, String> mAttrs = new HashMap<String, String>();

        public ParaElement(JSONObject object) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mAttrs.put(key, object.optString(key));
            }
        }

        public String getType() {
            return mAttrs.get("type");
        }

        public String getData() {
            return mAttrs.get("data");
        }

        /**
         * @return the attribute's value, or null when it is missing
         */
        public String getValue(String attr) {
            return mAttrs.get(attr);
        }
    }

    public ResourceObjParameter(JSONObject object, Context context) {
        super(context);
        parse(object);
    }

    /**
     * Reads the "res_para" row of this id; with no row the list stays empty.
     */
    public ResourceObjParameter(int id, Context context) {
        super(context);
        mId = id;
        Cursor cursor = mResourceDBOperator.getPara(id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    parse(new JSONObject(cursor.getString(cursor.getColumnIndex("params"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    private void parse(JSONObject object) {
        mParams = object.toString();
        try {
            if (object.has(ELEMENTS)) {
                JSONArray elements = object.getJSONArray(ELEMENTS);
                for (int i = 0; i < elements.length(); i++) {
                    mParameters.add(new ParaElement(elements.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ContentValues putDataToValue() {
        ContentValues cv = new ContentValues();
        cv.put("params", mParams);
        return cv;
    }

    /**
     * @return the new row id
     */
    public long insertResourceObjParaToDB() {
        return mResourceDBOperator.insertPara(putDataToValue());
    }

    /**
     * Updates the row of this id when it exists (returns the rows updated), otherwise inserts a
     * new row (returns its id).
     */
    public long updateResourceObjParaToDB(long id) {
        if (mResourceDBOperator.isExistedById("res_para", id)) {
            return mResourceDBOperator.updatePara(putDataToValue(), id);
        } else {
            return insertResourceObjParaToDB();
        }
    }
}
