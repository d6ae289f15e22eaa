/*
 * Maps between org.json values and Java objects by reflection over @JsonColumn fields. Reading
 * runs fromJSONObject, then fromValue for each field, which converts scalars, goes into
 * fromJSONArray for lists, and into fromJSONObjectByClass for nested objects, which are built with
 * their no-argument constructor. Writing mirrors this: toValue keeps scalars, turns lists into a
 * JSONArray through toJSONArray, and turns other objects into a JSONObject through toJSONObject.
 * columns supplies the field list for both directions, so each field is written under the same key
 * it is read from.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json的实现：按@JsonColumn在json和对象之间映射。
 * 只映射带注解的非static字段（含父类的），键名为注解的value，为空时用字段名。
 * opt=false的键缺失时抛出JSONException；opt=true的键缺失或为null时字段保持原值。
 * 字段类型：String、int/long/double/boolean（也接受数字文本）、List/ArrayList&lt;T&gt;（按泛型参数转换元素）、其他对象（按其注解字段递归）。
 */
public class JsonMaper {

    /**
     * Each element goes through fromValue with elementClass, so a JSON null element becomes a null
     * entry in the list.
     */
    public static ArrayList fromJSONArray(JSONArray jsonArray, Class<?> elementClass) throws Exception {
        ArrayList list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromValue(jsonArray.get(i), elementClass, null));
        }
        return list;
    }

    public static void fromJSONObject(JSONObject json, Object dest) throws Exception {
        for (Field field : columns(dest.getClass())) {
            String key = keyOf(field);
            // A required key that holds JSON null still reaches fromValue and sets the field to
            // null, which throws IllegalArgumentException on a primitive field.
            if (field.getAnnotation(JsonColumn.class).opt() && json.isNull(key)) {
                continue;
            }
            // getGenericType keeps the List's type argument, which fromValue needs in order to
            // convert list elements.
            field.set(dest, fromValue(json.get(key), field.getType(), field.getGenericType()));
        }
    }

    public static Object fromJSONObjectByClass(JSONObject json, Class<?> dataCls) throws Exception {
        // setAccessible allows a private no-argument constructor; a class without one throws
        // NoSuchMethodException.
        Constructor<?> c = dataCls.getDeclaredConstructor();
        c.setAccessible(true);
        Object dest = c.newInstance();
        fromJSONObject(json, dest);
        return dest;
    }

    public static JSONArray toJSONArray(List<?> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (Object item : list) {
            arr.put(toValue(item));
        }
        return arr;
    }

    public static void toJSONObject(Object data, JSONObject json) throws Exception {
        for (Field field : columns(data.getClass())) {
            // A null field value is passed to JSONObject.put, which removes the key for null, so
            // null fields are left out of the output.
            json.put(keyOf(field), toValue(field.get(data)));
        }
    }

    public static String toJSONString(Object data) throws Exception {
        return toValue(data).toString();
    }

    public static String toJSONString(Object data, int indent) throws Exception {
        Object value = toValue(data);
        // data must be a List or a mapped object; a String, Number or Boolean comes back from
        // toValue unchanged and fails this cast.
        return value instanceof JSONArray ? ((JSONArray) value).toString(indent)
                : ((JSONObject) value).toString(indent);
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the class up to, but not including, Object, so annotated fields of
        // superclasses are included after the subclass's own fields.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(JsonColumn.class) && !Modifier.isStatic(f.getModifiers())) {
                    // Made accessible here, so that private fields can be both read and written by
                    // the callers.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String keyOf(Field field) {
        String key = field.getAnnotation(JsonColumn.class).value();
        // An empty annotation value falls back to the Java field name.
        return key.length() == 0 ? field.getName() : key;
    }

    private static Object fromValue(Object value, Class<?> type, Type genericType) throws Exception {
        // JSON null becomes Java null whatever the target type is.
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            // Any JSON value, including a number or a nested object, becomes its toString text.
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            // Numbers are narrowed with intValue, so 3.9 gives 3. Text is trimmed and parsed, so "
            // 42 " gives 42, and text that is not a number throws NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf gives true only for "true" in any case; other text such as "1" gives
            // false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        } else if (List.class.isAssignableFrom(type)) {
            // The field has to be declared with a plain class as its type argument, such as
            // List<Item>, because the argument is cast to Class.
            Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            return fromJSONArray((JSONArray) value, (Class<?>) elementType);
        }
        // Any other type is treated as a mapped object, and the JSON value has to be a JSONObject.
        return fromJSONObjectByClass((JSONObject) value, type);
    }

    private static Object toValue(Object value) throws Exception {
        // null and scalars are returned unchanged so that JSONObject and JSONArray store them
        // directly.
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            return value;
        } else if (value instanceof List) {
            return toJSONArray((List<?>) value);
        }
        // Any other value is written through its annotated fields, so an object with none becomes
        // {}.
        JSONObject json = new JSONObject();
        toJSONObject(value, json);
        return json;
    }
}
