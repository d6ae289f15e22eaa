package net.zenvotro.winbase.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.notification.AlertActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionServiceTest {

    /**
     * The app's start loads the action classes from its apk (the phone's runtime lists them): a 503
     * item run by ActionService reaches Action501502503Process (registered as 501), which posts its
     * notification; a 505 item reaches Action504505506Process (504), which shows AlertActivity while
     * the app is in the background.
     */
    @Test
    public void actionsReachTheProcessOfTheirGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActionHolder holder = ActionHolder.getInstance(app);
        assertTrue(TestEnv.waitFor(() -> holder.getActionProcessClass(501) != null && holder.getActionProcessClass(504) != null));
        shadowOf(app).clearStartedServices();

        run(app, "{\"type\":503,\"actionid\":\"503009\",\"msg\":\"会员日：本周六积分双倍\",\"page\":\"http://127.0.0.1/p.html\",\"pagetype\":\"0\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestEnv.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Intent[] opened = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntents();
        assertEquals(WebContentActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

        TestEnv.inFront(app, false);
        run(app, "{\"type\":505,\"actionid\":\"505009\",\"msg\":\"门店周年庆\",\"page\":\"elvonex_more_msgs\",\"pagetype\":\"1\"}");
        Intent[] alert = new Intent[1];
        assertTrue(TestEnv.waitFor(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(AlertActivity.class.getName(), alert[0].getComponent().getClassName());
        assertEquals("门店周年庆", alert[0].getStringExtra("msg"));
    }

    /** Stores the item as SyncHandler does and runs it as its alarm does, through ActionService. */
    private static void run(Application app, String json) throws Exception {
        ActionAlarmManager.startActionAlarm(app, 2, ActionAlarmManagerTest.store(app, json));
        Intent intent = TestEnv.nextStartedService(app);
        assertEquals(ActionService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ActionService.class, intent).create().startCommand(0, 1);
    }
}
