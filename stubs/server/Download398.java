// Stand-in for the CRM server's download protocol 398: {category, page, pageSize} -> the category's
// list from downloads.json as G398DownloadModel reads it. Items whose url points at this server's
// files/ get their md5 and size from the bytes served for them (Crypto390 encrypts some).
package server;

import net.zenvotro.winbase.utils.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Download398 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        StubServer server = request.mServer;
        String category = request.mInfo.optString("category");
        JSONObject found = server.readJson("downloads.json").optJSONObject(category);
        JSONArray all = found == null ? new JSONArray() : found.getJSONArray("download");

        // page counts from 1; no page means the whole list
        int size = all.length();
        int first = 0;
        int last = size;
        int page = request.mInfo.optInt("page", 0);
        int pageSize = request.mInfo.optInt("pageSize", 0);
        if (page > 0 && pageSize > 0) {
            first = Math.min((page - 1) * pageSize, size);
            last = Math.min(first + pageSize, size);
        }

        String filesUrl = server.getBaseUrl() + "/files/";
        JSONArray items = new JSONArray();
        for (int i = first; i < last; i++) {
            JSONObject item = all.getJSONObject(i);
            String url = item.optString("url");
            if (url.startsWith(filesUrl)) {
                byte[] data = server.fileBytes(url.substring(filesUrl.length()));
                StringBuilder md5 = new StringBuilder();
                for (byte b : CryptoUtils.MD5(data)) {
                    md5.append(String.format("%02x", b & 0xff));
                }
                item.put("md5", md5.toString());
                item.put("size", data.length);
            }
            items.put(item);
        }

        JSONObject content = new JSONObject();
        content.put("category", category);
        content.put("truncate", found == null ? 0 : found.optLong("truncate", 0));
        content.put("totalRecord", size);
        content.put("download", items);
        return Reply.ok(content);
    }
}
