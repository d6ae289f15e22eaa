// Stand-in for the CRM server's beacon site state, one per server, read when first asked for: the beacons
// of beacons.json (what 368 and 372 answer; 478 registers a beacon's content into them) and beaconsite.json
// (beacon managers, places, position and product trees for 373-375).
package server;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconSite {

    private static final Map<StubServer, BeaconSite> sSites = new WeakHashMap<StubServer, BeaconSite>();

    private final JSONArray mBeacons;
    private final JSONObject mSite;

    private BeaconSite(StubServer server) throws Exception {
        mBeacons = server.readJson("beacons.json").getJSONArray("beacons");
        mSite = server.readJson("beaconsite.json");
    }

    public static BeaconSite of(StubServer server) throws Exception {
        synchronized (sSites) {
            BeaconSite site = sSites.get(server);
            if (site == null) {
                site = new BeaconSite(server);
                sSites.put(server, site);
            }
            return site;
        }
    }

    /** A copy of the beacons, in beacons.json's form. */
    public synchronized JSONArray beacons() throws Exception {
        return new JSONArray(mBeacons.toString());
    }

    /** Adds the beacon, or replaces the keys it carries in the one of the same uuid+major+minor (or mac when it has no uuid). */
    public synchronized void register(JSONObject beacon) throws Exception {
        for (int i = 0; i < mBeacons.length(); i++) {
            JSONObject b = mBeacons.getJSONObject(i);
            if (sameBeacon(beacon, b)) {
                for (Iterator<String> keys = beacon.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    b.put(key, beacon.get(key));
                }
                return;
            }
        }
        mBeacons.put(beacon);
    }

    /** Same uuid+major+minor, or same mac when a has no uuid. */
    static boolean sameBeacon(JSONObject a, JSONObject b) {
        String uuid = a.optString("uuid");
        if (!uuid.isEmpty()) {
            return uuid.equalsIgnoreCase(b.optString("uuid")) && a.optString("major").equals(b.optString("major"))
                    && a.optString("minor").equals(b.optString("minor"));
        }
        return !a.optString("mac").isEmpty() && a.optString("mac").equalsIgnoreCase(b.optString("mac"));
    }

    /** The place codes the user looks after, or null when the user is no beacon manager. */
    public JSONArray placesOf(String user) throws Exception {
        return mSite.getJSONObject("managers").optJSONArray(user);
    }

    public JSONArray pois() throws Exception {
        return mSite.getJSONArray("pois");
    }

    /** The node of this code in the "positions" or "products" tree, or null. */
    public JSONObject node(String tree, String code) throws Exception {
        return find(mSite.getJSONArray(tree), code);
    }

    private static JSONObject find(JSONArray nodes, String code) throws Exception {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            JSONObject found = code.equals(node.getString("code")) ? node : find(node.optJSONArray("items"), code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** {code, name, items:[{code, name}]} of a node with items; {} for a leaf or an unknown code. */
    public static JSONObject level(JSONObject node) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray items = node == null ? null : node.optJSONArray("items");
        if (items == null || items.length() == 0) {
            return out;
        }
        JSONArray choices = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            choices.put(new JSONObject().put("code", item.getString("code")).put("name", item.getString("name")));
        }
        return out.put("code", node.getString("code")).put("name", node.getString("name")).put("items", choices);
    }
}
