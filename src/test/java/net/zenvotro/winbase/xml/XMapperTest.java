/*
 * Maps annotated beans to XML and back with XMapper. XAttr fields become attributes, named after
 * the field unless a name is given. XElement fields become child elements, with lists as repeated
 * elements and nested beans as elements of their own. XText fields hold an element's text. One
 * test covers entities, number conversion and a round trip with the XML declaration; the other
 * covers missing or empty parts and null values.
 */
package net.zenvotro.winbase.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.zenvotro.winbase.xml.annotation.XAttr;
import net.zenvotro.winbase.xml.annotation.XElement;
import net.zenvotro.winbase.xml.annotation.XText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMapperTest {

    @XElement("order")
    public static class Order {
        /**
         * A primitive int attribute: an empty value reads as 0.
         */
        @XAttr public int id;
        @XAttr("st") public String status;
        /**
         * A boxed Integer stays null when its attribute is absent.
         */
        @XAttr public Integer points;
        @XElement public String title;
        /**
         * Each <tag> element adds one entry to the list, in document order.
         */
        @XElement("tag") public List<String> tags;
        @XElement("item") public List<Item> items;
        @XElement("shop") public Shop shop;
    }

    public static class Item {
        @XAttr public String sku;
        /**
         * The element's text is parsed as a double, and surrounding whitespace such as " 12.5 " is
         * accepted.
         */
        @XText public double price;
    }

    public static class Shop {
        @XAttr public String city;
        @XText public String name;
    }

    @Test
    public void xmlTextMapsToBeanAndBack() throws Exception {
        Order o = XMapper.fromXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<order id=\"7\" st=\"paid &amp; sent\" points=\"120\"><title>积分 &lt;x&gt;</title>"
                + "<tag>a</tag><tag>b</tag><item sku=\"s1\"> 12.5 </item><item sku=\"s2\">3</item>"
                + "<shop city=\"sh\">Main</shop></order>", Order.class);
        assertEquals(7, o.id);
        assertEquals("paid & sent", o.status);
        assertEquals(Integer.valueOf(120), o.points);
        assertEquals("积分 <x>", o.title);
        assertEquals(Arrays.asList("a", "b"), o.tags);
        assertEquals("s2", o.items.get(1).sku);
        assertEquals(12.5, o.items.get(0).price, 0);
        assertEquals("sh", o.shop.city);
        assertEquals("Main", o.shop.name);

        // With true, the output begins with the XML declaration line, and special characters are
        // escaped again.
        String xml = XMapper.toXml(o, true);
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<order "));
        for (String part : new String[] {" st=\"paid &amp; sent\"", "<title>积分 &lt;x&gt;</title>",
                "<tag>a</tag><tag>b</tag>", "<item sku=\"s1\">12.5</item>", "<shop city=\"sh\">Main</shop>"}) {
            assertTrue(xml, xml.contains(part));
        }
        Order back = XMapper.fromXml(xml, Order.class);
        assertEquals(o.status, back.status);
        assertEquals(o.title, back.title);
        // "3" read as a double, then written and read back, is still 3.0.
        assertEquals(3.0, back.items.get(1).price, 0);
    }

    @Test
    public void missingPartsMapToDefaultsAndNullBeansToEmptyElements() throws Exception {
        Order o = XMapper.fromXml("<order id=\"\"/>", Order.class);
        assertEquals(0, o.id);
        // A missing String attribute reads as "", while the missing Integer points stays null.
        assertEquals("", o.status);
        assertNull(o.points);
        assertNull(o.title);
        // An absent list becomes empty rather than null.
        assertTrue(o.tags.isEmpty());
        assertNull(o.shop);

        assertEquals("null", XMapper.toXml(null, true));
        String xml = XMapper.toXml(o, false);
        // Null beans and null strings are written as empty elements; an empty list writes nothing.
        assertTrue(xml, xml.contains("<shop/>") && xml.contains("<title/>") && !xml.contains("<tag"));
        // Reading <shop/> back yields a Shop whose text is "".
        assertEquals("", XMapper.fromXml(xml, Order.class).shop.name);
    }
}
