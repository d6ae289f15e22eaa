// Stand-in for the in-store box's chat plugin servlet (http://BOX_HOST/boxplugin/plugin.servlet, the same
// framing as the CRM server), types 320-329, with its contacts, departments, groups and notices seeded from
// chat.json. A device is known by the "imei" every request carries (the WebSocket knows it by the same imei):
//   320 notices      -> {msg, notifications[], messages[]} (messages: always empty, the socket keeps a device's
//                       unread messages until it acks them)
//   321 notice {id}  -> {msg, the notice's fields, contact{id} (the replier)}
//   322 contacts     -> {msg, departments[{departmentid, departmentname, contacts[]}], discussions[{id, name}]};
//                       contacts in list form (no email, phone, telephone, fax, birthday); the users that registered (326) form the department "register_department" names
//   323 contact {id} -> {msg, contact{...}}
//   324 group {id}   -> {msg, id, name, describe, contacts[member contacts]}
//   325 history {contact{id} | discussion{id}} -> {msg, messages[]} (what the socket routed, in 531 form)
//   326 register {user} + photo -> {msg, url}; the device becomes the contact {id = imei, devicenum "1" (its one
//                       device), name = user};
//                       a new one is told to every device as 534
//   327 join/quit {id, isjoin "1"/"0"}  328 create {name} -> {msg}
//   329 picture {contact{id} | discussion{id}, messagetype} + picture -> {msg, url}; the picture goes on as a
//                       531 message with format "image" and the url as content
// addNotice(notice) stores a notice and pushes it as 533. Pictures are served under /boxplugin/files/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxPlugin implements ProtocolHandler, HttpHandler {

    private JSONObject mData;
    private final JSONArray mRegistered = new JSONArray();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private StubServer mServer;

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        mServer = request.mServer;
        if (mData == null) {
            mData = mServer.readJson("chat.json");
        }
        JSONObject in = request.mInfo;
        String imei = in.optString("imei");
        JSONObject out = new JSONObject().put("msg", "success");
        switch (request.mType) {
            case 320:
                out.put("notifications", mData.getJSONArray("notifications"));
                out.put("messages", new JSONArray());
                break;
            case 321: {
                JSONObject notice = find(mData.getJSONArray("notifications"), "id", in.optString("id"));
                if (notice == null) {
                    return Reply.ok(new JSONObject().put("msg", "没有该通知"));
                }
                for (java.util.Iterator<String> keys = notice.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    out.put(key, notice.get(key));
                }
                out.put("contact", new JSONObject().put("id", notice.optString("replierid")));
                break;
            }
            case 322: {
                // the list form of a contact: 323 gives the whole record
                JSONArray departments = new JSONArray(mData.getJSONArray("departments").toString());
                for (int i = 0; i < departments.length(); i++) {
                    JSONArray contacts = departments.getJSONObject(i).getJSONArray("contacts");
                    for (int j = 0; j < contacts.length(); j++) {
                        for (String key : new String[]{"email", "phone", "telephone", "fax", "birthday"}) {
                            contacts.getJSONObject(j).remove(key);
                        }
                    }
                }
                if (mRegistered.length() > 0) {
                    departments.put(new JSONObject().put("departmentid", "registered")
                            .put("departmentname", mData.getString("register_department")).put("contacts", mRegistered));
                }
                JSONArray discussions = new JSONArray();
                JSONArray groups = mData.getJSONArray("discussions");
                for (int i = 0; i < groups.length(); i++) {
                    discussions.put(new JSONObject().put("id", groups.getJSONObject(i).get("id"))
                            .put("name", groups.getJSONObject(i).get("name")));
                }
                out.put("departments", departments).put("discussions", discussions);
                break;
            }
            case 323: {
                JSONObject contact = contact(in.optString("id"));
                if (contact == null) {
                    return Reply.ok(new JSONObject().put("msg", "没有该联系人"));
                }
                out.put("contact", contact);
                break;
            }
            case 324: {
                JSONObject group = find(mData.getJSONArray("discussions"), "id", in.optString("id"));
                if (group == null) {
                    return Reply.ok(new JSONObject().put("msg", "没有该群组"));
                }
                JSONArray members = new JSONArray();
                JSONArray ids = group.getJSONArray("contacts");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject contact = contact(ids.getString(i));
                    if (contact != null) {
                        members.put(contact);
                    }
                }
                out.put("id", group.get("id")).put("name", group.get("name")).put("describe", group.optString("describe"))
                        .put("contacts", members);
                break;
            }
            case 325: {
                JSONObject contact = in.optJSONObject("contact");
                JSONObject discussion = in.optJSONObject("discussion");
                JSONArray messages = new JSONArray();
                for (JSONObject msg : mServer.getMessageSocket().history()) {
                    String from = msg.getJSONObject("contact").optString("id");
                    JSONObject group = msg.optJSONObject("discussion");
                    boolean mine = discussion != null
                            ? group != null && group.optString("id").equals(discussion.optString("id"))
                            : contact != null && group == null
                            && (from.equals(imei) && msg.optString("to").equals(contact.optString("id"))
                            || from.equals(contact.optString("id")) && msg.optString("to").equals(imei));
                    if (mine) {
                        messages.put(msg);
                    }
                }
                out.put("messages", messages);
                break;
            }
            case 326: {
                String url = store(request.mFile);
                JSONObject user = find(mRegistered, "id", imei);
                boolean isNew = user == null;
                if (isNew) {
                    user = new JSONObject().put("id", imei).put("devicenum", "1");
                    mRegistered.put(user);
                }
                user.put("name", in.optString("user")).put("largeheadurl", url).put("gender", "1");
                if (isNew) {
                    mServer.getMessageSocket().pushAll(new JSONObject().put("type", "534")
                            .put("messageid", UUID.randomUUID().toString()).put("confirmtype", "contact"));
                }
                out.put("url", url);
                break;
            }
            case 327: {
                JSONObject group = find(mData.getJSONArray("discussions"), "id", in.optString("id"));
                if (group == null) {
                    return Reply.ok(new JSONObject().put("msg", "没有该群组"));
                }
                JSONArray members = group.getJSONArray("contacts");
                for (int i = members.length() - 1; i >= 0; i--) {
                    if (members.getString(i).equals(imei)) {
                        members.remove(i);
                    }
                }
                if ("1".equals(in.optString("isjoin"))) {
                    members.put(imei);
                }
                break;
            }
            case 328: {
                if (in.optString("name").isEmpty()) {
                    return Reply.ok(new JSONObject().put("msg", "缺少群组名称"));
                }
                JSONArray groups = mData.getJSONArray("discussions");
                groups.put(new JSONObject().put("id", "g" + (groups.length() + 1)).put("name", in.getString("name"))
                        .put("describe", "").put("contacts", new JSONArray().put(imei)));
                break;
            }
            case 329: {
                String url = store(request.mFile);
                JSONObject msg = new JSONObject().put("messageid", UUID.randomUUID().toString())
                        .put("user", in.optString("user")).put("messagetype", in.optString("messagetype"))
                        .put("format", "image").put("content", url).put("confirmtype", "chatmessage");
                if (in.optJSONObject("discussion") != null) {
                    msg.put("discussion", in.getJSONObject("discussion"));
                } else {
                    JSONObject to = contact(in.getJSONObject("contact").optString("id"));
                    msg.put("contact", to == null ? in.getJSONObject("contact") : to);
                }
                JSONObject self = find(mRegistered, "id", imei);
                if (self != null) {
                    msg.put("user", self.optString("name"));
                }
                mServer.getMessageSocket().route(imei, msg);
                out.put("url", url);
                break;
            }
            default:
                return Reply.error(StubServer.ERROR_NO_PARSER, "无法处理的请求：" + request.mType);
        }
        return Reply.ok(out);
    }

    /** Stores a notice (fields as in chat.json's notifications) and pushes it to every device as 533. */
    public synchronized void addNotice(StubServer server, JSONObject notice) throws Exception {
        if (mData == null) {
            mData = server.readJson("chat.json");
        }
        mData.getJSONArray("notifications").put(notice);
        server.getMessageSocket().pushAll(new JSONObject().put("type", "533")
                .put("messageid", UUID.randomUUID().toString()).put("confirmtype", "notice")
                .put("extras", notice.toString()));
    }

    /** GET /boxplugin/files/NAME: a picture uploaded with 326 or 329. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/boxplugin/files/".length());
        byte[] data;
        synchronized (this) {
            data = mFiles.get(name);
        }
        ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        if (data != null) {
            os.write(data);
        }
        os.close();
    }

    private String store(byte[] file) {
        String name = UUID.randomUUID() + ".jpg";
        mFiles.put(name, file == null ? new byte[0] : file);
        return mServer.getBaseUrl() + "/boxplugin/files/" + name;
    }

    private JSONObject contact(String id) throws Exception {
        JSONObject found = find(mRegistered, "id", id);
        JSONArray departments = mData.getJSONArray("departments");
        for (int i = 0; found == null && i < departments.length(); i++) {
            found = find(departments.getJSONObject(i).getJSONArray("contacts"), "id", id);
        }
        return found;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }
}
