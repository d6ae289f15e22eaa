/*
 * Reads the same fc_activity / fv_view XML in three ways with an XmlPull parser. The first gives
 * one map per fc_activity holding it and its children, the second a flat map of only the
 * fc_activity entries, and the third the ordered fv_view entries of one named fc_activity.
 * Attributes are read by position, with the first as a name and the second as a value, so
 * attribute order in the XML matters. Each method reads the stream it is given and leaves closing
 * it to the caller.
 */
package elvonex.net.zenvotro.wincrm.frame.xmlparser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FcFvPullParser {

    /**
     * These are matched against the local element name, because the factory is namespace-aware.
     */
    private String startTag = "fc_activity";
    private String startSubTag = "fv_view";


    /**
	 * 一次可以获取所有的FC与FV的映射信息。
     * 
     * @param is
     * @return
     * @throws Exception
     */
    public List<HashMap<String, String>> parseFC_FV(InputStream is) throws Exception {
        // The output shape works like this. For an fc_activity whose first two attributes are X
        // and C1, with a child fv_view whose attributes are Y and C2, the map holds X to C1 and XY
        // to C2. The child key is the parent name followed directly by the child name.
        List<HashMap<String, String>> list = null;
        HashMap<String, String> hm = null;
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        String fcName = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at the first event, so an input with no fc_activity
                    // gives an empty list.
                    list = new ArrayList<HashMap<String, String>>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(startTag)) {
                        // fc标签
                        hm = new HashMap<String, String>();
                        fcName = parser.getAttributeValue(0).trim();
                        // fcName stays set for the fv_view children that are read before this
                        // element closes.
                        hm.put(fcName, parser.getAttributeValue(1).trim());
                    }
                    else if (parser.getName().equals(startSubTag)) {
                        // fv标签
                        String fvName = fcName + parser.getAttributeValue(0).trim();
                        hm.put(fvName, parser.getAttributeValue(1).trim());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(startTag)) {
                        // The map is added only when its parent closes, so each list entry holds
                        // one parent with all of its children.
                        list.add(hm);
                        hm = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return list;
    }


    /**
     * 用于获取所有的FC配置，最终得到的结构是：
     * 
     * key: fcname
     * value： "" ，或者是默认的fvname
     * 
     * 可以先parseFC之后，再调用parseAllFVByFC获取一个配置。
     * 
     * @param is
     * @return
     * @throws Exception
     */
    public HashMap<String, String> parseFC(InputStream is) throws Exception {
        HashMap<String, String> fcMap = null;
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    fcMap = new HashMap<String, String>();
                    break;
                case XmlPullParser.START_TAG:

                    if (parser.getName().equals(startTag)) {

                        // Only parent entries are kept here and fv_view children are ignored. A
                        // repeated first attribute overwrites the earlier value.
                        fcMap.put(parser.getAttributeValue(0).trim(),
                                        parser.getAttributeValue(1).trim());
                    }
                    
                // START_TAG falls through into this empty case, which only leaves the switch.
                case XmlPullParser.END_TAG:

                    break;
            }
            eventType = parser.next();
        }
        return fcMap;
    }
    
    
    /**
     * 所有的标签
     * fc-fvName
     * fv-fvValue
     * 
     * @param is
     * @param fcName
     * @return
     * @throws Exception
     */
    public List<Bean> parseAllFVByFC(InputStream is, String fcName) throws Exception {
        // A null or empty name is rejected before parsing, and both cases are reported as
        // NullPointerException.
        if (fcName == null || fcName.equals("")) {
            throw new NullPointerException("fcName is null");
        }

        List<Bean> fves = null;
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    
                    break;
                case XmlPullParser.START_TAG:

                    if (parser.getName().equals(startTag)) {
                        // This attribute is compared without trimming, unlike every other
                        // attribute read here. Spaces around the name in the XML therefore prevent
                        // a match.
                        String text = parser.getAttributeValue(0);
                        if (text.equals(fcName)) {
                            fves = new ArrayList<FcFvPullParser.Bean>();
                        }
                    }
                    else if (parser.getName().equals(startSubTag)) {
                        if (fves != null) {
                            Bean mBean = new Bean(parser.getAttributeValue(0).trim(),
                                            parser.getAttributeValue(1).trim());
                            fves.add(mBean);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(startTag)) {
                        if (fves != null) {
                            // Returns at the closing tag of the first matching parent, so children
                            // of later elements are never read. If no parent matches, the loop
                            // runs to the end of the document and returns null.
                            return fves;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        return fves;
    }

    /**
     * One fv_view entry, holding its first attribute as name and its second as value, both
     * trimmed.
     */
    class Bean {

        String name;

        String value;


        public Bean(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
