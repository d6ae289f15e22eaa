// The start, not a test (surefire runs it only when named, see stubs/run-app.sh): starts the stub server,
// launches the activity AndroidManifest.xml names as launcher in Robolectric, plays a steps file and prints
// after each step the foreground activity and the texts shown; at the end it writes a PNG of the screen.
// Toasts shown since the last step print as "toast: TEXT". The phone around the app: its camera and gallery
// answer at once with stubs/phone/picture.png, and a messages app takes shares (ACTION_SEND).
// Steps, one a line ('#' starts a comment):
//   tap ID_NAME|TEXT      click the view with that id name, or the one showing that text (or that hint);
//                         lists on screen are scrolled down until one shows it; a disabled one does nothing
//                         (ID_NAME/TEXT: the one showing TEXT inside the view of that id; ID_NAME#N: the Nth of that id)
//   hold ID_NAME|TEXT     long press that view
//   press ID_NAME|TEXT    touch the middle of that view (for views that act on touches, not clicks): a
//                         view around it that handles touches gets it when that view does not
//   swipe ID_NAME|TEXT    swipe leftwards across that view (to its next page)
//   type ID_NAME TEXT     focus that field and put TEXT into it
//   sms ID_NAME MOBILE    put the last code the stub server texted to MOBILE into that view
//   config KEY VALUE      a setting of assets/config.properties as another tenant's file sets it
//   position LAT LON      the phone's position (its last known GPS fix)
//   beacon MAC UUID MAJOR MINOR RSSI [BATTERY]
//                         an iBeacon advertising near the phone from now on (RSSI in dBm), answering a
//                         GATT connection with its battery level (BATTERY %, else 100); 'beacon MAC'
//                         takes it out of the air
//   message ID NAME TEXT  a contact of the box (its id and name) writes TEXT to the phone over the message socket
//   wifi on|off           the phone joins or leaves a Wi-Fi network (else it is on the mobile network)
//   home                  press Home: the app goes to the background until a notification brings it back
//   notification [TEXT]   open the latest posted notification (the one showing TEXT)
//   back                  press back (a dialog shown closes first)
//   wait [MS]             let the app work for MS milliseconds (default 2000)
// A view on a ViewPager's page beside the one shown is swiped to first (ID_NAME#N counts all pages laid out).
// As the phone's system does, the start draws the screen shown each frame, binds services (through their onBind), reports each page load to a
// WebView's clients (no page script runs), fires alarms that fall due and reports texts sent as sent and
// delivered; its runtime lists the app's classes from the apk, and the phone is a Chinese one (zh-CN). When
// no screen of the app is left, it says so and skips the steps that need one.
package elvonex.net.zenvotro.wincrm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import elvonex.net.zenvotro.wincrm.frame.ecommerce.ShopEnv;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbeacon.sdk.BeaconAir;

import server.SmsCode110;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN", shadows = {AppRun.Binding.class, AppRun.Browser.class, AppRun.Sms.class})
public class AppRun {

