// Stand-in for the CRM server's forms: protocol 394 {acvtcode} -> the form template {acvtcode,
// acvtname, acvtmode, num (how many have taken part), params[items]} and protocol 430 (upload)
// {acvtcode, acvtmode, data[filled items, told apart by itemname]} -> {msg}. Forms are seeded from forms.json; each may be
// closed ("open":"0") or allow one submission per user ("once":"1"). Errors: 43001 no such form,
// 43002 form closed, 43009 this user has already submitted, 43003 a required item is missing.
// One handler object serves both types (register it for 394 and 430).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentForm394 implements ProtocolHandler {

    public static final int ERROR_NO_FORM = 43001;
    public static final int ERROR_CLOSED = 43002;
    public static final int ERROR_REQUIRED = 43003;
    public static final int ERROR_SUBMITTED = 43009;

    /** acvtcode -> submitted results */
    private final Map<String, List<JSONObject>> mResults = new HashMap<String, List<JSONObject>>();
    /** acvtcode -> users who submitted */
    private final Map<String, Set<String>> mSubmitters = new HashMap<String, Set<String>>();

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        String code = request.mInfo.optString("acvtcode");
        JSONObject form = find(request.mServer, code);
        if (form == null) {
            return Reply.error(ERROR_NO_FORM, "没有该表单：" + code);
        }
        if (request.mType == 394) {
            JSONObject content = new JSONObject(form.toString());
            content.remove("open");
            content.remove("once");
            content.put("num", String.valueOf(form.optInt("num") + getResults(code).size()));
            return Reply.ok(content);
        }
        if ("0".equals(form.optString("open"))) {
            return Reply.error(ERROR_CLOSED, "表单" + code + "已关闭");
        }
        String user = request.user();
        Set<String> submitters = mSubmitters.get(code);
        if (submitters == null) {
            submitters = new HashSet<String>();
            mSubmitters.put(code, submitters);
        }
        if ("1".equals(form.optString("once")) && user != null && submitters.contains(user)) {
            return Reply.error(ERROR_SUBMITTED, "已经提交过了");
        }
        JSONArray data = request.mInfo.optJSONArray("data");
        Set<String> filled = new HashSet<String>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            JSONArray options = item.optJSONArray("itemoptions");
            if (item.optString("itemvalue").length() > 0 || (options != null && options.length() > 0)) {
                filled.add(item.optString("itemname"));
            }
        }
        JSONArray params = form.getJSONArray("params");
        for (int i = 0; i < params.length(); i++) {
            JSONObject item = params.getJSONObject(i);
            if ("1".equals(item.optString("required")) && !filled.contains(item.optString("itemname"))) {
                return Reply.error(ERROR_REQUIRED, item.optString("itemname") + " is required");
            }
        }
        mResults.get(code).add(request.mInfo);
        if (user != null) {
            submitters.add(user);
        }
        return Reply.ok(new JSONObject().put("msg", form.optString("thanks")));
    }

    /** What has been submitted for a form. */
    public synchronized List<JSONObject> getResults(String code) {
        List<JSONObject> list = mResults.get(code);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            mResults.put(code, list);
        }
        return list;
    }

    private static JSONObject find(StubServer server, String code) throws Exception {
        JSONArray forms = server.readJson("forms.json").getJSONArray("forms");
        for (int i = 0; i < forms.length(); i++) {
            if (code.equals(forms.getJSONObject(i).optString("acvtcode"))) {
                return forms.getJSONObject(i);
            }
        }
        return null;
    }
}
