package net.zenvotro.winbase.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.action.ActionService;
import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.db.BaseDBColumns;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.parser.model.G398DownloadModel;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ProtocolHandler;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncHandlerTest {

    private StubServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        NaviHelper.getInstance(mApp).saveNaviModel("{\"salt\":\"old\"}");
        AccountHelper.getInstance(mApp).saveAccount("13800000001", "123456", "t1", "3600", 0);
        shadowOf(mApp).clearStartedServices();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The navi reply of a sync fetches the strategy (302): it is stored, its get items go to
     * ActionTable and fire at once (unless delayed), and their replies come back through ActionService: 301 and 388
     * are stored and 301 starts the upgrade, 398 goes to the download service.
     */
    @Test
    public void syncRepliesAreStoredAndDispatched() throws Exception {
        // an installed 0.9, so the 2.0 release the server lists is an upgrade
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = "0.9";
        final int n = strategyItems();
        sync();
        assertTrue(TestEnv.waitFor(() -> actionItems().size() == n));
        assertEquals(1, WinBaseShared.getIntShared(mApp, "dver"));
        assertEquals(1, infoRows(302));

        // the items due now fire at once, a delayed one (504) waits for its alarm
        JSONArray actions = mServer.readJson("strategy.json").getJSONArray("action");
        int delayed = 0;
        for (int i = 0; i < actions.length(); i++) {
            delayed += actions.getJSONObject(i).getInt("delay") > 0 ? 1 : 0;
        }
        for (int i = 0; i < n - delayed; i++) {
            Intent intent = TestEnv.nextStartedService(mApp);
            assertEquals(ActionService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(ActionService.class, intent).create().startCommand(0, i);
        }
        assertTrue(TestEnv.waitFor(() -> infoRows(301) == 1 && infoRows(388) == 1));
        final int docs = mServer.readJson("downloads.json").getJSONObject("doc").getJSONArray("download").length();
        assertTrue(TestEnv.waitFor(() -> {
            for (Intent i : TestEnv.broadcasts(mApp, DownloadConstants.getDownloadServiceAction())) {
                G398DownloadModel model = new G398DownloadModel();
                model.instance(i.getStringExtra("model"));
                if ("doc".equals(model.mCategory) && model.mModels.size() == docs) {
                    return true;
                }
            }
            return false;
        }));
        final String apk = mServer.getBaseUrl() + "/files/wincrm-2.0.apk";
        assertTrue(TestEnv.waitFor(() -> rows(DownloadDBOperator.getDownloadDBOperator(mApp).getDownloadItem(apk)) == 1));
    }

    /**
     * The strategy is asked for after each navi reply until one arrives, then only for a newer dver;
     * a new ws address updates the navi file and is announced; stored items are updated, not added.
     */
    @Test
    public void strategyIsRetriedUntilItArrives() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        mServer.setHandler(302, request -> calls.incrementAndGet() == 1
                ? ProtocolHandler.Reply.error(StubServer.ERROR_UNKNOWN, "busy")
                : ProtocolHandler.Reply.ok(mServer.readJson("strategy.json").put("ws", "ws://127.0.0.1:8092/message")));
        sync();
        assertTrue(TestEnv.waitFor(() -> calls.get() == 1));
        sync();
        final String change = WinBaseConstant.getNaviChangeAction();
        assertTrue(TestEnv.waitFor(() -> TestEnv.broadcasts(mApp, change).size() == 1));
        assertEquals("message", TestEnv.broadcasts(mApp, change).get(0).getStringExtra("navi_key"));
        assertEquals("ws://127.0.0.1:8092/message", NaviHelper.getInstance(mApp).getMessageUrl());
        assertEquals(1, WinBaseShared.getIntShared(mApp, "dver"));
        assertEquals(2, calls.get());

        sync();
        Thread.sleep(1000);
        assertEquals(2, calls.get());
        // a stored older version: fetched again, the same items updated in place
        WinBaseShared.setShared(mApp, "dver", 0);
        sync();
        assertTrue(TestEnv.waitFor(() -> calls.get() == 3));
        Thread.sleep(1000);
        assertEquals(strategyItems(), actionItems().size());
    }

    /** A sync as the app starts one (AccountHelper, SyncAlarm). */
    private void sync() {
        Robolectric.buildService(SyncService.class,
                new Intent(SyncConstants.getSyncAction()).setClass(mApp, SyncService.class)).create().startCommand(0, 1);
    }

    /** The items of the server's strategy. */
    private int strategyItems() throws Exception {
        JSONObject strategy = mServer.readJson("strategy.json");
        return strategy.getJSONArray("get").length() + strategy.getJSONArray("post").length()
                + strategy.getJSONArray("action").length();
    }

    private List<ActionItemModel> actionItems() {
        return BaseDBOperator.getInstance(mApp).getActionItemModels("exe>=?", new String[] {"0"}, null, null, null, 0);
    }

    private int infoRows(int type) {
        return rows(BaseDBOperator.getInstance(mApp).getInfoRecord(BaseDBColumns.INFO_TABLE_ALL_COLUMNS,
                "type=?", new String[] {String.valueOf(type)}, null, null, null));
    }

    private static int rows(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }
}