    private static final File PICTURE = new File("stubs/phone/picture.png");

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Map<Intent.FilterComparison, IBinder> mBinders = new HashMap<>();
    private final Map<String, String[]> mBeacons = new HashMap<>();
    private boolean mAway;
    private boolean mBluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
    /** What each open screen was started with (its request code says whether its result is asked for). */
    private final Map<Activity, ShadowActivity.IntentForResult> mAsked = new HashMap<>();
    private int mToasts;
    private Bitmap mScreen;

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(18090);
        server.start();
        // Robolectric's host can't answer Android 15's SDK-sandbox check of embedded (tab) screens
        ShopEnv.embeddable();
        phone();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            open(launch);
            settle(2000);
            show("start");
            for (String line : Files.readAllLines(new File(System.getProperty("steps")).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\s+", 3);
                if (mStack.isEmpty() && p[0].matches("tap|press|swipe|hold|type|sms|back|home")) {
                    show(line);
                    continue;
                }
                if (p[0].equals("tap")) {
                    tap(line.substring(4).trim());
                } else if (p[0].equals("press") || p[0].equals("swipe")) {
                    touch(find(line.substring(6).trim()), p[0].equals("press") ? 0 : -100);
                } else if (p[0].equals("hold")) {
                    hold(find(line.substring(5).trim()));
                } else if (p[0].equals("type")) {
                    ((TextView) field(p[1])).setText(p.length > 2 ? p[2] : "");
                } else if (p[0].equals("sms")) {
                    ((TextView) field(p[1])).setText(SmsCode110.sent(server, p[2]));
                } else if (p[0].equals("config")) {
                    Field settings = WinProperty.class.getDeclaredField("mProperties");
                    settings.setAccessible(true);
                    ((Properties) settings.get(WinProperty.getInstance())).setProperty(p[1], p[2]);
                } else if (p[0].equals("position")) {
                    position(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                } else if (p[0].equals("beacon")) {
                    beacon(line.substring(6).trim().split("\\s+"));
                } else if (p[0].equals("message")) {
                    String[] m = line.split("\\s+", 4);
                    server.getMessageSocket().push(new HardwareInfo(RuntimeEnvironment.getApplication()).getDeviceID(),
                            new JSONObject().put("type", "531").put("messageid", "m" + System.currentTimeMillis()).put("messagetype", "contact").put("format", "text").put("content", m[3])
                            .put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                            .put("contact", new JSONObject().put("id", m[1]).put("name", m[2])));
                } else if (p[0].equals("wifi")) {
                    wifi(p[1].equals("on"));
                } else if (p[0].equals("home")) {
                    home();
                } else if (p[0].equals("notification")) {
                    notification(line.substring(12).trim());
                } else if (p[0].equals("back")) {
                    back();
                } else if (p[0].equals("wait")) {
                    settle(p.length > 1 ? Long.parseLong(p[1]) : 2000);
                } else {
                    throw new IllegalArgumentException("unknown step: " + line);
                }
                settle(500);
                show(line);
            }
            snapshot(new File(System.getProperty("png", "target/app-run.png")));
        } finally {
            server.stop();
        }
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        if (!mStack.isEmpty() && !mAway) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        if (mAway) {
            mAway = false;
            TestEnv.inFront(RuntimeEnvironment.getApplication(), true);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mStack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The screens asked for since the last look, in the order asked (Robolectric hands the latest first). */
    private List<ShadowActivity.IntentForResult> startedActivities() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // with no screen left only the app itself starts screens (a notification's, an alert)
            started.add(0, mStack.isEmpty() ? new ShadowActivity.IntentForResult(next, -1) : shadowOf(top()).getNextStartedActivityForResult());
        }
        return started;
    }

