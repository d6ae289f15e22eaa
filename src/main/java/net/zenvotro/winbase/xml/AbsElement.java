/*
 * Shared base for the XML mapping nodes. Each subclass writes one piece of a bean with toXml and
 * reads it back with fromXml. It uses name as the XML name and fieldInParent as the public field
 * it reads or sets by reflection. convertBasic and assignBasic turn XML text into a field value
 * for the basic types.
 */
package net.zenvotro.winbase.xml;

import java.lang.reflect.Field;

import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.Utils;

import org.w3c.dom.Element;

abstract class AbsElement {

    public String name;
    public Field fieldInParent;

    public abstract void toXml(StrBuilder sb, Object obj) throws Exception;

    public abstract void fromXml(Element ele, Object obj) throws Exception;

    /**
     * String passes through unchanged, even when null or empty. For other types, an empty input
     * gives null for Number subclasses and Boolean, and false for boolean. Other primitives get a
     * Byte zero, which Field.set widens into numeric fields, and any other type throws.
     */
    public static Object convertBasic(Class<?> typeObj, String s) throws Exception {
        if (typeObj == String.class) {
            return s;
        }

        if (Utils.isEmpty(s)) {
            Class superCls = typeObj.getSuperclass();
            if (Number.class == superCls) {
                return null;
            } else if (typeObj == Boolean.class) {
                return null;
            } else if (typeObj == boolean.class) {
                return false;
            } else if (typeObj.isPrimitive()) {
                return (byte) 0;
            }
            throw new Exception("Unknown Field type: " + typeObj);
        }

        // Non-empty text is parsed by the wrapper's valueOf, so "abc" for an int throws
        // NumberFormatException. For a Boolean, any text other than a case-insensitive true gives
        // false.
        if (typeObj == boolean.class || typeObj == Boolean.class) {
            return Boolean.valueOf(s);
        } else if (typeObj == int.class || typeObj == Integer.class) {
            return Integer.valueOf(s);
        } else if (typeObj == long.class || typeObj == Long.class) {
            return Long.valueOf(s);
        } else if (typeObj == byte.class || typeObj == Byte.class) {
            return Byte.valueOf(s);
        } else if (typeObj == char.class) {
            return s.charAt(0);
        } else if (typeObj == Character.class) {
            return s.charAt(0);
        } else if (typeObj == short.class || typeObj == Short.class) {
            return Short.valueOf(s);
        } else if (typeObj == float.class || typeObj == Float.class) {
            return Float.valueOf(s);
        } else if (typeObj == double.class || typeObj == Double.class) {
            return Double.valueOf(s);
        }

        throw new Exception("Unknown Field type: " + typeObj);
    }

    /**
     * Conversion follows the field's declared type, and the field must be accessible to Field.set.
     */
    public static void assignBasic(Field f, Object obj, String s) throws Exception {
        Class<?> fieldType = f.getType();
        Object vobj = convertBasic(fieldType, s);
        f.set(obj, vobj);
    }
}
