/*
 * Maps one basic-type field to the element's own body text. toXml appends the escaped value
 * between the tags. fromXml reads the element's text content, trims it unless trim is off, and
 * converts it with assignBasic.
 */
package net.zenvotro.winbase.xml;

import net.zenvotro.winbase.utils.StrBuilder;

import org.w3c.dom.Element;

/**
 * Please NOTE: only ONE MText of MElement is allowed.
 *
 * Java's basic-type With(<!CDATA[[>) OR Without(<!CDATA[[>) LIKE attributes putting in Element !
 * <abs v="9.2">3.1926<!CDATA[[>v</abs>
 */
class MText extends AbsElement {

    /**
     * Set from XText.trim() by MElement.get; when on, " 3.5 " reads as 3.5 for a Double field.
     */
    public boolean trim = true;

    @Override
    public void toXml(StrBuilder sb, Object obj) throws IllegalArgumentException, IllegalAccessException {
        Object value = fieldInParent.get(obj);
        // A null value writes nothing, and if there are no other children the element becomes
        // self-closing.
        if (value != null) {
            sb.append(escapeXml(value.toString()));
        }
    }

    /**
     * Escapes the value rather than wrapping it in CDATA: a&b is written as a&amp;b.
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
        String s = ele.getTextContent();

        if (this.trim == true) {
            s = s.trim();
        }

        assignBasic(fieldInParent, obj, s);
    }

}
