// Stand-in for the in-store box's CGIs under http://BOX_HOST/cgi-bin/ (BoxUtils; BOX_HOST in
// config.properties points at this server), served on StubServer's /cgi-bin/ context:
//   app.cgi   GET ?type=N&info=B64(XOR(json)) (the Base64 is not URL-encoded), or POST
//             [u16 type][i32 len][XOR(json)]([i32 len][XOR(file)]); reply B64(XOR(json)) with
//             "error" (0 = OK). XOR key: the one BoxProtocolBase uses.
//   setmobilenum.cgi  GET ?mobilenum=N&mac=M: the phone number of a wifi MAC.
// The box knows a phone by the "wifi" MAC its requests carry. Its state, seeded from box.json: id,
// box type (0 invalid group, 1 no internet, 2 internet for an access period), access period in
// seconds, the wifis it hands out, its download lists, its clock; per MAC: number, model, logins,
// first login time.
//   11301 -> {id, boxtype, mac, num, time}: time = seconds left of the MAC's period (type 2 only)
//   11302 {mobileModel, count, bg} -> logs the MAC in; its period starts at the first login -> {time}
//   11304 -> forgets the MAC's login (error 1 when it has none)
//   11305 -> {hotpots:{wifis:[{ssid, psw, at, st}]}}
//   11306 {mtime: yyyyMMddHHmmss UTC} -> sets the box clock
//   11398 -> {content:{"398s":[G398 lists]}}
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.zenvotro.winbase.utils.CryptoUtils;

import org.json.JSONObject;

public class BoxCgi implements HttpHandler {

    private static final String XOR_KEY = "XOR_KEY_PLACEHOLDER";

    private final StubServer mServer;
    private JSONObject mBox;
    private long mClockOffset;
    /** MAC -> {num, model, count, bg, login (box clock ms of the first login)} */
    private final Map<String, JSONObject> mPhones = new HashMap<String, JSONObject>();

    public BoxCgi(StubServer server) {
        mServer = server;
    }

    /** The box's settings (box.json), read at the first request. */
    public synchronized JSONObject getBox() throws Exception {
        if (mBox == null) {
            mBox = mServer.readJson("box.json");
        }
        return mBox;
    }

    /** What the box knows of a MAC, or null. */
    public synchronized JSONObject getPhone(String mac) {
        return mPhones.get(mac);
    }

    public synchronized long now() {
        return System.currentTimeMillis() + mClockOffset;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.endsWith("/setmobilenum.cgi")) {
                Map<String, String> args = new HashMap<String, String>();
                for (String pair : (query == null ? "" : query).split("&")) {
                    String[] kv = pair.split("=", 2);
                    args.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                synchronized (this) {
                    phone(args.get("mac")).put("num", args.get("mobilenum"));
                }
                body = "{\"error\":0}".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/app.cgi")) {
                int type = 0;
                byte[] info = null;
                if ("POST".equals(ex.getRequestMethod())) {
                    byte[] in = ex.getRequestBody().readAllBytes();
                    type = ((in[0] & 0xff) << 8) | (in[1] & 0xff);
                    int len = CryptoUtils.byteToInt(Arrays.copyOfRange(in, 2, 6));
                    info = Arrays.copyOfRange(in, 6, 6 + len);
                } else {
                    for (String pair : (query == null ? "" : query).split("&")) {
                        if (pair.startsWith("type=")) {
                            type = Integer.parseInt(pair.substring(5));
                        } else if (pair.startsWith("info=")) {
                            info = Base64.getDecoder().decode(pair.substring(5));
                        }
                    }
                }
                JSONObject reply = answer(type, new JSONObject(new String(
                        CryptoUtils.xorEncryptBytes(info, XOR_KEY), StandardCharsets.UTF_8)));
                body = Base64.getEncoder().encode(CryptoUtils.xorEncryptBytes(reply.toString(), XOR_KEY));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            write(ex, body);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        write(ex, body);
    }

    private JSONObject phone(String mac) {
        JSONObject p = mPhones.get(mac);
        if (p == null) {
            p = new JSONObject();
            mPhones.put(mac, p);
        }
        return p;
    }

    /** Seconds left of the MAC's access period; the whole period before its first login. */
    private long timeLeft(JSONObject p) throws Exception {
        long period = getBox().getLong("time");
        if (p == null || !p.has("login")) {
            return period;
        }
        return Math.max(0, period - (now() - p.getLong("login")) / 1000);
    }

    private synchronized JSONObject answer(int type, JSONObject info) throws Exception {
        JSONObject box = getBox();
        String mac = info.optString("wifi", "");
        JSONObject reply = new JSONObject().put("error", 0);
        switch (type) {
        case 11301:
            reply.put("id", box.getString("id")).put("boxtype", box.getInt("boxtype")).put("mac", mac);
            if (mPhones.containsKey(mac) && mPhones.get(mac).has("num")) {
                reply.put("num", mPhones.get(mac).getString("num"));
            }
            if (box.getInt("boxtype") == 2) {
                reply.put("time", timeLeft(mPhones.get(mac)));
            }
            break;
        case 11302:
            JSONObject p = phone(mac);
            if (!p.has("login")) {
                p.put("login", now());
            }
            p.put("model", info.optString("mobileModel")).put("count", info.optInt("count"))
                    .put("bg", info.optInt("bg"));
            if (box.getInt("boxtype") == 2) {
                reply.put("time", timeLeft(p));
            }
            break;
        case 11304:
            JSONObject known = mPhones.get(mac);
            if (known == null || known.remove("login") == null) {
                reply.put("error", 1);
            }
            break;
        case 11305:
            reply.put("hotpots", new JSONObject().put("wifis", box.getJSONArray("wifis")));
            break;
        case 11306:
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            mClockOffset = f.parse(info.getString("mtime")).getTime() - System.currentTimeMillis();
            break;
        case 11398:
            reply.put("content", new JSONObject().put("398s", box.getJSONArray("398s")));
            break;
        default:
            reply.put("error", 1).put("msg", "未知类型：" + type);
        }
        return reply;
    }

    private static void write(HttpExchange ex, byte[] body) throws IOException {
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

}
