/*
 * Maps a List field to repeated sibling child elements that share one name, with no wrapper
 * element around them. Basic item types are written as text elements and parsed with convertBasic.
 * Bean items are written and read through mElement, the shared mapping set by MElement.get, and
 * created with the item class's no-argument constructor.
 */
package net.zenvotro.winbase.xml;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * List field mapped to repeated child elements
 */
class MList extends AbsElement {

    /**
     * Item class taken from the field's generic type, such as Integer for List<Integer>.
     */
    public Class<?> acturalType;
    /**
     * Mapping used for bean items; it is left unset when the item type is basic.
     */
    public AbsElement mElement;

    public boolean isItemTypeBasic() {
        return Utils.isBasicType(acturalType);
    }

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
    public void toXml(StrBuilder sb, Object obj) throws Exception {
        List list = (List) fieldInParent.get(obj);
        // A null or empty list writes nothing, and reading then yields an empty list, so null does
        // not survive a round trip.
        if (list == null || list.isEmpty())
            return;

        // <report>3</report>
        // <report>5</report>
        if (isItemTypeBasic()) {
            for (Object item : list) {
                // String.valueOf writes a null item as the text null.
                sb.append("<", name, ">", escapeXml(String.valueOf(item)), "</", name, ">");
            }
        } else {
            for (Object item : list) {
                mElement.toXml(sb, item);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fromXml(Element ele, Object obj) throws Exception {
        List<Node> tmp = Utils.getChildren(ele, name);

        // A new ArrayList always replaces the field, even when no matching children exist.
        ArrayList<Object> listObj = new ArrayList<Object>();
        for (Node node : tmp) {

            Element childEle = (Element) node;
            if (childEle == null)
                continue;

            // <array><i>3</i> <i>4</i></array>
            if (isItemTypeBasic()) {
                // Item text is used untrimmed, so <i> 3 </i> in an Integer list throws
                // NumberFormatException.
                String s = childEle.getTextContent();
                Object v = convertBasic(acturalType, s);
                listObj.add(v);
            } else {
                Object ob = acturalType.newInstance();

                mElement.fromXml(childEle, ob);
                listObj.add(ob);
            }
        }

        fieldInParent.set(obj, listObj);
    }
}
