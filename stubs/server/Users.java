// Stand-in for the CRM server's account store: users and passwords seeded from users.json,
// tokens handed out at login (type 101) and looked up by later requests.
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Users {

    /** user -> {user, pwd, bind, ...} as in users.json */
    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, Long> mExpiry = new HashMap<String, Long>();
    private final long mTimeout;

    public Users(JSONObject data) throws Exception {
        mTimeout = data.getLong("timeout");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            mUsers.put(u.getString("user"), u);
        }
    }

    /** Token lifetime in seconds. */
    public long getTimeout() {
        return mTimeout;
    }

    public synchronized JSONObject get(String user) {
        return mUsers.get(user);
    }

    public synchronized boolean checkPassword(String user, String pwd) {
        JSONObject u = mUsers.get(user);
        return u != null && u.optString("pwd").equals(pwd);
    }

    /** A new token for the user, valid for getTimeout() seconds. */
    public synchronized String newToken(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user);
        mExpiry.put(token, System.currentTimeMillis() + mTimeout * 1000L);
        return token;
    }

    /** The user of a live token, or null. */
    public synchronized String userOf(String token) {
        Long expiry = token == null ? null : mExpiry.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return mTokens.get(token);
    }
}
