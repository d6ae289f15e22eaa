/*
 * Keeps two local reminders per pre-order in step with the order list, using AlarmUtil entries
 * keyed by the order's time in milliseconds. The key equal to the order time holds the
 * evening-before reminder, and the key one millisecond earlier holds the three-hours-before
 * reminder. processOrders schedules both for open orders and removes both for cancelled or
 * finished ones, while cancelOrder removes both directly.
 */
package elvonex.net.zenvotro.wincrm.frame.preorder;

import java.util.Calendar;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.alarm.AlarmUtil;
import elvonex.net.zenvotro.wincrm.frame.preorder.model.PreOrder;

public class PreOrderNotify {
    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 1000 * 60;
    private static final String title = WinCRMApp.getApplication().getString(R.string.preorder_noti_title);

    private static String getDayStr(String time) {
        return WinCRMApp.getApplication().getString(R.string.preorder_noti_future, time);
    }

    private static String getHourStr(String time) {
        return WinCRMApp.getApplication().getString(R.string.preorder_noti_msg, time);
    }

    public static void cancelOrder(PreOrder item) {
        long time = item.getOrderDateTime();
        AlarmUtil.remove(time);
        // The second key is the three-hour reminder scheduled in processOrders.
        AlarmUtil.remove(time - 1);
    }


    /**
     * Three hours before the order, so an order at 14:30 gives 11:30.
     */
    private static long getHourTime(long time) {
        return time - 3 * 60 * MIN;
    }

    /**
     * Returns 19:00:00 on the day before the order; milliseconds are carried over from the input.
     */
    private static long getDayTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 19);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    public static void processOrders(List<PreOrder> items) {
        for (PreOrder order : items) {
            long time = order.getOrderDateTime();
            // Orders with no time, stored as 0, get no reminders.
            if (time != 0) {
                long cur = System.currentTimeMillis();
                if (order.isCancel() || order.isFinished()) {
                    // Both keys are removed when either of them exists.
                    if (AlarmUtil.has(time) || AlarmUtil.has(time - 1)) {
                        cancelOrder(order);
                    }
                } else {
                    long dayTime = getDayTime(time);
                    long hourTime = getHourTime(time);

                    // Only the first key is checked, so an order that already has its day key is
                    // left alone.
                    if (!AlarmUtil.has(time)) {
                        // Each reminder is scheduled only while its firing time is still ahead of
                        // now.
                        if (cur < dayTime) {
                            AlarmUtil.scheduleNotify(time, dayTime, title, getDayStr(order.order.time));
                        }

                        if (cur < hourTime) {
                            AlarmUtil.scheduleNotify(time - 1, hourTime, title, getHourStr(order.order.time));
                        }
                    }
                }
            }
        }
    }

}
