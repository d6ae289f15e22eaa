// Stand-in for the CRM server's store appointment protocol 307 (NaviExecutor, FC_APPOINTMENT):
//   307 {imei, buildinginfo, poi} -> {count}: the appointment is kept; one device gets one
//   appointment a day (30701 when it asks again within 24 h).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Appointment307 implements ProtocolHandler {

    static final long DAY = 24L * 60 * 60 * 1000;

    private final List<JSONObject> mAppointments = new ArrayList<JSONObject>();

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        String imei = request.mInfo.optString("imei");
        long now = System.currentTimeMillis();
        for (JSONObject a : mAppointments) {
            if (a.getString("imei").equals(imei) && now - a.getLong("time") < DAY) {
                return Reply.error(30701, "今天已经预约过了");
            }
        }
        mAppointments.add(new JSONObject().put("imei", imei).put("time", now)
                .put("buildinginfo", request.mInfo.optString("buildinginfo")).put("poi", request.mInfo.optString("poi")));
        return Reply.ok(new JSONObject().put("count", mAppointments.size()));
    }
}
