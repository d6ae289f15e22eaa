// Stand-in for the CRM server's calendar protocol 383: {ctype, usr, page} -> {ctype, total, page,
// items[{id, owner, title, info, sdate, edate, status, customType, alerts[{date, memo}]}]} as
// Calendars/CalendarItem read them: page (from 1) of the ctype's list in calendar383.json, pageSize
// items a page, an empty page past the end. Dates are kept there as day offsets from the day of the
// request and sent as yyyy-MM-dd.
package server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Calendar383 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject data = request.mServer.readJson("calendar383.json");
        String ctype = request.mInfo.optString("ctype");
        JSONArray all = data.getJSONObject("calendars").optJSONArray(ctype);
        if (all == null) {
            all = new JSONArray();
        }
        int pageSize = data.optInt("pageSize", 10);
        int page = Math.max(1, request.mInfo.optInt("page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < all.length() && i < page * pageSize; i++) {
            JSONObject stored = all.getJSONObject(i);
            JSONObject item = new JSONObject();
            for (String key : new String[] {"id", "owner", "title", "info", "status", "customType"}) {
                if (stored.has(key)) {
                    item.put(key, stored.get(key));
                }
            }
            item.put("sdate", date(stored.getInt("sday")));
            item.put("edate", date(stored.getInt("eday")));
            JSONArray alerts = new JSONArray();
            JSONArray storedAlerts = stored.optJSONArray("alerts");
            for (int j = 0; storedAlerts != null && j < storedAlerts.length(); j++) {
                JSONObject alert = storedAlerts.getJSONObject(j);
                alerts.put(new JSONObject().put("date", date(alert.getInt("day"))).put("memo", alert.optString("memo")));
            }
            item.put("alerts", alerts);
            items.put(item);
        }
        JSONObject content = new JSONObject();
        content.put("ctype", ctype);
        content.put("total", String.valueOf(all.length()));
        content.put("page", String.valueOf(page));
        content.put("items", items);
        return Reply.ok(content);
    }

    /** Today plus days, as yyyy-MM-dd. */
    static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
