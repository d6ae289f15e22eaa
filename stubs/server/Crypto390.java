// Stand-in for the CRM server's encrypted downloads and its protocol 390 (the key of one of them).
// crypto.json lists, by download id, the file under files/ that is served encrypted, its salt and the
// length of its key head. Such a file is served as Enc(head) + the rest, where head = its first keylen
// bytes, Enc = AES/ECB/PKCS5Padding with the key MD5(salt), and every following full block of keylen
// bytes is XORed with head (a last, shorter block stays plain) - the form CryptoFileManager decrypts.
//   390 {id} -> {id, salt, length = the length of Enc(head)}; an unknown id answers error 1.
package server;

import net.zenvotro.winbase.utils.CryptoUtils;

import org.json.JSONObject;

public class Crypto390 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        String id = request.mInfo.optString("id");
        JSONObject item = request.mServer.readJson("crypto.json").optJSONObject(id);
        if (item == null) {
            return Reply.error(StubServer.ERROR_UNKNOWN, "没有该加密下载：" + id);
        }
        String salt = item.getString("salt");
        int length = CryptoUtils.encrypt(new byte[item.getInt("keylen")], key(salt)).length;
        return Reply.ok(new JSONObject().put("id", id).put("salt", salt).put("length", length));
    }

    /** The bytes served for files/NAME: encrypted when crypto.json lists the name, else as they are. */
    static byte[] served(StubServer server, String name, byte[] plain) throws Exception {
        JSONObject all = server.readJson("crypto.json");
        for (java.util.Iterator<String> ids = all.keys(); ids.hasNext(); ) {
            JSONObject item = all.getJSONObject(ids.next());
            if (name.equals(item.getString("file"))) {
                return encrypt(plain, item.getString("salt"), item.getInt("keylen"));
            }
        }
        return plain;
    }

    private static byte[] encrypt(byte[] plain, String salt, int keylen) {
        byte[] head = java.util.Arrays.copyOf(plain, keylen);
        byte[] encHead = CryptoUtils.encrypt(head, key(salt));
        byte[] out = java.util.Arrays.copyOf(encHead, encHead.length + plain.length - keylen);
        for (int i = keylen; i < plain.length; i++) {
            boolean fullBlock = (i - keylen) / keylen < (plain.length - keylen) / keylen;
            out[encHead.length + i - keylen] = (byte) (fullBlock ? plain[i] ^ head[(i - keylen) % keylen] : plain[i]);
        }
        return out;
    }

    private static byte[] key(String salt) {
        return CryptoUtils.MD5(StubServer.utf8(salt));
    }
}
