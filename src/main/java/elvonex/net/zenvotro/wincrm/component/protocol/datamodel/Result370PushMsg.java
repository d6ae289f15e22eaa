/*
 * Parses one page of push messages from a JSON object string into page counters and a list of
 * items. The constructor reads each key only when present, so a missing key leaves its counter at
 * 0 and the list empty. Each element of the items array is read as a string and handed to the
 * Item370PushMsg constructor, which parses it separately.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 370回复：一页推送消息。JSON键：curpage, totalcount, totalpage (数字或数字文本),
 * items: [Item370PushMsg]，均可缺省。
 */
public class Result370PushMsg {
    private static final String CUR_PAGE = "curpage";
    private static final String TOTAL_COUNT = "totalcount";
    private static final String TOTAL_PAGE = "totalpage";
    private static final String ITEMS = "items";

    private int curPage;
    private int totalCount;
    private int totalPage;
    /**
     * Never null, so callers can addAll it directly.
     */
    private List<Item370PushMsg> items = new ArrayList<Item370PushMsg>();

    public Result370PushMsg(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has(CUR_PAGE)) {
                // getInt also accepts numeric text, so "curpage":"2" gives 2.
                curPage = json.getInt(CUR_PAGE);
            }
            if (json.has(TOTAL_COUNT)) {
                totalCount = json.getInt(TOTAL_COUNT);
            }
            if (json.has(TOTAL_PAGE)) {
                totalPage = json.getInt(TOTAL_PAGE);
            }
            if (json.has(ITEMS)) {
                JSONArray jsonArr = json.getJSONArray(ITEMS);
                for (int i = 0; i < jsonArr.length(); i++) {
                    // getString turns an object element into its JSON text, which Item370PushMsg
                    // then parses again.
                    items.add(new Item370PushMsg(jsonArr.getString(i)));
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first JSONException and earlier values stay; for example with
            // totalcount 40 and totalpage "abc", totalCount is 40, totalPage stays 0 and items
            // stays empty.
            e.printStackTrace();
        }
    }

    public int getCurPage() {
        return curPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this object.
     */
    public List<Item370PushMsg> getItems() {
        return items;
    }
}
