/*
 * Parses one page of calendar listings. ctype, total and page are kept as strings. Each element of
 * the items array becomes a CalendarItem built from that element's JSON text and is tagged with
 * the page's ctype. The list is created only when items is present, so getCalendarItems returns
 * null otherwise. A parse failure keeps the fields read so far.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calendars {
    private static final String CTYPE = "ctype";
    private static final String TOTAL = "total";
    private static final String PAGE = "page";
    private static final String ITEMS = "items";
    private String mCtype;
    private String mTotal;
    private String mPage;
    private ArrayList<CalendarItem> mCalendars;

    public Calendars() {

    }

    public Calendars(String info) {

        try {
            JSONObject jo = new JSONObject(info);
            if (jo.has(CTYPE)) {
                mCtype = jo.getString(CTYPE);
            }
            if (jo.has(TOTAL)) {
                mTotal = jo.getString(TOTAL);
            }
            if (jo.has(PAGE)) {
                mPage = jo.getString(PAGE);
            }
            // If items is not an array, getJSONArray throws before the list is created and
            // mCalendars stays null.
            if (jo.has(ITEMS)) {
                JSONArray array = jo.getJSONArray(ITEMS);
                mCalendars = new ArrayList<CalendarItem>();
                for (int i = 0; i < array.length(); i++) {
                    CalendarItem item = new CalendarItem(array.get(i).toString());
                    // ctype is read before items, so every item receives the parsed type, or null
                    // when ctype is absent.
                    item.setType(mCtype);
                    mCalendars.add(item);
                }
            }
        } catch (JSONException e) {

        }
    }

    public List<CalendarItem> getCalendarItems() {
        return mCalendars;
    }
    public String getCType(){
        return mCtype;
    }
    public String getTotals(){
        return mTotal;
    }
    public String getPage(){
        return mPage;
    }


}
