// Stand-in for the CRM server the app talks to (navi file, login/query/upload endpoints, download files):
// a JDK HttpServer on 127.0.0.1 that speaks the app's framing (ParserManager/ParserUtils/Response):
//   navi   GET {base}/navi (no info)          -> Enc(naviKey, zlib(UTF-8 navi json)), no header
//   GET    {url}?type=T&info=URLEnc(B64(Enc(infoKey, zlib(json))))
//   POST   [u16 type][i32 len][Enc(infoKey, zlib(json))] ([i32 len][Enc(infoKey, file)])
//   reply  [u16 type][i32 error][i32 cLen][Enc(infoKey, zlib(json with "type"))][i32 fLen][Enc(infoKey, zlib(file))]
// Integers are big-endian; Enc = AES/ECB/PKCS5Padding; infoKey = MD5(address) + MD5(salt).
// Data files live in its data folder (default stubs/server): navi.json, users.json, strategy.json,
// downloads.json and files/ (served under {base}/files/, with Range support). In the JSON data files
// "${base}" stands for http://127.0.0.1:PORT and "${ws}" for ws://127.0.0.1:WSPORT; a top-level "_about"
// key says what the file stands in for and is dropped when read. The message WebSocket (MessageSocket,
// also the box's chat socket) listens on WSPORT, 8091 unless setWsPort says otherwise.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.zenvotro.winbase.utils.CryptoUtils;
import net.zenvotro.winbase.utils.ZipUtils;

import org.json.JSONObject;

public class StubServer {

    // key material, the same literals as ParserUtils.getNaviKey/getInfoKey
    private static final String KEY_ADDRESS = "1 Example Road, Example District, Example City";
    private static final String KEY_SITE = "http://www.vendor.example";

    // ParserConstants error codes
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_BASE64 = 4;
    public static final int ERROR_DECRYPT = 5;
    public static final int ERROR_UNZIP = 6;
    public static final int ERROR_JSON = 7;
    public static final int ERROR_TOKEN = 9;
    public static final int ERROR_NO_PARSER = 12;
    public static final int ERROR_USER_PWD = 10101;

    private final int mWantedPort;
    private final File mDataDir;
    private final Map<Integer, ProtocolHandler> mHandlers = new HashMap<Integer, ProtocolHandler>();
    private final Stats mStats = new Stats();
    private final BoxCgi mBox = new BoxCgi(this);
    private final BoxPlugin mBoxPlugin = new BoxPlugin();
    private HttpServer mHttp;
    private int mWsPort = 8091;
    private MessageSocket mMessageSocket;
    private JSONObject mNavi;
    private Users mUsers;

    /** port 0 = any free port; data from stubs/server */
    public StubServer(int port) {
        this(port, new File("stubs/server"));
    }

    public StubServer(int port, File dataDir) {
        mWantedPort = port;
        mDataDir = dataDir;
        // protocol type -> handler
        mHandlers.put(101, new Login101());
        mHandlers.put(102, new Login102());
        mHandlers.put(103, new Register103());
        SmsCode110 smsCode = new SmsCode110();
        mHandlers.put(110, smsCode);
        mHandlers.put(113, smsCode);
        mHandlers.put(122, new Activate122());
        mHandlers.put(115, new ResetPassword115());
        mHandlers.put(438, new Children438());
        mHandlers.put(302, new Strategy302());
        mHandlers.put(301, new Upgrade301());
        mHandlers.put(388, new Apps388());
        mHandlers.put(398, new Download398());
        mHandlers.put(368, new AttendanceBeacons368());
        mHandlers.put(372, new BeaconInfo372());
        mHandlers.put(373, new BeaconPoi373());
        mHandlers.put(374, new BeaconPosition374());
        mHandlers.put(375, new BeaconProduct375());
        mHandlers.put(474, new AttendanceCheck474());
        mHandlers.put(478, new BeaconRegister478());
        mHandlers.put(475, new AttendanceExit475());
        mHandlers.put(390, new Crypto390());
        mHandlers.put(393, new Resource393());
        mHandlers.put(307, new Appointment307());
        mHandlers.put(381, new Recommend381());
        mHandlers.put(129, new TaobaoKeys129());
        mHandlers.put(439, new Barcode439());
        Seckill seckill = new Seckill();
        for (int type : new int[]{651, 652, 653, 654, 158, 159}) mHandlers.put(type, seckill);
        PreOrders preOrders = new PreOrders();
        for (int type : new int[]{380, 440, 385, 386}) mHandlers.put(type, preOrders);
        mHandlers.put(370, new PushMsg370());
        DocumentForm394 forms = new DocumentForm394();
        mHandlers.put(394, forms);
        mHandlers.put(430, forms);
        QA379 qa = new QA379();
        mHandlers.put(379, qa);
        mHandlers.put(442, qa);
        mHandlers.put(429, new Points429());
        mHandlers.put(392, new Share392());
        ContentComments comments = new ContentComments();
        for (int type : new int[]{387, 436}) mHandlers.put(type, comments);
        mHandlers.put(104, new Customer104());
        mHandlers.put(412, new CustomerUpdate412());
        mHandlers.put(107, new Password107());
        mHandlers.put(173, new Password173());
        mHandlers.put(120, new Recognize120());
        mHandlers.put(133, new Card133());
        mHandlers.put(105, new LoginByType105());
        mHandlers.put(177, new PhoneLogin177());
        mHandlers.put(112, new Points112());
        mHandlers.put(131, new VipPoints131());
        mHandlers.put(132, new Coupons132());
        mHandlers.put(157, new PointRecords157());
        mHandlers.put(160, new Exchanges160());
        mHandlers.put(391, new TrialStock391());
        mHandlers.put(416, new GiftOrder416());
        mHandlers.put(417, new FreeTry417());
        mHandlers.put(476, new Checkin476());
        mHandlers.put(126, new Checkin126());
        mHandlers.put(383, new Calendar383());
        mHandlers.put(441, new GrowthLog441());
        mHandlers.put(432, mStats);
        mHandlers.put(433, mStats);
        mHandlers.put(444, mStats);
        mHandlers.put(446, new Debug446());
        for (int type = 320; type <= 329; type++) {
            mHandlers.put(type, mBoxPlugin); // the box's chat plugin servlet
        }
    }

