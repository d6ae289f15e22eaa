// Stand-in for the CRM server's resource protocol 393: {treecode} -> that node of tree.json with its
// children one level deep, as WinProtocol393/ResourceLoader read it. tree.json holds {"trees":[root
// nodes]}; a node is {fc, fv, treecode, ptreecode, cache, title{}, action{}, param{}, data keys
// (resname, resdesc, resurl, ..., leaf), items[child nodes]}. A node found inside another's items gets
// that node's treecode as ptreecode, and "leaf" is "1" for a node without items, unless the file says
// otherwise. Title left/right objects (title.leftobjs/rightobjs) can be asked for by treecode too.
// An unknown tree code answers error 39301. The resource package that 398 lists (files/bizres-N.zip) is
// built from the same tree: json1.txt holds the first root with all its levels, for ResourceParser.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Resource393 implements ProtocolHandler {

    public static final int ERROR_NO_RESOURCE = 39301;
    /** files/ names of the resource package start so */
    public static final String PACK = "bizres-";

    @Override
    public Reply handle(Request request) throws Exception {
        String treecode = request.mInfo.optString("treecode");
        JSONObject node = find(request.mServer.readJson("tree.json").getJSONArray("trees"), treecode, null);
        if (node == null) {
            return Reply.error(ERROR_NO_RESOURCE, "没有该资源：" + treecode);
        }
        JSONArray items = node.optJSONArray("items");
        JSONObject content = withoutItems(node, null);
        JSONArray childs = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            childs.put(withoutItems(items.getJSONObject(i), node.optString("treecode")));
        }
        content.put("items", childs);
        return Reply.ok(content);
    }

    /** The node of this tree code (a copy carrying its parent's tree code), searched depth first. */
    private static JSONObject find(JSONArray nodes, String treecode, String parent) throws Exception {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (treecode.equals(node.optString("treecode"))) {
                JSONObject found = new JSONObject(node.toString());
                if (parent != null && !found.has("ptreecode")) {
                    found.put("ptreecode", parent);
                }
                return found;
            }
            JSONObject found = find(node.optJSONArray("items"), treecode, node.optString("treecode"));
            JSONObject title = node.optJSONObject("title");
            if (found == null && title != null) {
                found = find(title.optJSONArray("leftobjs"), treecode, null);
                if (found == null) {
                    found = find(title.optJSONArray("rightobjs"), treecode, null);
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A copy of the node without its items, with ptreecode (when given and missing) and leaf filled in. */
    private static JSONObject withoutItems(JSONObject node, String parent) throws Exception {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("items")) {
                copy.put(key, node.get(key));
            }
        }
        if (parent != null && !copy.has("ptreecode")) {
            copy.put("ptreecode", parent);
        }
        if (!copy.has("leaf")) {
            JSONArray items = node.optJSONArray("items");
            copy.put("leaf", items == null || items.length() == 0 ? "1" : "0");
        }
        return copy;
    }

    /** The resource package: a zip of json1.txt, the root tree with every level's items, each node as 393 answers it. */
    public static byte[] pack(StubServer server) throws Exception {
        JSONObject root = whole(server.readJson("tree.json").getJSONArray("trees").getJSONObject(0), null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("json1.txt");
        // the tree file's time, so each request gets the same bytes (the md5 and size that 398 lists)
        entry.setTime(new File(server.getDataDir(), "tree.json").lastModified());
        zip.putNextEntry(entry);
        zip.write(root.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** A copy of the node as withoutItems gives it, with its items copied the same way, all levels down. */
    private static JSONObject whole(JSONObject node, String parent) throws Exception {
        JSONObject copy = withoutItems(node, parent);
        JSONArray items = node.optJSONArray("items");
        if (items != null) {
            JSONArray childs = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                childs.put(whole(items.getJSONObject(i), node.optString("treecode")));
            }
            copy.put("items", childs);
        }
        return copy;
    }
}
