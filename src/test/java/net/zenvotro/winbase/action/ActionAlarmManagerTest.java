/*
 * Checks how ActionAlarmManager arms stored action items, using Robolectric's alarm shadow and a
 * stub server on port 18090. Items are stored as SyncHandler stores them. The first test fires an
 * alarm and follows it to ActionService, a 303 request and the item's run count. The second checks
 * when timed items fire, what becomes of items whose time has passed, and re-arming after a
 * reboot. store is also used by ActionServiceTest; stored reads an item back by its hash code.
 */
package net.zenvotro.winbase.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import elvonex.net.zenvotro.wincrm.component.action.Action303Process;
import server.ProtocolHandler;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActionAlarmManagerTest {

    private StubServer mServer;
    private Application mApp;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        // The shadow records scheduled alarms and can fire them on demand.
        mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A delayed item is armed for its time; when the alarm fires, ActionReceiver starts ActionService,
     * which hands the item to the ActionProcess that ActionHolder has for its type (Action303Process,
     * listed from the apk at the app's start; it declines), then asks the server for the item and
     * counts the run.
     */
    @Test
    public void delayedActionRunsWhenItsAlarmFires() throws Exception {
        // Gives the app the stub server's navi model and a login valid for 3600 s before the item
        // runs.
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        AccountHelper.getInstance(mApp).saveAccount("13800000001", "123456", "t1", "3600", 0);
        // Clears earlier started services, so the next one seen is the one the alarm starts.
        shadowOf(mApp).clearStartedServices();
        final ActionHolder holder = ActionHolder.getInstance(mApp);
        // The action classes are listed off the main thread, so this waits for type 303 to be
        // registered.
        assertTrue(TestEnv.waitFor(() -> holder.getActionProcessClass(303) != null));
        assertTrue(holder.getActionProcessClass(303).contains(Action303Process.class));
        final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
        // Records each 303 request's info and answers with an empty success.
        mServer.setHandler(303, request -> {
            requests.add(request.mInfo);
            return ProtocolHandler.Reply.ok(new JSONObject());
        });

        // "delay":60 should arm the alarm 60 s after now.
        final ActionItemModel item = store(mApp, "{\"type\":303,\"actionid\":\"303001\",\"delay\":60,\"extras\":{\"cmd\":\"lock\"}}");
        long now = System.currentTimeMillis();
        ActionAlarmManager.startActionAlarm(mApp, 0, item);
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        // The 5 s margin covers the time between reading now and arming.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60 * 1000L) < 5000);

        mAlarms.fireAlarm(alarm);
        Intent intent = TestEnv.nextStartedService(mApp);
        assertEquals(ActionService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built and started here with
        // the alarm's intent.
        Robolectric.buildService(ActionService.class, intent).create().startCommand(0, 1);
        // mExe counts runs; it is read back from the database by hash code.
        assertTrue(TestEnv.waitFor(() -> stored(item.mHashCode).mExe == 1));
        assertTrue(TestEnv.waitFor(() -> requests.size() == 1));
        assertEquals("lock", requests.get(0).getString("cmd"));
    }

    /**
     * A timed item fires within distfac seconds of its time; one whose time passed more than 15 s
     * ago is not armed: a hidden item (actionid 0) is dropped, any other is marked as run. After a
     * reboot the items not yet run are armed again.
     */
    @Test
    public void timedActionsAndReboot() throws Exception {
        long now = System.currentTimeMillis();
        // One time is an hour ahead; the other is 60 s past, beyond the 15 s limit.
        String hour = DateUtils.getyyyyMMddHHmmss(now + 3600 * 1000L);
        String past = DateUtils.getyyyyMMddHHmmss(now - 60 * 1000L);
        ActionAlarmManager.startActionAlarm(mApp, 2, store(mApp, "{\"type\":505,\"actionid\":\"505001\",\"extras\":{\"time\":\"" + hour + "\",\"distfac\":\"60\"}}"));
        long at = mAlarms.peekNextScheduledAlarm().getTriggerAtMs();
        // distfac "60" lets it fire within 60 s of its time: 3600 - 60 = 3540 s, and 3600 + 60 =
        // 3660 s plus 1 s margin.
        assertTrue(at >= now + 3540 * 1000L && at <= now + 3661 * 1000L);

        ActionItemModel hidden = store(mApp, "{\"type\":505,\"extras\":{\"time\":\"" + past + "\"}}");
        ActionItemModel late = store(mApp, "{\"type\":505,\"actionid\":\"505002\",\"extras\":{\"time\":\"" + past + "\"}}");
        ActionAlarmManager.startActionAlarm(mApp, 2, hidden);
        ActionAlarmManager.startActionAlarm(mApp, 2, late);
        // Neither past item was armed, so only the hour-ahead alarm is scheduled.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        assertNull(stored(hidden.mHashCode));
        assertEquals(1, stored(late.mHashCode).mExe);

        // Unlike peek, this removes the alarm, so any alarm counted after the reboot was armed
        // again by it.
        mAlarms.getNextScheduledAlarm();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only the hour-ahead item has not run: the hidden item was dropped and the late one was
        // marked as run.
        assertTrue(TestEnv.waitFor(() -> mAlarms.getScheduledAlarms().size() == 1));
        // Half a second later the count is still 1, so the item was not armed twice.
        Thread.sleep(500);
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }

    /** Stores an item as SyncHandler does. */
    static ActionItemModel store(Application app, String json) {
        ActionItemModel item = new ActionItemModel();
        item.instance(json);
        // The row id from the insert is kept on the item.
        item.mRowId = BaseDBOperator.getInstance(app).addActionRecord(item);
        return item;
    }

    /**
     * Returns the first item with this hash code, or null if none was stored.
     */
    private ActionItemModel stored(String hash) {
        List<ActionItemModel> items = BaseDBOperator.getInstance(mApp).getActionItemModels("hashcode=?",
                new String[] {hash}, null, null, null, 0);
        return items.isEmpty() ? null : items.get(0);
    }
}
