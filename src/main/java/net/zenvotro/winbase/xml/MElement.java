/*
 * Builds and caches a reflective mapping from a bean class to an XML element, then uses it to
 * write and parse beans. get scans the class's public fields once and sorts each annotated field
 * into attributes, one body-text field, basic-type child elements, nested bean elements or lists,
 * caching the result per class. toXml writes the start tag and attributes, then renders the
 * children into a separate buffer so an empty body collapses to a self-closing tag. fromXml parses
 * a string with the DOM parser and fills the bean from the root element down, creating nested
 * beans and lists as it goes.
 */
package net.zenvotro.winbase.xml;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.TypeWrap;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.xml.annotation.XAttr;
import net.zenvotro.winbase.xml.annotation.XElement;
import net.zenvotro.winbase.xml.annotation.XText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Mapping between a Java bean class and an XML element
 */
class MElement extends AbsElement {

    /**
     * One mapping per bean class, filled by get(). Element fields get their own copy holding their
     * name and fieldInParent; list items share the entry and keep the name set by the last list.
     */
    private static Map<Class<?>, MElement> allInfo = new ConcurrentHashMap<Class<?>, MElement>(32);

    /**
     * Class instantiated with newInstance when a nested element is read, so it needs an accessible
     * no-argument constructor.
     */
    public Class<?> cls;
    public MText textField;
    public List<MAttribute> attrs = new ArrayList<MAttribute>();
    public List<MElement> elements = new ArrayList<MElement>();
    public List<MElementText> textFieldElement = new ArrayList<MElementText>();
    public List<MList> listes = new ArrayList<MList>();

