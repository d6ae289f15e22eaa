// Stand-in for the in-store box's chat WebSocket (the app's WebSocketService connects to
// ws://BOX_HOST:8091/boxplugin/connect?type=203&imei=ID) and for the server's message socket that the
// navi "message" key and the strategy "ws" key name: one Java-WebSocket server on 127.0.0.1 that
// takes any path. A device is known by the imei of its connect URL. Text frames are JSON by "type":
//   530 send {messageid, user, imei, content, ..., contact{devicenum} | discussion{id, name}}
//       -> the sender gets {"messageid": id} without a type (its send is confirmed); the message goes
//          on as type 531 with "time" (yyyyMMddHHmmss) and "contact" = the sender {id, name, devicenum}
//          (id = devicenum = the sender's imei, name = its user): to the contact's id when a device of
//          that imei has been seen, else to its devicenum, or for a discussion to every other device
//          seen so far.
//   532 ack {confirmtype, messageid} -> that message is no longer pending for the device.
// Messages stay pending for a device until it acks them and are sent again each time it connects.
// push(imei, json) / pushAll(json) send server messages (533 notice, 534 contacts changed).
// Binary frames (the app's keep-alive {0}) are ignored.
package server;

import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class MessageSocket extends WebSocketServer {

    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final Map<String, WebSocket> mOnline = new HashMap<String, WebSocket>();
    private final Set<String> mDevices = new LinkedHashSet<String>();
    // imei -> messageid -> message not yet acked
    private final Map<String, Map<String, String>> mPending = new HashMap<String, Map<String, String>>();
    private final List<JSONObject> mLog = new ArrayList<JSONObject>();

    public MessageSocket(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts listening; waits up to 5 s for the port to be bound. */
    public void open() throws InterruptedException {
        start();
        mStarted.await(5, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String imei = "";
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("imei=")) {
                imei = pair.substring(5);
            }
        }
        conn.setAttachment(imei);
        mOnline.put(imei, conn);
        mDevices.add(imei);
        Map<String, String> pending = mPending.get(imei);
        if (pending != null) {
            for (String msg : pending.values()) {
                conn.send(msg);
            }
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String imei = conn.getAttachment();
        if (imei != null && mOnline.get(imei) == conn) {
            mOnline.remove(imei);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        String imei = conn.getAttachment();
        try {
            JSONObject msg = new JSONObject(message);
            String type = msg.optString("type");
            if (type.equals("530")) {
                String id = msg.getString("messageid");
                conn.send(new JSONObject().put("messageid", id).toString());
                route(imei, msg);
            } else if (type.equals("532")) {
                Map<String, String> pending = mPending.get(imei);
                if (pending != null) {
                    pending.remove(msg.optString("messageid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a 530-form message {messageid, user, contact{devicenum} | discussion{id}} from the device imei on as
     * 531 (see above) and keeps it in the log that history() returns.
     */
    public synchronized void route(String imei, JSONObject msg) throws Exception {
        msg.put("type", "531");
        msg.put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        JSONObject to = msg.optJSONObject("contact");
        msg.put("contact", new JSONObject().put("id", imei).put("name", msg.optString("user"))
                .put("devicenum", imei));
        List<String> receivers = new ArrayList<String>();
        if (msg.optJSONObject("discussion") != null) {
            receivers.addAll(mDevices);
            receivers.remove(imei);
        } else if (to != null) {
            // an app user's contact id is its device's imei (BoxPlugin); others name the device in devicenum
            String device = mDevices.contains(to.optString("id")) ? to.optString("id") : to.optString("devicenum");
            receivers.add(device);
            msg.put("to", device);
        }
        mLog.add(new JSONObject(msg.toString()));
        for (String receiver : receivers) {
            deliver(receiver, msg.getString("messageid"), msg.toString());
        }
    }

    /** Every message routed so far (531 form; a contact message also has "to", the receiver's devicenum). */
    public synchronized List<JSONObject> history() {
        return new ArrayList<JSONObject>(mLog);
    }

    /** Sends a server message to one device (kept until it acks it when it has a messageid). */
    public synchronized void push(String imei, JSONObject msg) {
        String id = msg.optString("messageid", null);
        if (id != null) {
            deliver(imei, id, msg.toString());
        } else if (mOnline.containsKey(imei)) {
            mOnline.get(imei).send(msg.toString());
        }
    }

    /** Sends a server message to every device seen so far. */
    public synchronized void pushAll(JSONObject msg) {
        for (String imei : mDevices) {
            push(imei, msg);
        }
    }

    private void deliver(String imei, String id, String msg) {
        Map<String, String> pending = mPending.get(imei);
        if (pending == null) {
            pending = new LinkedHashMap<String, String>();
            mPending.put(imei, pending);
        }
        pending.put(id, msg);
        WebSocket conn = mOnline.get(imei);
        if (conn != null) {
            conn.send(msg);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("message socket: " + ex);
        if (conn == null) {
            mStarted.countDown();
        }
    }
}
