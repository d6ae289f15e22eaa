/*
 * Converts between models and flat JSON objects, using arrays of field names supplied through the
 * setters. pack(BaseModel) gathers the named fields with getField into a map and serializes it.
 * unpack parses a JSON string, reads every top-level key as a string and writes the configured
 * names back into the model with setField. Further overloads serialize plain maps, and genRequest
 * builds a request body from arbitrary values. A name array that was never set is skipped.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;

public class JSONPackHelper {

    private String[] packParams;
    private String[] optionalPackParams;
    private String[] unpackParams;
    private String[] optionalUnpackParams;
    private String[] signParams;

    public String[] getPackParams() {
        return packParams;
    }

    public void setPackParams(String... packParams) {
        this.packParams = packParams;
    }

    public String[] getOptionalPackParams() {
        return optionalPackParams;
    }

    public void setOptionalPackParams(String... optionalPackParams) {
        this.optionalPackParams = optionalPackParams;
    }

    public String[] getUnpackParams() {
        return unpackParams;
    }

    public void setUnpackParams(String... unpackParams) {
        this.unpackParams = unpackParams;
    }

    public String[] getOptionalUnpackParams() {
        return optionalUnpackParams;
    }

    public void setOptionalUnpackParams(String... optionalUnpackParams) {
        this.optionalUnpackParams = optionalUnpackParams;
    }

    public String[] getSignParams() {
        return signParams;
    }

    public void setSignParams(String... signParams) {
        this.signParams = signParams;
    }

    /**
     * Required pack names must be present; optional pack names are copied when set. A field that is
     * null is dropped, because JSONObject.put with a null value removes the key.
     */
    public String pack(BaseModel model) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Required names go first with optional=false, so a null field throws before anything is
        // serialized; optional names follow and may add null entries.
        getMapFromModel(model, map, getPackParams(), false);
        getMapFromModel(model, map, getOptionalPackParams(), true);
        return pack(map);
    }

    /**
     * Any exception from put is rethrown as a plain Exception carrying only its message, so the
     * original type and stack trace are lost.
     */
    public String pack(Map<String, String> keyValues) throws Exception {
        Set<String> keys = keyValues.keySet();
        JSONObject json = new JSONObject();
        for (String key : keys) {
            try {
                json.put(key, keyValues.get(key));
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
        return json.toString();
    }


    /**
     * Accepts values of any type, so numbers, booleans and nested JSON keep their JSON types in
     * the output.
     */
    public String pack(int tag, Map<String, Object> keyValues) throws Exception {
        Set<String> keys = keyValues.keySet();
        JSONObject json = new JSONObject();
        for (String key : keys) {
            try {
                json.put(key, keyValues.get(key));
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
        return json.toString();
    }

    /**
     * Every value is read with getString, so numbers and nested objects arrive in their string
     * form. Names in unpackParams and optionalUnpackParams are set, and absent ones are set to null.
     */
    public void unpack(BaseModel model, String string) throws Exception {
        // Malformed input makes this constructor throw JSONException before the model is touched.
        JSONObject json = new JSONObject(string);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<?> keys = json.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, json.getString(key));
        }
        // Both calls pass optional=true, so unpack never throws for a missing name.
        setMapToModel(model, map, getUnpackParams(), true);
        setMapToModel(model, map, getOptionalUnpackParams(), true);
    }

    /**
     * Copies each named value from map into the model. When optional is false, a missing or null
     * value throws before its setField, and names earlier in the array stay set.
     */
    protected void setMapToModel(BaseModel model, Map<String, String> map,
                                 String[] paramNames, boolean optional) throws Exception {
        if (null != paramNames) {
            for (String p : paramNames) {
                String value = map.get(p);
                if (!optional && value == null) {
                    throw new Exception("BaseModel 中不存在 <" + p + "> 字段");
                }
                model.setField(p, value);
            }
        }
    }

    /**
     * Reads each name with getField into map, throwing on a null value only for required names;
     * entries added before the throw stay in map.
     */
    protected void getMapFromModel(BaseModel model,
                                   Map<String, String> map, String[] paramNames, boolean optional)
            throws Exception {
        if (null != paramNames) {
            for (String p : paramNames) {
                String value = model.getField(p);
                if (!optional && value == null) {
                    throw new Exception("BaseModel 中不存在 <" + p + "> 字段");
                }
                map.put(p, value);
            }
        }
    }

    /**
     * Values keep their JSON types. If put throws a JSONException, its stack trace is printed and
     * the object built up to that entry is returned.
     */
    public String genRequest(Map<String, Object> userInfo) {
        JSONObject obj = new JSONObject();
        try {
            Set<Map.Entry<String, Object>> set = userInfo.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
