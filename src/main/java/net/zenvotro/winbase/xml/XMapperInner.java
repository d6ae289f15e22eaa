/*
 * Carries out XMapper's conversions: each call looks up the cached MElement for the bean's class
 * and hands the writing or parsing to it.
 */
package net.zenvotro.winbase.xml;

import java.io.File;

import net.zenvotro.winbase.utils.Utils;

import org.w3c.dom.Element;

class XMapperInner {

    /**
     * Prepended only when toXml is asked for a header; it ends with a newline before the root tag.
     */
    private static final String docType = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    public static String nullElement() {
        return "null";
    }

    public static String toXml(Object obj, boolean docType) throws Exception {
        String s;
        // A null object gives the literal text null, with no header even when docType is true.
        if (obj == null) {
            s = nullElement();
        } else {
            MElement element = MElement.get(obj.getClass());
            s = element.toXml(obj);
            if (docType) {
                s = XMapperInner.docType + s;
            }
        }
        return s;
    }

    public static Object fromXml(String xml, Class<?> rootClass) throws Exception {
        // The root class needs an accessible no-argument constructor, since the bean is created
        // before the mapping is built or the XML is parsed.
        Object obj = rootClass.newInstance();
        MElement element = MElement.get(rootClass);
        element.fromXml(xml, obj);
        return obj;
    }

    public static Object fromXml(Element root, Class<?> rootClass) throws Exception {
        Object obj = rootClass.newInstance();
        MElement element = MElement.get(rootClass);
        element.fromXml(root, obj);
        return obj;
    }

    public static Object fromXml(File xmlFile, Class<?> rootClass) throws Exception {
        // The file is read as UTF-8 text and then parsed through the string path.
        String text = Utils.readFileUTF8(xmlFile);
        Object ret = fromXml(text, rootClass);
        return ret;
    }

}
