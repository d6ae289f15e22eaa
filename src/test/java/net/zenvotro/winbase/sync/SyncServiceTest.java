package net.zenvotro.winbase.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private StubServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Saving an account starts SyncService, which fetches the navi file and arms the next sync. */
    @Test
    public void accountSaveStartsSync() throws Exception {
        final NaviHelper navi = NaviHelper.getInstance(mApp);
        // the navi file of an earlier start
        navi.saveNaviModel("{\"salt\":\"old\",\"sync\":\"60\"}");
        shadowOf(mApp).clearStartedServices();
        AccountHelper.getInstance(mApp).saveAccount("13800000001", "123456", "t1", "3600", 0);

        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        long start = System.currentTimeMillis();
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        assertTrue(TestEnv.waitFor(() -> mServer.getSalt().equals(navi.getSalt())));
        assertEquals(mServer.naviJson().getLong("sync"), navi.getSyncPeriod());

        // the next sync goes through the same service, armed from the navi file known at the start (60 s)
        // the service's own thread arms it after handing on the fetch, so it may come after the salt
        final ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        assertTrue(TestEnv.waitFor(() -> alarms.peekNextScheduledAlarm() != null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isServiceIntent());
        assertEquals(SyncService.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - start - 60 * 1000L) < 5000);
        // the strategy fetch that follows ends within the test
        assertTrue(TestEnv.waitFor(() -> WinBaseShared.getIntShared(mApp, "dver") == 1));
    }
}
