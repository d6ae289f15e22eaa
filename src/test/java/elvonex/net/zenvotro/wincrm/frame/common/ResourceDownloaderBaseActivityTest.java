package elvonex.net.zenvotro.wincrm.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberTab;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2300_QueryScore;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2420_ScoreForGift;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2132_Login;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderBaseActivityTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The title bar follows the page's ResourceObjTitle: the centre title, left action 1 going back,
     *  and two right objects behind a drop-down menu whose rows open their screens. */
    @Test
    public void titleBarFollowsTheTree() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_home_news");
        data.putString("fccode", "FC_4210");
        data.putString("fvcode", "FV_1000");
        data.putString("ptreecode", "elvonex_home");
        Intent intent = new Intent(app, FC_4210_ContentMgrActivity.class).putExtra("bundledata", data);
        FC_4210_ContentMgrActivity page = Robolectric.buildActivity(FC_4210_ContentMgrActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.title);
        View right = page.findViewById(R.id.rightbtn);
        assertTrue(CoreEnv.run(() -> "最新资讯".contentEquals(title.getText()) && right.getVisibility() == View.VISIBLE));

        right.performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView rows = menu.getContentView().findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(FC_2132_Login.class.getName(), login.getComponent().getClassName());
        assertEquals("elvonex_home_news_login", login.getBundleExtra("bundledata").getString("treecode"));

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    /** A page that asks for login before loading (FC_2420 calls setLoginBeforeLoading) opens
     *  FC_2132_Login with its FC as pfc when no member is logged in. */
    @Test
    public void loginBeforeLoading() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        Bundle data = new Bundle();
        data.putString("treecode", "elvonex_gifts");
        Intent intent = new Intent(app, FC_2420_ScoreForGift.class).putExtra("bundledata", data);
        Robolectric.buildActivity(FC_2420_ScoreForGift.class, intent).setup();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(FC_2132_Login.class.getName(), login.getComponent().getClassName());
        assertEquals("FC_2420", login.getStringExtra("pfc"));
    }

    /** The check-in on the points page's title (FC_2180, an execute action) sends 126: the server
     *  records today and credits its points, the success dialog's "query" opens the node Jifenchaxun,
     *  which shows them; a second check-in
     *  the same day gets the failure dialog. */
    @Test
    public void checkInAndQuery() throws Exception {
        Application app = MemberTab.start(mServer, MemberTab.VIP);
        FC_2300_QueryScore score = MemberTab.open(MemberTab.openCentre(app, "elvonex_member").get(), "我的积分",
                FC_2300_QueryScore.class).get();
        View right = score.findViewById(R.id.rightbtn);
        assertTrue(CoreEnv.run(() -> right.getVisibility() == View.VISIBLE));
        right.performClick();
        // the reply comes back before the main thread runs again: the progress dialog still goes
        for (int i = 0; i < 100 && !MemberTab.customer(mServer, MemberTab.VIP).has("checkins"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertTrue(CoreEnv.run(() -> shows(R.string.checkin_success)));
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d == ShadowDialog.getLatestDialog() || !d.isShowing());
        }
        assertEquals(1, MemberTab.customer(mServer, MemberTab.VIP).getJSONArray("checkins").length());
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_ok).performClick();
        Intent[] next = new Intent[1];
        assertTrue(CoreEnv.run(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(FC_2300_QueryScore.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Jifenchaxun", next[0].getBundleExtra("bundledata").getString("treecode"));
        // the day's check-in points (stubs/server/points429.json) count in the total and this month's points
        FC_2300_QueryScore query = Robolectric.buildActivity(FC_2300_QueryScore.class, next[0]).setup().get();
        assertTrue(CoreEnv.run(() -> "总积分:9005".equals(((TextView) query.findViewById(R.id.total_score)).getText().toString())
                && "本月积分:305".equals(((TextView) query.findViewById(R.id.month_score)).getText().toString())));

        right.performClick();
        assertTrue(CoreEnv.run(() -> shows(R.string.checkin_failed)));
    }

    /** The dialog in front shows this text. */
    private static boolean shows(int text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.gdialog_tv_message);
        return msg != null && d.getContext().getString(text).contentEquals(msg.getText());
    }
}
