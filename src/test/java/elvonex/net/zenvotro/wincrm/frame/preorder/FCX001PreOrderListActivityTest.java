/*
 * Books an appointment through every screen and then cancels or deletes it, under Robolectric
 * against a StubServer on port 18090 and a simulated GPS fix. The first test goes from finder,
 * through steps one to four, to the list, the detail screen and cancelling. The second books
 * directly with WinProtocol440 and deletes the booking from the list's context menu. Both check
 * the two reminders that AlarmUtil keys on the booking's time in milliseconds and on one
 * millisecond before it. Intents are read from each screen's shadow by next() and then started by
 * hand.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.zenvotro.winbase.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.alarm.AlarmUtil;
import elvonex.net.zenvotro.wincrm.component.location.BdLocationService;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol440;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M380PreOrderItem;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;
import elvonex.net.zenvotro.wincrm.frame.poi.FCA000PoiActivity;

import server.StubServer;

/**
 * An appointment as a customer makes it: the nearest counters (385 by the device's position), the
 * four steps (386, 440 check and create), "my appointments" (380) and cancelling it (440).
 */
@RunWith(RobolectricTestRunner.class)
public class FCX001PreOrderListActivityTest {

    private final StubServer mServer = new StubServer(18090);
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = ShopEnv.start(mServer);
        // Clearing the cached position makes the finder rank counters by the fix simulated below,
        // not by a position left over from an earlier test.
        TempData.remove("baidu.location");
        // the device stands near the first Beijing counter; the location service passes it on
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9080);
        here.setLongitude(116.4600);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildService(BdLocationService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Next Saturday at least two days ahead, yyyy-MM-dd. */
    private static String saturday() {
        // Starts two days out and steps one day at a time until it reaches a Saturday. From a
        // Thursday, +2 is already Saturday. From a Friday, +2 is Sunday and six more days follow.
        // Formatting uses the default locale, as the screens do.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /**
     * Polls until the screen has started something. The one-element array lets the lambda store
     * the Intent. Reading it consumes it from the shadow, so it is returned rather than read
     * again.
     */
    private static Intent next(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(TestEnv.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void bookingAtTheNearestCounterThenCancellingIt() throws Exception {
        // Opened with the beauty tree code, a store tap leads into booking step one instead of the
        // store page.
        FCA000PoiActivity finder = ShopEnv.<FCA000PoiActivity>open(mApp, "FC_A000", null, "elvonex_beauty").get();
        ListView stores = finder.findViewById(R.id.poi_list);
        assertTrue(TestEnv.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2));
        TextView first = stores.getAdapter().getView(0, null, stores).findViewById(R.id.poi_item_name);
        // The nearest counter must come first, in the row at position 0.
        assertEquals("Elvonex 国贸专柜", first.getText().toString());
        stores.performItemClick(null, 0, 0);

        PreOrderFirstStepActivity step1 = ShopEnv.start(PreOrderFirstStepActivity.class, next(finder));
        String date = saturday();
        ((TextView) step1.findViewById(R.id.date)).setText(date);
        ((TextView) step1.findViewById(R.id.time)).setText("10:00");
        // The date and time are typed straight into the fields, the way the picker would fill
        // them.
        step1.findViewById(R.id.nextButton).performClick();
        // before 11:00 is refused on the phone, without asking the server
        assertNull(shadowOf(step1).getNextStartedActivity());
        // 19:50 rounds to 20:00, past the hours: the time picker refuses it as the next button would
        step1.findViewById(R.id.pickTimeButton).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 50);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field still holds 10:00, so the picked 20:00 was never written.
        assertEquals("10:00", ((TextView) step1.findViewById(R.id.time)).getText().toString());
        ((TextView) step1.findViewById(R.id.time)).setText("14:30");
        // 14:30 is within the hours, so this click moves on to the second step.
        step1.findViewById(R.id.nextButton).performClick();

        PreOrderSecondStepActivity step2 = ShopEnv.start(PreOrderSecondStepActivity.class, next(step1));
        ListView advisers = step2.findViewById(R.id.listView);
        assertEquals(2, advisers.getAdapter().getCount());
        // Position 1 is the second adviser. The list later shows it as baId ba02.
        advisers.performItemClick(null, 1, 1);
        step2.findViewById(R.id.nextButton).performClick();

        PreOrderThirdStepActivity step3 = ShopEnv.start(PreOrderThirdStepActivity.class, next(step2));
        ((TextView) step3.findViewById(R.id.name)).setText("林小姐");
        ((TextView) step3.findViewById(R.id.phone)).setText("13912345678");
        ((CheckBox) step3.findViewById(R.id.agree)).setChecked(true);
        // Name, phone and the checked agreement are entered before submit sends the 440 create
        // request.
        step3.findViewById(R.id.submitButton).performClick();

        PreOrderFourthStepActivity step4 = ShopEnv.start(PreOrderFourthStepActivity.class, next(step3));
        // Y000001 is the order code from the server's reply to the create request.
        assertEquals("Y000001", ((TextView) step4.findViewById(R.id.ordercode)).getText().toString());
        step4.findViewById(R.id.backSuccessButton).performClick();

        // The controller is kept so the list can be paused and resumed later, which reloads it
        // after the cancel.
        ActivityController<FCX001PreOrderListActivity> mineScreen =
                Robolectric.buildActivity(FCX001PreOrderListActivity.class, next(step4)).setup();
        FCX001PreOrderListActivity mine = mineScreen.get();
        ListView list = mine.findViewById(R.id.listView);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        M380PreOrderItem booked = ((PreOrder) list.getAdapter().getItem(0)).order;
        assertEquals(date + " 14:30", booked.date + " " + booked.time);
        assertEquals("ba02", booked.baId);
        // its reminders: the evening before and three hours before
        long when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(date + " 14:30").getTime();
        assertTrue(AlarmUtil.has(when) && AlarmUtil.has(when - 1));
        list.performItemClick(null, 0, 0);

        PreOrderDetailActivity detail = ShopEnv.start(PreOrderDetailActivity.class, next(mine));
        assertEquals("Y000001", ((TextView) detail.findViewById(R.id.ordercode)).getText().toString());
        assertEquals("国贸商城", ((TextView) detail.findViewById(R.id.marketPlace)).getText().toString());
        // the evening before, the first reminder goes off; the three-hour one is still to come
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Picks the scheduled alarm whose PendingIntent carries the data alarm:<when>.
        // findFirst().get() throws if no such alarm exists.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream()
                .filter(a -> ("alarm:" + when).equals(shadowOf(a.operation).getSavedIntent().getDataString()))
                .findFirst().get());
        assertTrue(TestEnv.waitFor(() -> !AlarmUtil.has(when)) && AlarmUtil.has(when - 1));
        // The right button asks for confirmation. The positive button sends the 440 cancel, after
        // which the detail screen closes.
        detail.findViewById(R.id.rightbtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.waitFor(detail::isFinishing));
        // Pause and resume reload the list. The same row then shows status 2, and neither reminder
        // remains.
        mineScreen.pause().resume();
        assertTrue(TestEnv.waitFor(() -> "2".equals(((PreOrder) list.getAdapter().getItem(0)).order.status)));
        assertTrue(!AlarmUtil.has(when) && !AlarmUtil.has(when - 1));
    }

    /**
     * Books through WinProtocol440 directly, skipping the screens, so only the list's delete path
     * and its alarms are exercised.
     */
    @Test
    public void deletingABookedOrderDropsItsReminders() throws Exception {
        // booked as the third step books it
        M380PreOrderItem order = new M380PreOrderItem();
        order.myName = "林小姐";
        order.myPhone = "13912345678";
        order.poiId = "p001";
        order.baId = "ba01";
        order.date = saturday();
        order.time = "15:00";
        WinProtocol440 book = new WinProtocol440();
        book.createOrder(order);
        book.sendRequest(true);
        assertTrue(TestEnv.waitFor(() -> book.getResult().success));

        FCX001PreOrderListActivity mine = Robolectric.buildActivity(FCX001PreOrderListActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.listView);
        // Both the adapter count and the laid-out row are awaited, because the context menu needs
        // a child view to open on.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1));
        // getOrderDateTime gives the same millisecond key that AlarmUtil uses for this booking's
        // reminders.
        long when = ((PreOrder) list.getAdapter().getItem(0)).getOrderDateTime();
        assertTrue(AlarmUtil.has(when) && AlarmUtil.has(when - 1));
        // held down, the row offers "delete"
        mine.openContextMenu(list.getChildAt(0));
        // Item 0 of the context menu dialog is delete. The list must empty and both reminders must
        // go.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 0));
        assertTrue(!AlarmUtil.has(when) && !AlarmUtil.has(when - 1));
    }
}