    /** Lets the app run: the main looper, its delayed messages and real threads (HTTP to the stub). */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ShadowActivity.IntentForResult asked : startedActivities()) {
                Intent next = asked.intent;
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    outside(asked);
                } else {
                    open(next);
                    mAsked.put(top(), asked);
                }
            }
            // started services run as the system runs them: created once, then a command per start
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent() == null) {
                    continue;
                }
                service(next).withIntent(next).startCommand(0, 1);
            }
            bindServices();
            alarms();
            sms();
            bluetooth();
            advertise();
            draw();
            while (!mStack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
                done.pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).restart();
                    result(mAsked.remove(done.get()), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    if (!top().isFinishing()) {
                        mStack.get(mStack.size() - 1).resume();
                    }
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && !mStack.isEmpty());
    }

    /** The service the intent names, created once as the system creates it on its first start or bind. */
    private ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!mServices.containsKey(name)) {
            Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
            mServices.put(name, Robolectric.buildService(cls, intent).create());
        }
        return mServices.get(name);
    }

    /** Connects the services bound since the last look to the binder of their onBind (asked once an intent). */
    private void bindServices() throws Exception {
        Object[] bind;
        while ((bind = Binding.sBinds.poll()) != null) {
            Intent intent = (Intent) bind[0];
            Intent.FilterComparison key = new Intent.FilterComparison(intent);
            if (!mBinders.containsKey(key)) {
                mBinders.put(key, service(intent).get().onBind(intent));
            }
            ((ServiceConnection) bind[1]).onServiceConnected(intent.getComponent(), mBinders.get(key));
        }
    }

    /** Alarms that fell due go off, as the system sends them. */
    private static void alarms() {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            // an alarm that went off may have cancelled another
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())
                    && shadowOf(manager).getScheduledAlarms().contains(alarm)) {
                shadowOf(manager).fireAlarm(alarm);
            }
        }
    }

    /** The phone's SMS part: a text the app sent comes back reported as sent, then as delivered. */
    private static void sms() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        if (text != null) {
            sms.clearLastSentTextMessageParams();
            for (PendingIntent report : new PendingIntent[] {text.getSentIntent(), text.getDeliveryIntent()}) {
                if (report != null) {
                    report.send(Activity.RESULT_OK);
                }
            }
        }
    }

    /** The phone is at this place: its GPS fix, with the location permissions granted. */
    private static void position(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** MAC UUID MAJOR MINOR RSSI [BATTERY]: an iBeacon in the air (Bluetooth on); MAC alone: out of the air. */
    private void beacon(String[] b) {
        BeaconAir.switchOn();
        if (b.length < 5) {
            mBeacons.remove(b[0]);
        } else {
            mBeacons.put(b[0], b);
            BeaconAir.battery(b[0], b.length > 5 ? Integer.parseInt(b[5]) : 100);
        }
    }

    /** The Bluetooth radio tells when it was switched on or off, as the system does. */
    private void bluetooth() {
        boolean on = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (on != mBluetoothOn) {
            mBluetoothOn = on;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        }
    }

    /** Each beacon in the air advertises (an iBeacon's advertisement carries no name), as it does several times a second. */
    private void advertise() {
        for (String[] b : mBeacons.values()) {
            BeaconAir.advertise(b[0], null, BeaconAir.iBeacon(b[1], Integer.parseInt(b[2]), Integer.parseInt(b[3]), -59),
                    Integer.parseInt(b[4]));
        }
    }

    /** The phone joins (on) or leaves (off) a Wi-Fi network, else it is on the mobile network; the system tells of the change. */
    private static void wifi(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The display draws the screen shown each frame, so views that move as they are drawn (a sliding drawer) go on. */
    private void draw() {
        View v = mStack.isEmpty() ? null : top().getWindow().getDecorView();
        if (v != null && !mAway && v.isAttachedToWindow() && v.getWidth() > 0 && v.getHeight() > 0) {
            if (mScreen == null || mScreen.getWidth() != v.getWidth() || mScreen.getHeight() != v.getHeight()) {
                mScreen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // a frame's drawing time, as the display's frame sets it (animations run on it)
            ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            v.draw(new Canvas(mScreen));
        }
    }

    /** Back: a dialog shown takes it (and closes), else the screen on top. */
    private void back() {
        View shown = root();
        if (shown != top().getWindow().getDecorView()) {
            ShadowDialog.getLatestDialog().onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** Home: the screen shown stops and the app's process leaves the front. */
    private void home() {
        mStack.get(mStack.size() - 1).pause().stop();
        mAway = true;
        TestEnv.inFront(RuntimeEnvironment.getApplication(), false);
    }

    /** Opens the latest posted notification (showing this text) as a tap on it does. */
    private static void notification(String text) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = shadowOf(manager).getActiveNotifications();
        for (int i = posted.length - 1; i >= 0; i--) {
            Notification n = posted[i].getNotification();
            String shown = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown.contains(text)) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted[i].getTag(), posted[i].getId());
                }
                n.contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification shows " + text);
    }

    /** The latest dialog, unless its screen is gone (its window went with it), else the top screen. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity owner = dialog == null ? null : dialog.getOwnerActivity();
        if (dialog != null && dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(String key) throws Exception {
        // ID_NAME/TEXT: the view showing TEXT inside the view of that id
        int slash = key.indexOf('/');
        View in = slash > 0 ? byKey(find(key.substring(0, slash)), 0, key.substring(slash + 1)) : null;
        if (in != null) {
            return in;
        }
        int hash = key.lastIndexOf('#');
        if (hash > 0 && key.substring(hash + 1).matches("[0-9]+")) {
            return nth(key.substring(0, hash), Integer.parseInt(key.substring(hash + 1)));
        }
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        View v = id == 0 ? null : byKey(root(), id, key);
        if (v == null && id != 0) {
            v = byKey(top().getWindow().getDecorView(), id, key);
        }
        if (v == null) {
            v = byKey(root(), 0, key);
        }
        if (v == null && (turnPage(id, key) || scroll(root()))) {
            return find(key);
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing shows " + key);
        }
        return v;
    }

    /** The first shown view with this id (0: showing this text or hint), inside embedded screens too (findViewById stops at them). */
    private static View byKey(View v, int id, String text) {
        List<View> found = new ArrayList<>();
        all(v, id, text, found, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The Nth (from 1) shown view with this id name, in the order the screen lays them out. */
    private View nth(String name, int n) {
        List<View> found = new ArrayList<>();
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        if (id != 0) {
            all(root(), id, name, found, false);
        }
        if (found.size() < n) {
            throw new IllegalArgumentException("nothing shows " + name + "#" + n);
        }
        return found.get(n - 1);
    }

    /**
     * Every shown view with this id (0: showing this text or hint), in the order the screen lays them out;
     * onPage: only on the page a ViewPager shows, as a finger reaches them.
     */
    private static void all(View v, int id, String text, List<View> found, boolean onPage) {
        if (v.getVisibility() != View.VISIBLE || onPage && offPage(v)) {
            return;
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && (text.equals(String.valueOf(((TextView) v).getText()))
                || ((TextView) v).length() == 0 && text.equals(String.valueOf(((TextView) v).getHint())))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, text, found, onPage);
            }
        }
    }

    /** A page of a ViewPager that lies beside the page shown. */
    private static boolean offPage(View v) {
        if (!(v.getParent() instanceof ViewPager)) {
            return false;
        }
        ViewPager pager = (ViewPager) v.getParent();
        return v.getRight() - pager.getScrollX() <= 0 || v.getLeft() - pager.getScrollX() >= pager.getWidth();
    }

    /**
     * Swipes the ViewPager that holds the view (this id, else showing this text) on a page beside the one
     * shown a page towards it, as a thumb does; false: no page beside holds it, or the pager did not turn.
     */
    private boolean turnPage(int id, String text) throws Exception {
        List<View> found = new ArrayList<>();
        all(root(), id, text, found, false);
        if (found.isEmpty() && id != 0) {
            all(root(), 0, text, found, false);
        }
        for (View v : found) {
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (offPage(c)) {
                    ViewPager pager = (ViewPager) c.getParent();
                    int shown = pager.getCurrentItem();
                    touch(pager, c.getLeft() > pager.getScrollX() ? -100 : 100);
                    settle(1000);
                    return pager.getCurrentItem() != shown;
                }
            }
        }
        return false;
    }

    /**
     * Drags each list on screen up by most of its height, as a thumb scrolls, until one shows other rows
     * (a list at its end may load its next page); false: none did.
     */
    private boolean scroll(View v) throws Exception {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            String before = rows(list);
            long t = SystemClock.uptimeMillis();
            float x = v.getWidth() / 2f, y = v.getHeight() * 0.9f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * v.getHeight() * 0.07f, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - v.getHeight() * 0.7f, 0));
            settle(1000);
            if (!before.equals(rows(list))) {
                return true;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (scroll(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String rows(AbsListView list) {
        return list.getCount() + " " + list.getFirstVisiblePosition() + " " + (list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0);
    }

    /** The field, focused as a finger on it focuses it. */
    private View field(String key) throws Exception {
        View v = find(key);
        v.requestFocus();
        return v;
    }

    /** Long-presses the view, or the nearest one around it that takes long presses. */
    private static void hold(View v) {
        View c = v;
        while (!c.isLongClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        (c.isLongClickable() ? c : v).performLongClick();
    }

    /** Clicks the view or the nearest clickable view around it (if enabled), else its row in a list or grid; else touches it. */
    private void tap(String key) throws Exception {
        View v = find(key);
        for (View c = v; c != null && c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.isClickable()) {
                if (c.isEnabled()) {
                    c.performClick();
                }
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        touch(v, 0);
    }

    /**
     * Presses the middle of the view and lets go dx pixels to the side (0: a tap): the view takes the
     * touch, else the nearest view around it that handles touches (a cell's touch listener).
     */
    private static void touch(View v, int dx) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View c = v;
        while (!c.dispatchTouchEvent(event(c, t, t, MotionEvent.ACTION_DOWN, x, y)) && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        c.dispatchTouchEvent(event(c, t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y));
        c.dispatchTouchEvent(event(c, t, t + 40, MotionEvent.ACTION_UP, x + dx, y));
    }

    /** A touch at x, y of the window, as the view sees it. */
    private static MotionEvent event(View v, long down, long time, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return MotionEvent.obtain(down, time, action, x - at[0], y - at[1], 0);
    }

    private void show(String step) {
        System.out.println("== " + step + " -> " + (mStack.isEmpty() ? "(no activity)" : top().getClass().getName()));
        toasts();
        if (mStack.isEmpty()) {
            System.out.println("  no screen of the app shows");
        } else {
            texts(root(), "  ");
        }
    }

    /** The toasts shown since the last step. */
    private void toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; mToasts < shown.size(); mToasts++) {
            Toast toast = shown.get(mToasts);
            if (toast.getView() != null) {
                texts(toast.getView(), "  toast: ");
            } else {
                System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            }
        }
    }

    /** The phone around the app: its IMEI, a messages app that takes shares, and a gallery that holds the picture. */
    private static void phone() throws Exception {
        TestEnv.inFront(RuntimeEnvironment.getApplication(), true);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("352099001761481");
        ComponentName messages = new ComponentName("phone.messages", "phone.messages.ComposeActivity");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(messages).nonLocalizedLabel = "信息";
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        send.addDataType("image/*");
        apps.addIntentFilterForActivity(messages, send);
        Gallery.sPath = PICTURE.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /**
     * An intent that leaves the app: the camera writes the picture where it is told (else hands it back small),
     * the gallery hands back its one picture; other apps (the messages app) only show what they got.
     */
    private void outside(ShadowActivity.IntentForResult asked) throws Exception {
        Intent next = asked.intent, data = null;
        String text = next.getStringExtra(Intent.EXTRA_TEXT);
        System.out.println("  (outside the app: " + next + (text == null ? "" : " text: " + text) + ")");
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
            Uri out = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                new File(out.getPath()).getParentFile().mkdirs();
                Files.copy(PICTURE.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            data = out != null ? new Intent() : new Intent().putExtra("data", BitmapFactory.decodeFile(PICTURE.getPath()));
        } else if (Intent.ACTION_PICK.equals(next.getAction()) || Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
            data = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        }
        result(data == null ? null : asked, Activity.RESULT_OK, data);
    }

    /** Hands a result to the screen on top when that one asked for it (a request code of 0 or more), as Android does. */
    private void result(ShadowActivity.IntentForResult asked, int code, Intent data) {
        if (asked != null && asked.requestCode >= 0) {
            shadowOf(top()).receiveResult(asked.intent, code, data);
        }
    }

    private void texts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
            System.out.println(indent + id + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent);
            }
        }
    }

    private void snapshot(File png) {
        try {
            View v = root();
            int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        } catch (Throwable e) {
            System.out.println("no screen picture: " + e);
        }
    }

    /** The phone's gallery: one picture, the file at sPath. */
    public static class Gallery extends ContentProvider {
        public static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {sPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone's runtime: a dex file of the app's apk lists the app's classes (those this build made,
     * target/classes); every test's phone has it (robolectric.properties).
     */
    @Implements(className = "dalvik.system.DexFile")
    public static class Dex {
        @Implementation
        protected static String[] getClassNameList(Object cookie) throws Exception {
            Path classes = Paths.get("target", "classes");
            try (Stream<Path> files = Files.walk(classes)) {
                return files.map(f -> classes.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                        .map(f -> f.substring(0, f.length() - 6).replace(File.separatorChar, '.')).toArray(String[]::new);
            }
        }
    }

    /** Binding as on Android: the start connects it (bindServices) to the service it runs. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Binding extends ShadowContextImpl {
        static final Queue<Object[]> sBinds = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            sBinds.add(new Object[] {service, connection});
            return true;
        }
    }

    /** A browser: each page load reports its start, progress and finish to the page's clients (no script runs). */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        {
            performSuccessfulPageLoadClientCallbacks();
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // a javascript: url runs a script in the page shown, it loads no page
            if (!url.startsWith("javascript:")) {
                super.loadUrl(url, headers);
            }
        }
    }

    /** The phone's SMS part: a text goes out in parts of 160 characters, 70 where it leaves the 7-bit alphabet. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            int size = text.chars().allMatch(c -> c < 128) ? 160 : 70;
            ArrayList<String> parts = new ArrayList<>();
            // a text of several parts loses 7 (3) characters a part to the part header
            int part = text.length() <= size ? size : size == 160 ? 153 : 67;
            for (int i = 0; i < text.length(); i += part) {
                parts.add(text.substring(i, Math.min(text.length(), i + part)));
            }
            return parts;
        }
    }
}
