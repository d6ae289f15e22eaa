/*
 * Uploads a batch of M429UserPoint items under protocol 429 and keeps a persistent tally of how
 * many were synced. Callers add points before the request is built, and onRequestArgs serialises
 * them as the "items" array. On a zero error code, the reply is parsed into result and the batch
 * size is added to a SerialMap counter together with the current time. The static getters read
 * those stored values back.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import java.util.ArrayList;
import java.util.Collection;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.sql.SerialMap;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429UserPoint;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol429 extends MyProtocol {

    private ArrayList<M429UserPoint> points = new ArrayList<>();
    /**
     * The two-argument Json.from is given this existing object and its return value is not used,
     * so the same instance is kept across replies.
     */
    public M429Result result = new M429Result();

    public WinProtocol429() {
        super(429, false);
    }

    public M429Result getResult() {
        return this.result;
    }

    public int getCount() {
        return points.size();
    }

    public void addPoint(M429UserPoint p) {
        points.add(p);
    }

    public void addPoints(Collection<M429UserPoint> items) {
        points.addAll(items);
    }

    @Override
    protected void onRequestArgs(JSONObject jsonObject) throws Exception {
        JSONArray arr = Json.to(points);
        jsonObject.put("items", arr);
    }

    @Override
    protected void onJsonResult(int errCode, String jsonText, String errMsg) {
        // success is reset before every reply, so a failed reply never keeps an earlier true
        // value.
        result.success = false;
        if (errCode == 0) {
            try {
                Json.from(jsonText, result);
                result.success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the batch is counted even when parsing the reply
            // threw. For example, a stored count of 40 plus a batch of 10 gives 50.
            addSyncCount(points.size());
        }
    }

    private static void addSyncCount(int count) {
        // Every helper opens its own SerialMap on the same "proto429" / "count_table" names and
        // closes it before returning.
        SerialMap mm = new SerialMap(WinBase.getApplication(), "proto429", "count_table");
        int syncCount = mm.getInt("SYNC_COUNT", 0);
        syncCount += count;
        mm.putInt("SYNC_COUNT", syncCount);
        mm.putLong("SYNC_TIME", System.currentTimeMillis());
        mm.close();
    }

    public static long getSyncTime() {
        SerialMap mm = new SerialMap(WinBase.getApplication(), "proto429", "count_table");
        // Returns 0 if no sync has been recorded yet.
        long t = mm.getLong("SYNC_TIME", 0L);
        mm.close();
        return t;
    }

    public static int getTotalSyncCount() {
        SerialMap mm = new SerialMap(WinBase.getApplication(), "proto429", "count_table");
        int syncCount = mm.getInt("SYNC_COUNT", 0);
        mm.close();
        return syncCount;
    }
}
