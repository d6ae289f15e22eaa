/*
 * Parses the tab page XML into one map per view_fc element, taking each element's first attribute
 * as the key and its second as the value. A view_fc adds its own entry. Each viewloader inside it
 * adds an entry keyed by the view_fc name followed directly by the viewloader's first attribute,
 * so "Home" and "Top" give the key "HomeTop". A map is added to the list when its view_fc closes,
 * and the caller owns the stream and closes it.
 */
package elvonex.net.zenvotro.wincrm.frame.xmlparser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TabPagePullParser {

	/**
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public List<HashMap<String, String>> parseAll(InputStream is) throws Exception {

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
					list = new ArrayList<HashMap<String, String>>();
					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equals("view_fc")) {
						hm = new HashMap<String, String>();
						fcName = parser.getAttributeValue(0).trim();
						hm.put(fcName, parser.getAttributeValue(1).trim());
					} else if (parser.getName().equals("viewloader")) {
						// fcName still holds the enclosing view_fc's name here, because it is set
						// when that element opens.
						String fvName = fcName + parser.getAttributeValue(0).trim();
						hm.put(fvName, parser.getAttributeValue(1).trim());
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("view_fc")) {
						list.add(hm);
						hm = null;
					}
					break;
			}
			eventType = parser.next();
		}
		return list;

	}

}
