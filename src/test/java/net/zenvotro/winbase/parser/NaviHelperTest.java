/*
 * Checks how NaviHelper stores and reads the navigation model. The first test reads the defaults
 * before any navi exists, fetches the navi JSON from the stub server through ParserManager as the
 * app does, saves it and compares each getter with the served value. The second saves two models
 * in turn to show that the later one replaces the earlier entirely. It then changes only the
 * message URL and expects a navi-change broadcast naming the "message" key.
 */
package net.zenvotro.winbase.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.property.WinProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NaviHelperTest {

    @Test
    public void naviFetchedFromTheStubIsSavedAndRead() throws Exception {
        Context context = TestEnv.start();
        NaviHelper navi = NaviHelper.getInstance(context);
        String address = WinProperty.getInstance().getParameter("NAVI_ADDRESS");
        // before any navi: an empty model for the address, and the defaults
        assertEquals(address, navi.getNaviModel().mUrl);
        assertNull(navi.getSalt());
        assertEquals(1, navi.getLoginType());
        // The sync default is 24*3600 = 86400 seconds, one day.
        assertEquals(24 * 3600, navi.getSyncPeriod());
        assertEquals(-1, navi.getDver());

        // the app's navi fetch: type -1, GET to NAVI_ADDRESS, no info
        StubServer server = new StubServer(18090);
        Response rsp;
        JSONObject served;
        try {
            server.start();
            served = server.naviJson();
            ParserManager parser = ParserManager.getInstance(context);
            Replies replies = new Replies();
            int req = ParserManager.getReqCode();
            // The listener is registered under a fresh request code before getInfo is called, so
            // the reply is matched to this request; replies.next() then yields it.
            parser.addListener(req, replies);
            parser.getInfo(req, -1, navi.getActiveNaviUrl(), null, false);
            rsp = replies.next();
        } finally {
            // The response has already been received, so the server can stop before the checks.
            server.stop();
        }
        assertEquals(0, rsp.mError);
        navi.saveNaviModel(rsp.mContent);

        assertEquals(served.getString("salt"), navi.getSalt());
        assertEquals(served.getString("query"), navi.getQueryUrl());
        assertEquals(served.getString("upload"), navi.getUploadUrl());
        assertEquals(served.getString("login"), navi.getLoginUrl());
        assertEquals(served.getString("message"), navi.getMessageUrl());
        assertEquals(served.getString("smsr"), navi.getSmsServer());
        assertEquals(served.getInt("logintype"), navi.getLoginType());
        assertEquals(served.getLong("dver"), navi.getDver());
        long sync = served.getLong("sync");
        long distfac = served.getLong("distfac");
        assertEquals(sync, navi.getSyncPeriod());
        long dis = navi.getDisPeriod();
        // The distribution period must lie within sync plus or minus distfac; for example, sync
        // 86400 and distfac 3600 allow 82800 to 90000.
        assertTrue(dis >= sync - distfac && dis <= sync + distfac);
        assertEquals(Collections.singletonList(address), navi.getAllNaviAddrs());
    }

    @Test
    public void newNaviReplacesTheRowAndMessageUrlChangeIsBroadcast() throws Exception {
        Context context = TestEnv.start();
        NaviHelper navi = NaviHelper.getInstance(context);
        navi.saveNaviModel(new JSONObject().put("salt", "s1").put("logintype", "1").put("dver", "3").toString());
        // The second model has no dver, so getDver falls back to -1 instead of keeping 3, which
        // shows the row is replaced and not merged. The login type " 2 " still reads as 2.
        navi.saveNaviModel(new JSONObject().put("salt", "s2").put("logintype", " 2 ").put("sync", "60").toString());
        assertEquals("s2", navi.getSalt());
        assertEquals(2, navi.getLoginType());
        assertEquals(60, navi.getSyncPeriod());
        assertEquals(-1, navi.getDver());
        assertEquals(1, navi.getAllNaviAddrs().size());

        // Only the message URL changes; the salt from the saved model is kept.
        navi.updateMessageUrl("ws://127.0.0.1:18090/message2");
        assertEquals("ws://127.0.0.1:18090/message2", navi.getMessageUrl());
        assertEquals("s2", navi.getSalt());
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        // The navi-change broadcast must be the last one recorded.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(WinBaseConstant.getNaviChangeAction(), last.getAction());
        assertEquals("message", last.getStringExtra("navi_key"));
    }
}
