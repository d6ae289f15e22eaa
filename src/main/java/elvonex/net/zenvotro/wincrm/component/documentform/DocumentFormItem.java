/*
 * Turns one field description from a form template, given as JSON text or an already parsed
 * object, into a typed item that form views read through getters. Both constructors call set,
 * which copies each known key when it is present. set also turns the one-letter type and data-type
 * codes into the int constants and builds the option list. A JSON error anywhere in set stops
 * parsing at that key, so later fields keep their defaults. getTypeString and getDataTypeString
 * map the int constants back to the letters.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFormItem {

    /**
     * JSON keys read by set; the key, name, description and value keys are reused for each entry
     * of the options array.
     */
    public static final String SITEM_KEY = "itemkey";
    public static final String SITEM_NAME = "itemname";
    public static final String SITEM_VALUE = "itemvalue";
    public static final String SITEM_LEN = "itemlen";
    public static final String SITEM_DESC = "itemdesc";
    public static final String SITEM_TYPE = "itemtype";
    public static final String SITEM_REQUIRED = "required";
    public static final String SITEM_READONLY = "readonly";
    public static final String SITEM_REGX = "itemregx";
    public static final String SITEM_DATA_TYPE = "itemdatatype";
    public static final String SITEM_OPTIONS = "itemoptions";
    public static final String SITEM_BGCOLOR = "itembg";
    public static final String SITEM_ACTCODE = "actioncode";

    public static final int ITEM_TYPE_EDIT = 0;
    public static final int ITEM_TYPE_LABLE = 1;
    public static final int ITEM_TYPE_RADIO = 2;
    public static final int ITEM_TYPE_CHECKBOX = 3;
    public static final int ITEM_TYPE_IMAGE = 4;

    /**
     * Value kinds stored in datatype; without an itemdatatype key the field stays 0, the string
     * kind.
     */
    public static final int DATA_TYPE_STRING = 0;
    public static final int DATA_TYPE_DATE = 1;
    public static final int DATA_TYPE_FLOAT = 2;
    public static final int DATA_TYPE_INTEGER = 3;

    private String key;
    private String name;
    private String value;
    private String desc;
    private String actionCode;

    private int type;
    /**
     * Stays 0 when itemlen is absent; set uses 100 when the key is present but empty.
     */
    private int valueLen = 0;
    private int datatype;

    private boolean required = false;
    private boolean readOnly;

    private String checkRegx;
    private String bgColor = "#ffffff";

    /**
     * Letters for the item kinds; the image letter equals the integer data-type letter, but the
     * two are read from different keys and mapped by different methods.
     */
    private static String S_ITEM_TYPE_EDIT = "E";
    private static String S_ITEM_TYPE_LABLE = "L";
    private static String S_ITEM_TYPE_RADIO = "R";
    private static String S_ITEM_TYPE_CHECKBOX = "C";
    private static String S_ITEM_TYPE_IMAGE = "I";


    private static String S_DATA_TYPE_STRING = "S";
    private static String S_DATA_TYPE_DATE = "D";
    private static String S_DATA_TYPE_FLOAT = "F";
    private static String S_DATA_TYPE_INTEGER = "I";


    /**
     * Null unless the JSON held a non-empty options array; an empty array also leaves it null, so
     * callers of getOptions must check for null.
     */
    private List<OptionItem> mOptions;

    /**
     * A string that is not valid JSON is only logged, leaving a default item: edit type, string
     * data type, length 0 and a white background.
     */
    public DocumentFormItem(String jsonStr) {

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            set(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public DocumentFormItem(JSONObject jsonObj) {
        set(jsonObj);
    }

    /**
     * Each key is optional, and a missing key leaves the field's current value. All reads share
     * one try block, so the first JSONException ends parsing and the remaining keys are skipped. A
     * non-numeric itemlen or an itemoptions value that is not an array causes this.
     */
    private void set(JSONObject jsonObj) {
        try {
            if (jsonObj.has(SITEM_KEY)) {
                key = jsonObj.getString(SITEM_KEY);
            }

            if (jsonObj.has(SITEM_NAME)) {
                name = jsonObj.getString(SITEM_NAME);
            }

            if (jsonObj.has(SITEM_DESC)) {
                setDesc(jsonObj.getString(SITEM_DESC));
            }

            if (jsonObj.has(SITEM_TYPE)) {
                String st = jsonObj.getString(SITEM_TYPE);

                // The first four letters match in any case, while the image letter must match
                // exactly; any other code falls back to a label.
                if (st.equalsIgnoreCase(S_ITEM_TYPE_EDIT)) {
                    type = ITEM_TYPE_EDIT;
                } else if (st.equalsIgnoreCase(S_ITEM_TYPE_LABLE)) {
                    type = ITEM_TYPE_LABLE;
                } else if (st.equalsIgnoreCase(S_ITEM_TYPE_RADIO)) {
                    type = ITEM_TYPE_RADIO;
                } else if (st.equalsIgnoreCase(S_ITEM_TYPE_CHECKBOX)) {
                    type = ITEM_TYPE_CHECKBOX;
                } else if (st.equals(S_ITEM_TYPE_IMAGE)) {
                    type = ITEM_TYPE_IMAGE;
                } else {
                    type = ITEM_TYPE_LABLE;
                }
            }

            if (jsonObj.has(SITEM_VALUE)) {
                value = jsonObj.getString(SITEM_VALUE);
            }

            if (jsonObj.has(SITEM_LEN)) {
                // Read first as a string to catch an empty value: "" gives 100, while "20" or 20
                // gives 20 through getInt, which accepts numeric strings; text like "abc" makes
                // getInt throw and stops parsing.
                String len = jsonObj.getString(SITEM_LEN);
                if (!TextUtils.isEmpty(len)) {
                    valueLen = jsonObj.getInt(SITEM_LEN);
                } else {
                    valueLen = 100;
                }
            }

            if (jsonObj.has(SITEM_DATA_TYPE)) {
                String dt = jsonObj.getString(SITEM_DATA_TYPE);
                // Unknown data-type letters fall back to string, so a value like X is treated as
                // free text.
                if (dt.equalsIgnoreCase(S_DATA_TYPE_STRING)) {
                    datatype = DATA_TYPE_STRING;
                } else if (dt.equalsIgnoreCase(S_DATA_TYPE_DATE)) {
                    datatype = DATA_TYPE_DATE;
                } else if (dt.equalsIgnoreCase(S_DATA_TYPE_FLOAT)) {
                    datatype = DATA_TYPE_FLOAT;
                } else if (dt.equalsIgnoreCase(S_DATA_TYPE_INTEGER)) {
                    datatype = DATA_TYPE_INTEGER;
                } else {
                    datatype = DATA_TYPE_STRING;
                }
            }

            if (jsonObj.has(SITEM_REQUIRED)) {
                // Only a value whose string form is exactly 1 sets the flag; true, "yes" or 0 all
                // give false, and the read-only flag below follows the same rule.
                required = "1".equals(jsonObj.getString(SITEM_REQUIRED));
            }

            if (jsonObj.has(SITEM_READONLY)) {
                readOnly = "1".equals(jsonObj.getString(SITEM_READONLY));
            }

            if (jsonObj.has(SITEM_REGX)) {
                String sz = jsonObj.getString(SITEM_REGX);
                if ("".equals(sz)) {
                    checkRegx = "";
                } else {
                    checkRegx = sz;
                }
            }

            if (jsonObj.has(SITEM_OPTIONS)) {
                JSONArray jsa = jsonObj.getJSONArray(SITEM_OPTIONS);
                if (jsa != null && jsa.length() > 0) {
                    // The list is assigned before the loop, so if an entry is not a JSON object,
                    // getJSONObject throws and the list keeps only the options read up to that
                    // point.
                    mOptions = new ArrayList<OptionItem>();
                    int n = jsa.length();

                    for (int i = 0; i < n; i++) {

                        JSONObject js = jsa.getJSONObject(i);
                        // Option entries reuse the item keys: itemkey becomes mId, and each
                        // missing key leaves that option field null.
                        OptionItem item = new OptionItem();

                        if (js.has(SITEM_KEY)) {
                            item.mId = js.getString(SITEM_KEY);
                        }

                        if (js.has(SITEM_NAME)) {
                            item.mName = js.getString(SITEM_NAME);
                        }

                        if (js.has(SITEM_DESC)) {
                            item.mDesc = js.getString(SITEM_DESC);
                        }

                        if (js.has(SITEM_VALUE)) {
                            item.mValue = js.getString(SITEM_VALUE);
                        }

                        mOptions.add(item);
                    }
                }
            }

            if (jsonObj.has(SITEM_BGCOLOR)) {
                bgColor = jsonObj.getString(SITEM_BGCOLOR);
            }

            if (jsonObj.has(SITEM_ACTCODE)) {
                actionCode = jsonObj.getString(SITEM_ACTCODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of the letter mapping in set, driven only by the argument rather than this item's
     * own type; a value outside the five constants returns null.
     */
    public String getTypeString(int type) {

        String result = null;

        switch (type) {
            case ITEM_TYPE_EDIT:
                result = S_ITEM_TYPE_EDIT;
                break;

            case ITEM_TYPE_LABLE:
                result = S_ITEM_TYPE_LABLE;
                break;

            case ITEM_TYPE_RADIO:
                result = S_ITEM_TYPE_RADIO;
                break;

            case ITEM_TYPE_CHECKBOX:
                result = S_ITEM_TYPE_CHECKBOX;
                break;

            case ITEM_TYPE_IMAGE:
                result = S_ITEM_TYPE_IMAGE;
                break;
        }

        return result;
    }


    /**
     * Same reverse lookup for data types; for example 2 yields F and 7 yields null.
     */
    public String getDataTypeString(int type) {
        String result = null;

        switch (type) {
            case DATA_TYPE_STRING:
                result = S_DATA_TYPE_STRING;
                break;

            case DATA_TYPE_DATE:
                result = S_DATA_TYPE_DATE;
                break;

            case DATA_TYPE_FLOAT:
                result = S_DATA_TYPE_FLOAT;
                break;

            case DATA_TYPE_INTEGER:
                result = S_DATA_TYPE_INTEGER;
                break;
        }
        return result;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }


    /**
     * @return the valueLen
     */
    public int getValueLen() {
        return valueLen;
    }


    /**
     * @param valueLen the valueLen to set
     */
    public void setValueLen(int valueLen) {
        this.valueLen = valueLen;
    }


    /**
     * @return the required
     */
    public boolean getRequired() {
        return required;
    }


    /**
     * @param required the required to set
     */
    public void setRequired(boolean required) {
        this.required = required;
    }


    /**
     * @return the readOnly
     */
    public boolean isReadOnly() {
        return readOnly;
    }


    /**
     * @param readOnly the readOnly to set
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    /**
     * @return the checkRegx
     */
    public String getCheckRegx() {
        return checkRegx;
    }


    /**
     * @param checkRegx the checkRegx to set
     */
    public void setCheckRegx(String checkRegx) {
        this.checkRegx = checkRegx;
    }


    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }


    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }


    /**
     * @return the datatype
     */
    public int getDatatype() {
        return datatype;
    }


    /**
     * @param datatype the datatype to set
     */
    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public List<OptionItem> getOptions() {
        return mOptions;
    }

    /**
     * Hashes by key, so items with the same key produce the same hash; an item without a key falls
     * back to the identity hash.
     */
    public int hashCode() {
        return key == null ? super.hashCode() : key.hashCode();
    }

    /**
     * Converts the stored color text with Color.parseColor, which throws IllegalArgumentException
     * for text it cannot read. An empty value is first replaced, and kept, as fully transparent.
     */
    public int getBgColor() {
        if (TextUtils.isEmpty(bgColor)) {
            bgColor = "#00000000";
        }
        return Color.parseColor(bgColor);
    }

    /**
     * One entry of the options array, filled field by field in set; as an inner class each
     * instance holds a reference to its item.
     */
    public class OptionItem {
        public String mId;
        public String mName;
        public String mDesc;
        public String mValue;
    }

    public String getActionCode() {
        return actionCode;
    }
}
