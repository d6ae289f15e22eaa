package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOpenHelper;

/**
 * The data of a resource node: names, descriptions, image urls, product fields and display
 * settings. They sit at the node's own level of the JSON and are saved as one "res_data" row.
 * Every value is kept as a string; a missing one is null.
 */
public class ResourceObjData extends ResourceObjBase {

    /**
     * The JSON keys, in the order of ResourceDBOpenHelper.DATA_COLUMNS.
     */
    private static final String[] KEYS = {
        "treecode", "resname", "resdesc", "reslongdesc", "sapcode", "prodcode", "resurl",
        "ressuburl", "showurl", "guideurl", "tmallurl", "filter", "spec", "guide", "mix",
        "serial", "serialdesc", "category", "discount", "order", "jump", "media", "dk",
        "ignore", "bgcolor", "bgimage", "titlecolor", "titlebtncolor", "price", "quantity",
        "leaf"
    };

    private static final int TREECODE = 0;
    private static final int NAME = 1;
    private static final int DESC = 2;
    private static final int LONG_DESC = 3;
    private static final int SAP_CODE = 4;
    private static final int PRODUCT_CODE = 5;
    private static final int RES_URL = 6;
    private static final int RES_SUB_URL = 7;
    private static final int SHOW_URL = 8;
    private static final int GUIDE_URL = 9;
    private static final int TMALL_URL = 10;
    private static final int FILTER = 11;
    private static final int SPEC = 12;
    private static final int GUIDE = 13;
    private static final int MIX = 14;
    private static final int SERIAL = 15;
    private static final int SERIAL_DESC = 16;
    private static final int CATEGORY = 17;
    private static final int DISCOUNT = 18;
    private static final int ORDER = 19;
    private static final int JUMP = 20;
    private static final int MEDIA = 21;
    private static final int DEFAULT = 22;
    private static final int IGNORE = 23;
    private static final int BG_COLOR = 24;
    private static final int BG_IMAGE = 25;
    private static final int TITLE_COLOR = 26;
    private static final int TITLE_BTN_COLOR = 27;
    private static final int PRICE = 28;
    private static final int QUANTITY = 29;
    private static final int LEAF = 30;

    private String[] mValues = new String[KEYS.length];

    /**
     * @param object the whole node object
     */
    public ResourceObjData(JSONObject object, Context context) {
        super(context);
        for (int i = 0; i < KEYS.length; i++) {
            if (object.has(KEYS[i])) {
                mValues[i] = object.optString(KEYS[i]);
            }
        }
    }

    /**
     * Reads the "res_data" row of this id; with no row every value stays null.
     */
    public ResourceObjData(int id, Context context) {
        super(context);
        mId = id;
        Cursor cursor = mResourceDBOperator.getResData(id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < KEYS.length; i++) {
                    mValues[i] = cursor.getString(cursor.getColumnIndex(ResourceDBOpenHelper.DATA_COLUMNS[i]));
                }
            }
            cursor.close();
        }
    }

    private ContentValues putDataToValue() {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < KEYS.length; i++) {
            cv.put(ResourceDBOpenHelper.DATA_COLUMNS[i], mValues[i]);
        }
        return cv;
    }

    /**
     * @return the new row id
     */
    public long insertResourceDataToDB() {
        return mResourceDBOperator.insertResData(putDataToValue());
    }

    /**
     * Updates the row of this id when it exists (returns the rows updated), otherwise inserts a
     * new row (returns its id).
     */
    public long updateResourceDataToDB(long id) {
        if (mResourceDBOperator.isExistedById("res_data", id)) {
            return mResourceDBOperator.updateResData(putDataToValue(), id);
        } else {
            return insertResourceDataToDB();
        }
    }

    public String getTreeCode() {
        return mValues[TREECODE];
    }

    public String getName() {
        return mValues[NAME];
    }

    public String getDesc() {
        return mValues[DESC];
    }

    public String getLongDesc() {
        return mValues[LONG_DESC];
    }

    public String getSapCode() {
        return mValues[SAP_CODE];
    }

    public String getProductCode() {
        return mValues[PRODUCT_CODE];
    }

    public String getResUrl() {
        return mValues[RES_URL];
    }

    public String getResSubUrl() {
        return mValues[RES_SUB_URL];
    }

    public String getShowUrl() {
        return mValues[SHOW_URL];
    }

    public String getGuideUrl() {
        return mValues[GUIDE_URL];
    }

    public String getTmallUrl() {
        return mValues[TMALL_URL];
    }

    /**
     * The news tags of this node, appended to its ancestors' filters without a separator.
     */
    public String getFilter() {
        return mValues[FILTER];
    }

    public String getSpec() {
        return mValues[SPEC];
    }

    public String getGuide() {
        return mValues[GUIDE];
    }

    public String getMix() {
        return mValues[MIX];
    }

    public String getSerial() {
        return mValues[SERIAL];
    }

    public String getSerialDesc() {
        return mValues[SERIAL_DESC];
    }

    public String getCategory() {
        return mValues[CATEGORY];
    }

    public String getDiscount() {
        return mValues[DISCOUNT];
    }

    public String getOrder() {
        return mValues[ORDER];
    }

    public String getJump() {
        return mValues[JUMP];
    }

    /**
     * The audio played when the node is opened.
     */
    public String getMedia() {
        return mValues[MEDIA];
    }

    /**
     * "dk": "1" when the node's login rule applies by default, "0" when it does not.
     */
    public String getDefault() {
        return mValues[DEFAULT];
    }

    /**
     * "ignore": "0" hidden when logged out, "1" hidden when logged in.
     */
    public String getIgnore() {
        return mValues[IGNORE];
    }

    /**
     * Colours are strings for Color.parseColor, e.g. "#ffffff".
     */
    public String getBgColor() {
        return mValues[BG_COLOR];
    }

    public String getBgImage() {
        return mValues[BG_IMAGE];
    }

    public String getTitleColor() {
        return mValues[TITLE_COLOR];
    }

    public String getTitleBtnColor() {
        return mValues[TITLE_BTN_COLOR];
    }

    /**
     * 0 when missing or not a number.
     */
    public float getPrice() {
        try {
            return Float.parseFloat(mValues[PRICE]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 when missing or not a number.
     */
    public int getQuantity() {
        try {
            return Integer.parseInt(mValues[QUANTITY]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "leaf" "1" marks a node without children; any other value means its children are to be
     * loaded.
     */
    public boolean isLeaf() {
        return "1".equals(mValues[LEAF]);
    }
}
