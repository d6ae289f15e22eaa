package elvonex.net.zenvotro.wincrm.component.navieng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.ShareListActivity;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.frame.common.WebActionCommonActivity;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.FC_2240_LogoutActivity;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import server.StubServer;

/** The taps of the home page and its sub-pages (tree elvonex_home of stubs/server/tree.json) as the pages hand them to NaviEngine. */
@RunWith(RobolectricTestRunner.class)
public class NaviEngineTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;
    private Activity mHost;
    private final List<ResourceObject> mPages = new ArrayList<ResourceObject>();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        mApp = CoreEnv.start(mServer, true);
        for (String treecode : new String[] {"elvonex_home", "elvonex_home_pages_lists", "elvonex_home_pages_pictures",
                "elvonex_home_actions_jump", "elvonex_home_actions_service", "elvonex_home_actions_logout"}) {
            final ResourceObject[] page = new ResourceObject[1];
            ResourceLoader loader = new ResourceLoader(mApp, treecode);
            loader.setCallback((err, obj) -> page[0] = obj);
            loader.loadResourceObject();
            assertTrue(CoreEnv.run(() -> page[0] != null));
            mPages.add(page[0]);
        }
        mHost = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        while (shadowOf(mApp).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Taps the row of that name on one of the pages and returns the screen it starts (null when it
     *  shows a dialog instead). */
    private Intent tap(String name) throws Exception {
        for (ResourceObject page : mPages) {
            for (ResourceObject child : page.getAllChilds()) {
                if (!name.equals(child.getResData().getName())) {
                    continue;
                }
                int shown = ShadowDialog.getShownDialogs().size();
                new NaviEngine(page, child, mHost).doAction();
                Intent[] next = new Intent[1];
                CoreEnv.run(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null || dialogSince(shown) != null);
                return next[0];
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The newest dialog shown since the count given, progress dialogs (the host's) aside. */
    private static Dialog dialogSince(int from) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= from; i--) {
            if (!(all.get(i) instanceof ProgressDialog)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** An FC opens its Activity from configuration_fcfv.xml with bundledata (and the Activity shows the
     *  FV view the pair names), a web action opens WebActionCommonActivity, and FC_REFER jumps by tree
     *  code to a tab: the main tabs with that tab's index, shown there. */
    @Test
    public void nodesOpenTheirScreens() throws Exception {
        Intent grid = tap("图片网格");
        assertEquals(FC_7000_MoreActivity.class.getName(), grid.getComponent().getClassName());
        Bundle data = grid.getBundleExtra("bundledata");
        assertEquals("elvonex_home_grid", data.getString("treecode"));
        assertEquals("FC_0000", data.getString("fccode"));
        assertEquals("FV_2000", data.getString("fvcode"));
        assertEquals("elvonex_home_pages_lists", data.getString("ptreecode"));
        assertEquals("图片网格", data.getString("title"));
        FC_7000_MoreActivity page = Robolectric.buildActivity(FC_7000_MoreActivity.class, grid).setup().get();
        GridView images = page.findViewById(R.id.gv_images);
        assertTrue(CoreEnv.run(() -> images.getAdapter() != null && images.getAdapter().getCount() == 4));

        assertEquals(FC_4210_ContentMgrActivity.class.getName(), tap("最新资讯").getComponent().getClassName());
        Intent web = tap("门店指南");
        assertEquals(WebActionCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("elvonex_home_web", web.getBundleExtra("bundledata").getString("treecode"));

        Intent jump = tap("去更多");
        assertEquals(WinCRMApp.getMainTabIntent(mApp).getComponent(), jump.getComponent());
        // the index among the root's children, the landing one included, as TabWidget counts its tabs
        ResourceObject root = new ResourceObject(WinCRMApp.getRootTreeCode(), mApp);
        int index = -1;
        for (int i = 0; i < root.getChildCount(); i++) {
            index = "elvonex_more".equals(root.getChild(i).getTreeCode()) ? i : index;
        }
        assertEquals(index, jump.getIntExtra("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE", -1));
        // the main tabs it starts open on that tab, not on the home page
        View tab = Robolectric.buildActivity(MainTabActivity.class, jump).setup().get().findViewById(R.id.realtabcontent);
        assertTrue(CoreEnv.run(() -> tab.findViewById(R.id.title) != null
                && "更多".contentEquals(((TextView) tab.findViewById(R.id.title)).getText())));
    }

    /** NaviExecutor's codes: FC_2240 the logout screen, FC_9001 the share list with the node's text,
     *  FC_CONTACT a call/SMS choice for its number, FC_2170 a confirmation that logs out, FC_APPOINTMENT
     *  a booking (307) behind a spinner that its reply closes, refused within 24 h, offering the service
     *  phone from 159. */
    @Test
    public void executeNodesRunTheirJobs() throws Exception {
        assertEquals(FC_2240_LogoutActivity.class.getName(), tap("注销").getComponent().getClassName());
        Intent share = tap("分享应用");
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Elvonex 门店应用，快来试试", share.getStringExtra("sharecontent"));
        // the list shows the phone's apps that take a shared picture; the one chosen gets the node's text
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(notes, send);
        ShareListActivity list = Robolectric.buildActivity(ShareListActivity.class, share).setup().get();
        ((GridView) list.findViewById(R.id.share_list_gridview)).performItemClick(null, 0, 0);
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.example.notes", sent.getPackage());
        assertEquals("Elvonex 门店应用，快来试试", sent.getStringExtra(Intent.EXTRA_TEXT));

        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(null, tap("联系客服"));
        assertTrue(String.valueOf(shadowOf((AlertDialog) dialogSince(shown)).getTitle()).endsWith("4008001234"));

        UserMgrUtils.storeUserInfoDirect(mApp, "[{\"customerId\":\"u1\",\"mobile\":\"13800000001\"}]");
        assertTrue(UserManager.getUserManager(mApp).isLogin());
        shown = ShadowDialog.getShownDialogs().size();
        tap("退出登录");
        dialogSince(shown).findViewById(R.id.gdialog_btn_ok).performClick();
        assertFalse(UserManager.getUserManager(mApp).isLogin());

        WinCRMApp.setCityCode("sy_hunnan");
        shown = ShadowDialog.getShownDialogs().size();
        tap("预约到店");
        dialogSince(shown).findViewById(R.id.gdialog_btn_ok).performClick();
        assertTrue(CoreEnv.run(() -> mApp.getString(R.string.appointmentsuccess).equals(ShadowToast.getTextOfLatestToast())));
        // the "please wait" spinner shown while 307 runs closes with its reply
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shown = ShadowDialog.getShownDialogs().size();
        tap("预约到店");
        Dialog ask = dialogSince(shown);
        int asked = ShadowDialog.getShownDialogs().size();
        ask.findViewById(R.id.gdialog_btn_ok).performClick();
        assertTrue(CoreEnv.run(() -> dialogSince(asked) != null));
        TextView refused = dialogSince(asked).findViewById(R.id.gdialog_tv_message);
        assertEquals(mApp.getString(R.string.appointmentout24), String.valueOf(refused.getText()));
        int phone = ShadowDialog.getShownDialogs().size();
        dialogSince(asked).findViewById(R.id.gdialog_btn_ok).performClick();
        assertTrue(CoreEnv.run(() -> dialogSince(phone) != null));
        assertTrue(String.valueOf(shadowOf((AlertDialog) dialogSince(phone)).getTitle()).endsWith("024-88886666"));
    }
}
