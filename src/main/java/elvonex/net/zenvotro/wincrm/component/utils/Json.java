package elvonex.net.zenvotro.wincrm.component.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json转换工具类（json字符串转class，json窜转class，class转josn等）
 */
public class Json {
    /**
     * 将jsonArray转化成arrayList
     * 
     * @param jsonArray 需要转换的json源文件
     * @param elementClass 转化类型对应的class文件名
     * @return 按照elementClass规则将json转成的arrayList
     */
    public static ArrayList from(JSONArray jsonArray, Class<?> elementClass) throws Exception {

        // Every method here delegates to JsonMaper and passes its exceptions through unchanged.
        return JsonMaper.fromJSONArray(jsonArray, elementClass);
    }

    /**
     * 将jsonobject转化成json对象
     * 
     * @param json 需要转换的json源文件
     * @param dest 用于存放json的对象
     */
    public static void from(JSONObject json, Object dest) throws Exception {

        JsonMaper.fromJSONObject(json, dest);
    }

    /**
     * 解析json字符串
     * 
     * @param dataStr 需求需要解析的json字符串
     * @param dataCls json字符串需要转化成的对象
     */
    public static <T> T from(String dataStr, Class<T> dataCls) throws Exception {

        // Throws if dataStr does not parse as a JSON object. A top-level array is not accepted
        // here.
        return from(new JSONObject(dataStr), dataCls);
    }

    /**
     * 解析json字符串
     * 
     * @param dataStr 需要解析的json字符串
     * @param dest 存放该json数据的json对象
     */
    public static void from(String dataStr, Object dest) throws Exception {

        from(new JSONObject(dataStr), dest);
    }

    /**
     * 解析jsonobject
     * 
     * @param json 需要解析的json对象
     * @param dataCls json对象需要转化成的对象
     * @return 经过转化后对象
     */
    public static <T> T from(JSONObject json, Class<T> dataCls) throws Exception {

        // The cast is unchecked, so a mismatch between the result and dataCls surfaces later at
        // the caller.
        return (T) JsonMaper.fromJSONObjectByClass(json, dataCls);
    }

    /**
     * 转换list转成jsonarray
     * 
     * @param list 需要转化成json的对象集合
     * return 经过转化后的jsonarray
     */
    public static JSONArray to(List<?> list) throws Exception {

        return JsonMaper.toJSONArray(list);
    }

    /**
     * 将对象转换成json对象
     * 
     * @param data 原对象
     * @param json 转化后的json对象
     */
    public static void to(Object data, JSONObject json) throws Exception {

        JsonMaper.toJSONObject(data, json);
    }

    /**
     * 将对象按照压缩格式转化成json字符串
     * 
     * @param data 原对象
     * @return 转化成压缩格式后的json字符串
     */
    public static String to(Object data) throws Exception {

        // Compact output with no whitespace. Use the indent overload for readable output.
        return JsonMaper.toJSONString(data);
    }

    /**
     * 将对象按照正常格式转化成json字符串
     * @param data 原对象
     * @param indent 转化的格式，按几个空格为一层
     */
    public static String to(Object data, int indent) throws Exception {

        // indent is the number of spaces added per nesting level.
        return JsonMaper.toJSONString(data, indent);
    }
}
