// Stand-in for the CRM server's shop app keys, protocol 129: {time} -> {appkey, appsecret} from
// commerce.json ("taobao"), which FC_3130 stores before it enables its buy button.
package server;

import org.json.JSONObject;

public class TaobaoKeys129 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject keys = request.mServer.readJson("commerce.json").getJSONObject("taobao");
        return Reply.ok(new JSONObject().put("appkey", keys.getString("appkey"))
                .put("appsecret", keys.getString("appsecret")));
    }
}
