// Stand-in for the CRM server's verification code SMS, 110 (and 113 for Dihonet): {mobile} -> a new
// 6-digit code kept for that mobile (the SMS itself is not sent; sent() reads it back) and
// {"msg": "success"}; 110100 when the mobile is empty.
package server;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SmsCode110 implements ProtocolHandler {

    private static final Map<StubServer, Map<String, String>> sCodes = new WeakHashMap<StubServer, Map<String, String>>();

    /** The codes sent by a server, by mobile. */
    public static synchronized Map<String, String> codes(StubServer server) {
        Map<String, String> m = sCodes.get(server);
        if (m == null) {
            m = new ConcurrentHashMap<String, String>();
            sCodes.put(server, m);
        }
        return m;
    }

    /** The last code sent to this mobile, or null. */
    public static String sent(StubServer server, String mobile) {
        return codes(server).get(mobile);
    }

    @Override
    public Reply handle(Request request) throws Exception {
        String mobile = request.mInfo.optString("mobile");
        if (mobile.isEmpty()) {
            return Reply.error(request.mType * 1000 + 100, "缺少手机号");
        }
        codes(request.mServer).put(mobile, String.format("%06d", new Random().nextInt(1000000)));
        return Reply.ok(new JSONObject().put("msg", "success"));
    }
}
