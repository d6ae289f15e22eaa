/*
 * Maps one basic-type bean field to a child element that holds only its text, such as
 * <count>3</count>. toXml writes the value escaped, and fromXml reads the first matching child and
 * converts it through assignBasic.
 */
package net.zenvotro.winbase.xml;

import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.Utils;

import org.w3c.dom.Element;

/**
 * Java's basic-type Only LIKE Element, but we treat it as a ELEMENT Java Bean
 * AND it IS a Java Field/Element.
 */
class MElementText extends AbsElement {

    @Override
    public void toXml(StrBuilder sb, Object obj) throws Exception {
        Object value = fieldInParent.get(obj);
        // A null value writes <name/>. For a String field that tag reads back as an empty string,
        // while a missing child reads back as null.
        if (value == null) {
            sb.append("<", name, "/>");
        } else {
            sb.append("<", name, ">", escapeXml(value.toString()), "</", name, ">");
        }
    }

    /**
     * Same five-character escape as the other mappers: 1<2 becomes 1&lt;2.
     */
    private static String escapeXml(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&apos;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void fromXml(Element ele, Object obj) throws Exception {
        Element childEle = Utils.getFirstChild(ele, name);
        String s = null;
        if (childEle != null) {
            s = childEle.getTextContent();
        }

        assignBasic(fieldInParent, obj, s);
    }
}
