// Stand-in for one protocol of the CRM server: turns a decoded request into a reply.
// StubServer keeps the table protocol type -> handler; later protocols are added there.
package server;

import org.json.JSONException;
import org.json.JSONObject;

public interface ProtocolHandler {

    Reply handle(Request request) throws Exception;

    /** A decoded request: its type, its info JSON (public fields included) and the decrypted file part, if any. */
    class Request {
        public final StubServer mServer;
        public final int mType;
        public final JSONObject mInfo;
        public final byte[] mFile;

        public Request(StubServer server, int type, JSONObject info, byte[] file) {
            mServer = server;
            mType = type;
            mInfo = info;
            mFile = file;
        }

        /** The user the request's token belongs to, or null. */
        public String user() {
            return mServer.getUsers().userOf(mInfo.optString("token", null));
        }
    }

    /** A reply: error code (0 = OK), content JSON (StubServer adds "type") and an optional file part. */
    class Reply {
        public final int mError;
        public final JSONObject mContent;
        public final byte[] mFile;

        public Reply(int error, JSONObject content, byte[] file) {
            mError = error;
            mContent = content;
            mFile = file;
        }

        public static Reply ok(JSONObject content) {
            return new Reply(0, content, null);
        }

        public static Reply error(int error, String msg) throws JSONException {
            return new Reply(error, new JSONObject().put("msg", msg), null);
        }
    }
}
