/*
 * Reads the "action_table.xml" asset with a pull parser and maps the integer "type" attribute of
 * each "action" element to its "class" attribute. Elements missing either attribute, or with an
 * empty value, are skipped. A duplicate type keeps the last class seen.
 */
package net.zenvotro.winbase.action;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.WinBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActionConfigParser {
	
	private static final String ACTION_TABLE = "action_table.xml";
	private static final String ACTION_TAG = "action";
	private static final String TYPE_NAME = "type";
	private static final String CLASS_NAME = "class";
	
	/**
	 * the key:type
	 */
	private SparseArray<String> mClassArray = new SparseArray<String>();
	
	/**
	 * get action process class.
	 */
	public SparseArray<String> getActionProcess() {
		InputStream input = null;
		try {
			input = WinBase.getApplication().getAssets().open(ACTION_TABLE);
			XmlPullParserFactory paserFactory = XmlPullParserFactory.newInstance();
			paserFactory.setNamespaceAware(true);
			XmlPullParser parser = paserFactory.newPullParser();
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG :
					if (parser.getName().equals(ACTION_TAG)) {
						String type = null;
						String cls = null;
						int count = parser.getAttributeCount();
						int i = 0;
						while (i < count) {
							String name = parser.getAttributeName(i);
							if (name.equals(TYPE_NAME)) {
								type = parser.getAttributeValue(i);
							} else if (name.equals(CLASS_NAME)) {
								cls = parser.getAttributeValue(i);
							}
							i++;
						}
						if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(cls)) {
							// A type that is not an integer throws NumberFormatException, which
							// neither catch below handles.
							mClassArray.put(Integer.valueOf(type), cls);
						}
					}
					break;
				}
				eventType = parser.next();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mClassArray;
	}
	
}
