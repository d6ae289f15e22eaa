// Stand-in for the CRM server's share settings, protocol 392: {sharetype, contenttype} -> {content
// (the text to share; "$name$" stands for the shared item's name), appkey, appsecret, url (the
// share platform's app keys and redirect, where the type has them)} from share.json ({shares:
// {sharetype: {appkey, appsecret, url, contents: {contenttype: text}}}}). A share or content type
// share.json does not hold answers 39201 (not registered).
package server;

import org.json.JSONObject;

public class Share392 implements ProtocolHandler {

    public static final int ERROR_NOT_REGISTERED = 39201;

    @Override
    public Reply handle(Request request) throws Exception {
        String shareType = request.mInfo.optString("sharetype");
        String contentType = request.mInfo.optString("contenttype");
        JSONObject share = request.mServer.readJson("share.json").getJSONObject("shares").optJSONObject(shareType);
        JSONObject contents = share == null ? null : share.optJSONObject("contents");
        if (contents == null || !contents.has(contentType)) {
            return Reply.error(ERROR_NOT_REGISTERED, "没有分享文案：" + shareType + "/" + contentType);
        }
        JSONObject content = new JSONObject().put("content", contents.getString(contentType));
        for (String key : new String[] {"appkey", "appsecret", "url"}) {
            if (share.has(key)) {
                content.put(key, share.getString(key));
            }
        }
        return Reply.ok(content);
    }
}
