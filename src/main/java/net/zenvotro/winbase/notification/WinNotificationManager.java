package net.zenvotro.winbase.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.utils.AppUtils;

/**
 * Builds and shows the app's notifications. showNotification hands out a new id for each
 * notification; the static notification keeps its own fixed id.
 */
public class WinNotificationManager {

    private static final String CHANNEL_ID = "winbase";

    private static final int STATIC_NOTIFICATION_ID = 1;

    private static WinNotificationManager sManager;

    private final Context mContext;

    private final NotificationManager mNotificationManager;

    // ids given out by showNotification(Notification)
    private int mNextId = 100;

    private boolean mStaticShown = false;

    private WinNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 起通知必须属于某个通道
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    WinBase.getAppnameString(), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    public static synchronized WinNotificationManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new WinNotificationManager(context.getApplicationContext());
        }
        return sManager;
    }

    private Notification.Builder newBuilder(Bitmap largeIcon, int icon, String ticker, long when,
            String title, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(mContext, CHANNEL_ID)
                : new Notification.Builder(mContext);
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(text);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder;
    }

    private synchronized int nextId() {
        return mNextId++;
    }

    /**
     * flags are Notification.FLAG_* bits added to the notification. A null intent opens nothing.
     */
    public Notification createNotification(Bitmap largeIcon, int icon, String ticker, long when,
            String title, String text, Intent intent, int flags) {
        return createNotification(largeIcon, icon, ticker, when, title, text, intent, flags, 0);
    }

    /**
     * defaults are Notification.DEFAULT_* bits (sound, vibrate, lights).
     */
    public Notification createNotification(Bitmap largeIcon, int icon, String ticker, long when,
            String title, String text, Intent intent, int flags, int defaults) {
        Notification.Builder builder = newBuilder(largeIcon, icon, ticker, when, title, text);
        builder.setDefaults(defaults);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(mContext, nextId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification ntf = builder.build();
        ntf.flags |= flags;
        return ntf;
    }

    /**
     * A notification whose expanded view shows bigTitle and bigText; subText is shown when not
     * empty.
     */
    public Notification createAlertNotification(Bitmap largeIcon, int icon, String ticker, long when,
            String title, String subText, String text, String bigTitle, String bigText,
            PendingIntent intent, int flags, int defaults) {
        Notification.Builder builder = newBuilder(largeIcon, icon, ticker, when, title, text);
        builder.setDefaults(defaults)
                .setContentIntent(intent)
                .setStyle(new Notification.BigTextStyle().setBigContentTitle(bigTitle).bigText(bigText));
        if (!TextUtils.isEmpty(subText)) {
            builder.setSubText(subText);
        }
        Notification ntf = builder.build();
        ntf.flags |= flags;
        return ntf;
    }

    /**
     * Shows the notification under a new id and returns that id.
     */
    public int showNotification(Notification notification) {
        int id = nextId();
        showNotification(id, notification);
        return id;
    }

    public void showNotification(int id, Notification notification) {
        // notifications built elsewhere without a channel are moved to ours
        if (Build.VERSION.SDK_INT >= 26 && notification.getChannelId() == null) {
            notification = Notification.Builder.recoverBuilder(mContext, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        mNotificationManager.notify(id, notification);
    }

    public void clearNotification(int id) {
        mNotificationManager.cancel(id);
    }

    /**
     * The resident notification that opens the app; it cannot be cleared by the user.
     */
    public void showStaticNotification() {
        Notification ntf = createNotification(null, R.drawable.ic_launcher,
                WinBase.getAppnameString(), System.currentTimeMillis(),
                WinBase.getAppnameString(), WinBase.getPlatformString(),
                AppUtils.getAppIntent(),
                Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
        showNotification(STATIC_NOTIFICATION_ID, ntf);
        mStaticShown = true;
    }

    /**
     * Posts the static notification again with the current time, if it is shown.
     */
    public void updateStaticNotification() {
        if (mStaticShown) {
            showStaticNotification();
        }
    }
}