    /** Adds or replaces the handler of a protocol type. */
    public void setHandler(int type, ProtocolHandler handler) {
        mHandlers.put(type, handler);
    }

    public void start() throws IOException {
        try {
            mNavi = readJson("navi.json");
            mUsers = new Users(readJson("users.json"));
        } catch (Exception e) {
            throw new IOException("bad data files in " + mDataDir, e);
        }
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", mWantedPort), 0);
        mHttp.createContext("/files/", this::serveFile);
        mHttp.createContext("/cgi-bin/", mBox);
        mHttp.createContext("/boxplugin/files/", mBoxPlugin);
        mHttp.createContext("/", this::serveApi);
        mHttp.start();
        mMessageSocket = new MessageSocket(mWsPort);
        try {
            mMessageSocket.open();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The message WebSocket's port (call before start). */
    public void setWsPort(int port) {
        mWsPort = port;
    }

    public MessageSocket getMessageSocket() {
        return mMessageSocket;
    }

    public void stop() {
        if (mHttp != null) {
            mHttp.stop(0);
            mHttp = null;
        }
        if (mMessageSocket != null) {
            try {
                mMessageSocket.stop(1000);
            } catch (InterruptedException e) {
            }
            mMessageSocket = null;
        }
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The address to put in NAVI_ADDRESS. */
    public String getNaviUrl() {
        return getBaseUrl() + "/navi";
    }

    public String getSalt() {
        return mNavi.optString("salt");
    }

    public Users getUsers() {
        return mUsers;
    }

    /** What the statistics protocols 432, 433 and 444 have received. */
    public Stats getStats() {
        return mStats;
    }

    /** The in-store box's chat plugin servlet (types 320-329, chat.json). */
    public BoxPlugin getBoxPlugin() {
        return mBoxPlugin;
    }

    /** The in-store box's CGIs (served under /cgi-bin/, settings in box.json). */
    public BoxCgi getBox() {
        return mBox;
    }

    public File getDataDir() {
        return mDataDir;
    }

    /** A JSON data file of the data folder, with ${base} and ${ws} filled in. */
    public JSONObject readJson(String name) throws Exception {
        String text = new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
        if (mHttp != null) {
            text = text.replace("${base}", "http://127.0.0.1:" + mHttp.getAddress().getPort())
                    .replace("${ws}", "ws://127.0.0.1:" + mWsPort);
        }
        JSONObject json = new JSONObject(text);
        json.remove("_about");
        return json;
    }

    /** The navi json served to the app: navi.json plus this server's own addresses. */
    public JSONObject naviJson() throws Exception {
        JSONObject navi = new JSONObject(mNavi.toString());
        navi.put("url", getNaviUrl());
        navi.put("login", getBaseUrl() + "/login");
        navi.put("query", getBaseUrl() + "/query");
        navi.put("upload", getBaseUrl() + "/upload");
        navi.put("message", "ws://127.0.0.1:" + mWsPort + "/message");
        return navi;
    }

    public static byte[] naviKey() {
        return CryptoUtils.mergeBytes(CryptoUtils.MD5(utf8(KEY_ADDRESS)), CryptoUtils.MD5(utf8(KEY_SITE)));
    }

    public static byte[] infoKey(String salt) {
        return CryptoUtils.mergeBytes(CryptoUtils.MD5(utf8(KEY_ADDRESS)), CryptoUtils.MD5(utf8(salt)));
    }

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            String query = ex.getRequestURI().getRawQuery();
            if ("POST".equals(ex.getRequestMethod())) {
                body = handlePost(ex.getRequestBody().readAllBytes());
            } else if (query == null || !query.contains("info=")) {
                body = CryptoUtils.encrypt(ZipUtils.zip(utf8(naviJson().toString())), naviKey());
            } else {
                body = handleGet(query);
            }
            send(ex, 200, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, utf8(String.valueOf(e)));
        }
    }

    private byte[] handleGet(String query) throws Exception {
        int type = 0;
        String info = null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("type")) {
                type = Integer.parseInt(value.trim());
            } else if (key.equals("info")) {
                info = value;
            }
        }
        byte[] cipher;
        try {
            cipher = Base64.getMimeDecoder().decode(info);
        } catch (IllegalArgumentException e) {
            return frame(type, ERROR_BASE64, null, null);
        }
        return dispatch(type, cipher, null);
    }

    private byte[] handlePost(byte[] body) throws Exception {
        int type = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
        int len = CryptoUtils.byteToInt(Arrays.copyOfRange(body, 2, 6));
        byte[] content = Arrays.copyOfRange(body, 6, 6 + len);
        byte[] file = null;
        // the app's buffer may carry trailing zeros: read only the announced lengths
        if (body.length >= 10 + len) {
            int fLen = CryptoUtils.byteToInt(Arrays.copyOfRange(body, 6 + len, 10 + len));
            if (fLen > 0) {
                file = CryptoUtils.decrypt(Arrays.copyOfRange(body, 10 + len, 10 + len + fLen), infoKey(getSalt()));
                if (file == null) {
                    return frame(type, ERROR_DECRYPT, null, null);
                }
            }
        }
        return dispatch(type, content, file);
    }

    /** Decrypts and unzips the info, runs the protocol's handler and frames its reply. */
    private byte[] dispatch(int type, byte[] cipher, byte[] file) throws Exception {
        byte[] zipped = CryptoUtils.decrypt(cipher, infoKey(getSalt()));
        if (zipped == null) {
            return frame(type, ERROR_DECRYPT, null, null);
        }
        byte[] plain = ZipUtils.unzip(zipped);
        if (plain == null) {
            return frame(type, ERROR_UNZIP, null, null);
        }
        JSONObject info;
        try {
            info = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return frame(type, ERROR_JSON, null, null);
        }
        ProtocolHandler handler = mHandlers.get(type);
        if (handler == null) {
            return frame(type, ERROR_NO_PARSER, new JSONObject().put("msg", "无法处理的请求：" + type), null);
        }
        ProtocolHandler.Reply reply = handler.handle(new ProtocolHandler.Request(this, type, info, file));
        return frame(type, reply.mError, reply.mContent, reply.mFile);
    }

    /** [u16 type][i32 error][i32 cLen][content][i32 fLen][file]; content always carries "type". */
    public byte[] frame(int type, int error, JSONObject content, byte[] file) throws Exception {
        if (content == null) {
            content = new JSONObject();
        }
        content.put("type", type);
        byte[] key = infoKey(getSalt());
        byte[] c = CryptoUtils.encrypt(ZipUtils.zip(utf8(content.toString())), key);
        byte[] f = file == null ? new byte[0] : CryptoUtils.encrypt(ZipUtils.zip(file), key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CryptoUtils.shorToBytes((short) type));
        out.write(CryptoUtils.intToBytes(error));
        out.write(CryptoUtils.intToBytes(c.length));
        out.write(c);
        out.write(CryptoUtils.intToBytes(f.length));
        out.write(f);
        return out.toByteArray();
    }

    /** The bytes served for files/NAME (encrypted for the downloads crypto.json lists, see Crypto390; the
     *  resource package built from tree.json, see Resource393). */
    public byte[] fileBytes(String name) throws IOException {
        try {
            if (name.startsWith(Resource393.PACK)) {
                return Resource393.pack(this);
            }
            byte[] plain = Files.readAllBytes(new File(new File(mDataDir, "files"), name).toPath());
            return Crypto390.served(this, name, plain);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Files of the data folder's files/, with single "bytes=a-b" ranges answered by 206. */
    private void serveFile(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
        File file = new File(new File(mDataDir, "files"), name);
        if (name.contains("..") || !file.isFile() && !name.startsWith(Resource393.PACK)) {
            send(ex, 404, new byte[0]);
            return;
        }
        byte[] data = fileBytes(name);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            int start = Integer.parseInt(ab[0].trim());
            int end = ab[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ab[1].trim()), data.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(ex, 206, Arrays.copyOfRange(data, start, end + 1));
        } else {
            send(ex, 200, data);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }


    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Runs the server by hand: java server.StubServer [port [dataDir]] */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/server"));
        server.start();
        System.out.println("navi at " + server.getNaviUrl());
    }
}
