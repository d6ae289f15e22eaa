/*
 * Maps one basic-type bean field to an XML attribute: toXml writes it as name="value" after the
 * element name, and fromXml reads it back through assignBasic.
 */
package net.zenvotro.winbase.xml;

import net.zenvotro.winbase.utils.StrBuilder;

import org.w3c.dom.Element;

/**
 * Element's attribute
 */
class MAttribute extends AbsElement {

    @Override
    public void toXml(StrBuilder sb, Object obj) throws IllegalArgumentException, IllegalAccessException {
        sb.append(" ", name, "=");
        Object v = fieldInParent.get(obj);
        // A null field is written as an empty attribute. A missing attribute also reads back as an
        // empty string, so both go through convertBasic's empty-input rules.
        if (v == null) {
            sb.append("\"\"");
        } else {
            sb.append("\"", escapeXml(v.toString()), "\"");
        }
    }

    /**
     * Replaces the five XML special characters so a quote in the value cannot end the attribute
     * early: a"b becomes a&quot;b.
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
        String s = ele.getAttribute(name);
        assignBasic(fieldInParent, obj, s);
    }

}
