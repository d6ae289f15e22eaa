/*
 * Runs ParserManager against a local StubServer and checks what reaches the server and what comes
 * back: asynchronous get and post calls, blocking calls, and local, server and network failures.
 * setUp registers an ECHO handler that returns the received info, the token's user and the file.
 * It also registers one Replies listener under a fresh request code, and each test takes replies
 * in order with next(). login() has to run before any request that needs an account, because it
 * saves the navi model and an account whose token the server can map back to USER. tearDown stops
 * the server.
 */
package net.zenvotro.winbase.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.model.G302StrategyModel;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ProtocolHandler;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParserManagerTest {

    /** a type only this test's handler answers: it sends back the info it got, the token's user and the file */
    private static final int ECHO = 960;
    /**
     * Used as the account name, as the user that the issued token resolves to, and in the
     * bad-password login of the error test.
     */
    private static final String USER = "13800000001";

    private Context mContext;
    private StubServer mServer;
    private ParserManager mParser;
    private NaviHelper mNavi;
    /**
     * One collector for every asynchronous request sent under mReq; next() hands back the replies
     * in arrival order.
     */
    private final Replies mReplies = new Replies();
    /**
     * The same code is passed to addListener and to every request, so every callback lands in
     * mReplies.
     */
    private int mReq;

    @Before
    public void setUp() throws Exception {
        mContext = TestEnv.start();
        // what WinCRMApp passes from its app_name, platform_name, src_name and group_name strings
        WinBase.setResourcesStrings("WinCRM", "android", "wincrm", "elvonex");
        // Port 18090 matches the navi address in the test config that WinPropertyTest loads.
        mServer = new StubServer(18090);
        mServer.start();
        // Error 0, content {got: the info as the server parsed it, user: the token's user}, and
        // the request's file sent back unchanged, so tests can read what the client actually sent.
        mServer.setHandler(ECHO, r -> new ProtocolHandler.Reply(0,
                new JSONObject().put("got", r.mInfo).put("user", r.user()), r.mFile));
        mParser = ParserManager.getInstance(mContext);
        mNavi = NaviHelper.getInstance(mContext);
        mReq = ParserManager.getReqCode();
        // Registered before any request is made, so no early callback is lost.
        mParser.addListener(mReq, mReplies);
    }

    @After
    public void tearDown() {
        // Frees the port for the next test's server.
        mServer.stop();
    }

    /** navi saved and a user logged in, as the start screen and the login screen leave them */
    private String login() throws Exception {
        // The navi model supplies the salt; without it, requests fail locally with "need navi
        // firstly".
        mNavi.saveNaviModel(mServer.naviJson().toString());
        // The token is issued by the stub's user store, so the server reports USER for it.
        String token = mServer.getUsers().newToken(USER);
        AccountHelper.getInstance(mContext).saveAccount(USER, "123456", token, "3600", 0);
        return token;
    }

    /**
     * Asserts a successful reply: no local message, error 0, and a content "type" equal to the
     * type given to the callback. Returns the parsed content.
     */
    private JSONObject content(Response rsp) throws Exception {
        assertNull(mReplies.mMsg);
        assertEquals(0, rsp.mError);
        JSONObject content = new JSONObject(rsp.mContent);
        assertEquals(mReplies.mType, content.getInt("type"));
        return content;
    }

    @Test
    public void getAndPostCarryInfoPublicFieldsTokenAndFile() throws Exception {
        String token = login();
        // The key is "<type>_protocol_parameter", here "960_protocol_parameter"; its fields are
        // merged into the sent info, as the "shop" check below shows.
        WinBaseShared.setShared(mContext, ECHO + "_protocol_parameter", "{\"shop\":\"s1\"}");

        // The query value mixes non-ASCII text with &, +, /, = and ?, so the equality check below
        // proves it survives encoding.
        mParser.getInfo(mReq, ECHO, mNavi.getQueryUrl(), "{\"q\":\"积分 & +/=?\"}");
        JSONObject content = content(mReplies.next());
        JSONObject got = content.getJSONObject("got");
        assertEquals(USER, content.getString("user"));
        assertEquals("积分 & +/=?", got.getString("q"));
        assertEquals(token, got.getString("token"));
        // grp and platform come from the setResourcesStrings call in setUp.
        assertEquals("elvonex", got.getString("grp"));
        assertEquals("android", got.getString("platform"));
        assertEquals("1.0", got.getString("ver"));
        assertEquals("s1", got.getString("shop"));
        assertTrue(got.has("lang"));
        // the request log, with its plain info, stays in the app's own files
        assertFalse(new File(DirConstants.DEFAULT_DIR, "log.txt").exists());
        assertTrue(Utils.readFileUTF8(new File(mContext.getFilesDir(), "log.txt")).contains("积分 & +/=?"));

        // The bytes go out as the file and are echoed back, so rsp.mFile reads "照片 bytes".
        mParser.postInfo(mReq, ECHO, mNavi.getUploadUrl(), "{\"a\":1}", "照片 bytes".getBytes("UTF-8"));
        Response rsp = mReplies.next();
        got = content(rsp).getJSONObject("got");
        assertEquals(1, got.getInt("a"));
        assertEquals(token, got.getString("token"));
        assertEquals("照片 bytes", rsp.mFile);

        // without the phone-state permission (Android 10+) the device id is refused; the rest still goes
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // The request still succeeds after the permission is removed, and the other public fields
        // are still present.
        mParser.getInfo(mReq, ECHO, mNavi.getQueryUrl(), "{\"q\":4}");
        got = content(mReplies.next()).getJSONObject("got");
        assertEquals(token, got.getString("token"));
        assertEquals("1.0", got.getString("ver"));
        assertEquals("android", got.getString("platform"));

        // a 302 reply also stores its time in the shared storage
        assertNull(WinBaseShared.getShared(mContext, "302"));
        // The real 302 type, not ECHO, so the reply's ws URI is checked against the navi message
        // URL and its storage under "302" can be observed.
        mParser.getInfo(mReq, 302, mNavi.getQueryUrl(), ParserUtils.getStategyInfo(null));
        G302StrategyModel strategy = new G302StrategyModel();
        strategy.instance(content(mReplies.next()).toString());
        assertEquals(302, strategy.mType);
        assertEquals(mNavi.getMessageUrl(), strategy.mWsUri);
        assertNotNull(WinBaseShared.getShared(mContext, "302"));
    }

    @Test
    public void blockingGetAndPostReturnTheReply() throws Exception {
        String token = login();

        // Blocking calls return the Response directly instead of going through mReplies, so the
        // content is parsed here rather than by content().
        Response rsp = mParser.blockGetInfo(mReq, ECHO, mNavi.getQueryUrl(), "{\"q\":2}");
        assertEquals(0, rsp.mError);
        assertEquals(ECHO, rsp.mType);
        JSONObject got = new JSONObject(rsp.mContent).getJSONObject("got");
        assertEquals(2, got.getInt("q"));
        assertEquals(token, got.getString("token"));

        rsp = mParser.blockPostInfo(mReq, ECHO, mNavi.getUploadUrl(), "{\"q\":3}", new byte[] {'o', 'k'});
        assertEquals(0, rsp.mError);
        assertEquals(3, new JSONObject(rsp.mContent).getJSONObject("got").getInt("q"));
        assertEquals("ok", rsp.mFile);
    }

    @Test
    public void localErrorsServerErrorsAndNetworkFailure() throws Exception {
        // The address is built from the server's base URL because no navi exists yet to supply
        // one.
        String query = mServer.getBaseUrl() + "/query";

        // no navi salt yet: nothing is sent
        mParser.getInfo(mReq, ECHO, query, "{}");
        assertEquals(-1, mReplies.next().mError);
        assertEquals("need navi firstly", mReplies.mMsg);
        // The variant with the extra false flag is also refused while there is no navi.
        mParser.postInfo(mReq, ECHO, query, "{}", null, false);
        assertEquals(-1, mReplies.next().mError);
        assertEquals("need navi firstly", mReplies.mMsg);
        assertEquals(-1, mParser.blockGetInfo(mReq, ECHO, query, "{}").mError);

        // navi but no account: only requests that need no account go out, without a token
        mNavi.saveNaviModel(mServer.naviJson().toString());
        // With navi saved but no account, the default variant is refused locally with -1.
        mParser.postInfo(mReq, ECHO, query, "{}", null);
        assertEquals(-1, mReplies.next().mError);
        assertEquals("no active network", mReplies.mMsg);
        // The false variant is sent anyway, and the echoed info shows that no token was added.
        mParser.getInfo(mReq, ECHO, query, "{}", false);
        assertFalse(content(mReplies.next()).getJSONObject("got").has("token"));

        // the server's error code
        mParser.getInfo(mReq, 101, mNavi.getLoginUrl(), "{\"user\":\"" + USER + "\",\"pwd\":\"bad\"}", false);
        // The server's own error code, for the bad password, is passed through as mError.
        assertEquals(ParserConstants.ERROR_CODE_USER_PWD_INVALID, mReplies.next().mError);

        // Once the server is stopped the connection fails, which surfaces as -1 with its own
        // message.
        mServer.stop();
        mParser.getInfo(mReq, ECHO, query, "{}", false);
        assertEquals(-1, mReplies.next().mError);
        assertEquals("net work failed!!", mReplies.mMsg);
    }
}
