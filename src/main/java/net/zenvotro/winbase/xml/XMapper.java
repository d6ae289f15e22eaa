package net.zenvotro.winbase.xml;

import java.io.File;
import java.io.InputStream;

import net.zenvotro.winbase.utils.Utils;

import org.w3c.dom.Element;

/**
 * Bean classes need a public no-arg constructor and public annotated fields.
 */
public class XMapper {

    /**
     * convert Java's obj to Xml format string
     * <p>
     * this method can handle
     * <ul>
     * <li>XML attributes/text/element</li>
     * <li>Element-filed of Java</li>
     * <li>Java.List</li>
     * <li>Java bean as normal field</li>
     * </ul>
     * </p>
     *
     * @param obj     java bean, [null] gives "null"
     * @param docType [true] append XML document head <?xml version="1.0"
     *                encoding="UTF-8"?> [false] don't add XML document head
     */
    public static String toXml(Object obj, boolean docType) throws Exception {
        return XMapperInner.toXml(obj, docType);
    }

    /**
     * generate Java bean of type rootClass from XML
     */
    public static <T> T fromXml(String xml, Class<T> rootClass) throws Exception {
        return (T) XMapperInner.fromXml(xml, rootClass);
    }

    /**
     * Maps from an already parsed element. The element's own name is not checked against the
     * class.
     */
    public static <T> T fromXml(Element element, Class<T> rootClass) throws Exception {
        return (T) XMapperInner.fromXml(element, rootClass);
    }

    public static <T> T fromXml(File xmlFile, Class<T> rootClass) throws Exception {
        return (T) XMapperInner.fromXml(xmlFile, rootClass);
    }

    public static <T> T fromXml(InputStream is, Class<T> rootClass) throws Exception {
        // The stream is read as UTF-8, whatever the XML declaration says.
        String s = Utils.saveStreamToString(is, "UTF-8");
        return (T) XMapperInner.fromXml(s, rootClass);
    }
}
