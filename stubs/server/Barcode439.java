// Stand-in for the CRM server's barcode lookup, protocol 439: {barcode} -> {items:[product]}. commerce.json
// ("barcodes") maps a barcode to the tree code of its product in tree.json; the product's data keys
// (treecode, resname, resdesc, reslongdesc, resurl, ressuburl, category, serial, serialdesc, prodcode,
// sapcode, guide, guideurl, spec, price, mix, tmallurl) are answered as WinProtocol439 reads them.
// An unknown barcode answers error 43901.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Barcode439 implements ProtocolHandler {

    public static final int ERROR_NO_PRODUCT = 43901;

    private static final String[] KEYS = {"treecode", "resname", "resdesc", "reslongdesc", "resurl", "ressuburl",
            "category", "serial", "serialdesc", "prodcode", "sapcode", "guide", "guideurl", "spec", "price", "mix",
            "tmallurl"};

    @Override
    public Reply handle(Request request) throws Exception {
        String barcode = request.mInfo.optString("barcode").trim();
        String treecode = request.mServer.readJson("commerce.json").getJSONObject("barcodes").optString(barcode, null);
        JSONObject node = treecode == null ? null
                : Recommend381.node(request.mServer.readJson("tree.json").getJSONArray("trees"), treecode);
        if (node == null) {
            return Reply.error(ERROR_NO_PRODUCT, "没有该条形码的商品：" + barcode);
        }
        JSONObject item = new JSONObject();
        for (String key : KEYS) {
            if (node.has(key)) {
                item.put(key, node.get(key).toString());
            }
        }
        return Reply.ok(new JSONObject().put("items", new JSONArray().put(item)));
    }
}