    /**
     * The root element's name is not compared with name, so any root tag is mapped onto obj.
     */
    public void fromXml(String xml, Object obj) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // don't resolve external entities
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser doesn't support these features
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        ByteArrayInputStream bin = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        Document doc = db.parse(bin);
        Element root = doc.getDocumentElement();
        fromXml(root, obj);
    }

    /**
     * Fills srcObj from the body text, attributes, child elements and lists of ele.
     */
    @Override
    public void fromXml(Element ele, Object srcObj) throws Exception {
        if (textField != null) {
            textField.fromXml(ele, srcObj);
        }

        for (MAttribute att : attrs) {
            att.fromXml(ele, srcObj);
        }

        for (MElementText met : textFieldElement) {
            met.fromXml(ele, srcObj);
        }

        // A nested element missing from the XML sets the field to null, overwriting any value the
        // constructor gave it. When the element is present, a new instance is stored in the field
        // first and then filled recursively.
        for (MElement e : elements) {
            Element childEle = Utils.getFirstChild(ele, e.name);
            if (childEle != null) {
                Object fieldObj = e.cls.newInstance();
                e.fieldInParent.set(srcObj, fieldObj);
                e.fromXml(childEle, fieldObj);
            } else {
                e.fieldInParent.set(srcObj, null);
            }
        }

        for (MList ls : listes) {
            ls.fromXml(ele, srcObj);
        }
    }

    /**
     * Element meta info is also Java's type, cache it
     */
    public static synchronized MElement get(Class<?> cls) throws Exception {
        {
            MElement ret = allInfo.get(cls);
            if (ret != null) {
                return ret;
            }
        }

        // The entry is cached before its fields are scanned, so a class that refers to itself,
        // directly or through other beans, finds this entry on the recursive get call instead of
        // recursing without end. Because get is synchronized, other callers wait until the entry
        // is complete.
        MElement info = new MElement();
        allInfo.put(cls, info);
        info.cls = cls;

        // global alias name for this Java bean
        XElement annoElement = (XElement) cls.getAnnotation(XElement.class);
        // Example: a class Order whose XElement has no value is written as <Order>.
        if (annoElement != null && Utils.notEmpty(annoElement.value())) {
            info.name = annoElement.value();
        } else {
            info.name = cls.getSimpleName();
        }

        // for every field
        Field[] fields = cls.getFields();
        // The checks run XAttr, then XElement, then XText, and each match ends with continue, so a
        // field carrying several annotations is mapped only by the first one found.
        for (Field f : fields) {
            // this field's attribute
            XAttr annoAttr = f.getAnnotation(XAttr.class);
            if (annoAttr != null) {

                if (Utils.isBasicType(f.getType()) == false) {
                    throw new Exception("Attribute ONLY decorate on basic field, String/int/long/Integer/boolean..");
                }

                MAttribute attrInfo = new MAttribute();
                attrInfo.fieldInParent = f;

                if (Utils.notEmpty(annoAttr.value())) {
                    attrInfo.name = annoAttr.value();
                } else {
                    attrInfo.name = f.getName();
                }

                info.attrs.add(attrInfo);
                continue;
            }

            // this field is Element
            XElement annoElem = f.getAnnotation(XElement.class);
            if (annoElem != null) {

                // prepare alias name for 1 Field(Element)
                String xmlFieldName = f.getName();
                if (Utils.notEmpty(annoElem.value())) {
                    xmlFieldName = annoElem.value();
                }

                // Basic-type fields become child elements holding only text, such as
                // <count>3</count>.
                if (Utils.isBasicType(f.getType())) {
                    // only basic Java types only for Element decoration
                    // String/int/long/Integer/boolean..
                    MElementText nf = new MElementText();
                    nf.fieldInParent = f;
                    nf.name = xmlFieldName;

                    info.textFieldElement.add(nf);

                } else if (f.getType() == List.class || f.getType() == ArrayList.class) {
                    // this list(Collection)
                    MList mel = new MList();
                    // Only fields declared exactly as List or ArrayList become lists; any other
                    // collection type falls through to the nested-bean branch.
                    mel.fieldInParent = f;
                    mel.name = f.getName();

                    if (Utils.notEmpty(annoElem.value())) {
                        mel.name = annoElem.value();
                    } else {
                        mel.name = f.getName();
                    }

                    // The item type comes from the field's generic type as reported by TypeWrap
                    // and must be a plain class, otherwise get throws.
                    Type acturalType = new TypeWrap(f.getGenericType()).getActuralType0();
                    if (!(acturalType instanceof Class<?>)) {
                        throw new Exception("Only Support ONE List");
                    }
                    mel.acturalType = (Class<?>) acturalType;

                    // this list-item is also basic type or inside Java bean
                    if (!mel.isItemTypeBasic()) {
                        MElement melement = get(mel.acturalType);
                        melement.name = mel.name;
                        mel.mElement = melement;
                    }

                    info.listes.add(mel);
                } else {
                    // normal java bean
                    // Own copy of the shared mapping, with this field and name.
                    MElement ei = copyFor(get(f.getType()), f, xmlFieldName);

                    info.elements.add(ei);
                }

                continue;
            }

            // this 'field' is the xml's body text
            XText annoText = f.getAnnotation(XText.class);
            if (annoText != null) {
                if (Utils.isBasicType(f.getType()) == false) {
                    throw new Exception("TEXT ONLY decorate on basic field, String/int/long/Integer/boolean..");
                }
                MText t = new MText();
                t.fieldInParent = f;
                t.trim = annoText.trim();
                if (info.textField != null) {
                    throw new Exception("TEXT is limited only ONE!");
                }
                info.textField = t;
                continue;
            }
        }

        return info;
    }

    /**
     * The copy shares the source's attribute, element, element-text and list objects. Fields the
     * source gains later, while its class is still being scanned, therefore show up in the copy
     * too; only fieldInParent and name belong to the copy alone.
     */
    private static MElement copyFor(MElement src, Field f, String name) {
        MElement copy = new MElement();
        copy.cls = src.cls;
        copy.textField = src.textField;
        copy.attrs = src.attrs;
        copy.elements = src.elements;
        copy.textFieldElement = src.textFieldElement;
        copy.listes = src.listes;
        copy.fieldInParent = f;
        copy.name = name;
        return copy;
    }

    /**
     * Children are written group by group: nested beans, then basic-type child elements, then
     * lists, then body text.
     */
    private void childrenToXml(StrBuilder sb, Object obj) throws Exception {
        // Element's
        for (MElement ei : elements) {
            // ei.toXml(value) writes <name/> for a null nested bean, so a null field still
            // produces a tag.
            Object value = ei.fieldInParent.get(obj);
            sb.append(ei.toXml(value));
        }

        // for text field as Element
        for (MElementText met : textFieldElement) {
            met.toXml(sb, obj);
        }

        // List
        for (MList ls : listes) {
            ls.toXml(sb, obj);
        }

        // body text
        if (textField != null) {
            textField.toXml(sb, obj);
        }
    }

    @Override
    public void toXml(StrBuilder sb, Object obj) throws Exception {
        sb.append("<", name);

        // attributes
        if (Utils.notEmpty(attrs)) {
            for (MAttribute attr : attrs) {
                attr.toXml(sb, obj);
            }
        }

        // Element's body
        StrBuilder sbChildren = new StrBuilder(128);
        childrenToXml(sbChildren, obj);

        if (sbChildren.isEmpty()) {
            sb.append("/>");
        } else {
            sb.append(">");
            sb.append(sbChildren.toString());
            sb.append("</", name, ">");
        }
    }

    /**
     * A null bean yields a self-closing tag carrying this mapping's name.
     */
    public String toXml(Object srcObj) throws Exception {
        String s;
        if (srcObj == null) {
            s = StrBuilder.build("<", name, "/>");
        } else {
            StrBuilder sb = new StrBuilder(128);
            toXml(sb, srcObj);

            s = sb.toString();
        }
        return s;
    }
}
