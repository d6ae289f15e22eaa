/*
 * Records stat events, error events and crashes through WinStatUtils into WinStatDBOperator's
 * tables, then uploads them to the StubServer through WinStatEventUploader as types 433, 432 and
 * 444. Each test stores records and logs in anonymously with login() before triggering an upload.
 * It then polls until the server holds the records and the local tables are empty. tearDown
 * restores the default uncaught-exception handler saved in setUp, so crash capture enabled by one
 * test does not outlive it.
 */
package net.zenvotro.winbase.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.stat.uploader.WinStatEventUploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WinStatUtilsTest {

    private Context mContext;
    private StubServer mServer;
    private WinStatDBOperator mDb;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Before
    public void setUp() throws Exception {
        mContext = TestEnv.start();
        WinBase.setResourcesStrings("WinCRM", "android", "wincrm", "elvonex");
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mServer = new StubServer(18090);
        mServer.start();
        mDb = WinStatDBOperator.getInstance(mContext);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        mServer.stop();
    }

    /** the navi fetch and the anonymous login 101, as Anonymous does them */
    private void login() throws Exception {
        // The latch opens only in onSuccess; onFailed does nothing, so a failed login shows up as
        // the "no login" timeout.
        final CountDownLatch done = new CountDownLatch(1);
        new Anonymous(mContext, new Anonymous.IAnonymousListener() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailed(int errCode, String errorDesc) {
            }
        }).anonymousLogin();
        assertTrue("no login", done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Closes the cursor after reading its size, so the polling loops below do not leak cursors.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        assertTrue("not done within 10 s", TestEnv.waitFor(done));
    }

    /**
     * Returns the first item whose field equals value. optString yields "" for a missing key, so
     * items without it are skipped. Throws an AssertionError listing all items when none match.
     */
    private static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject item : items) {
            if (value.equals(item.optString(key))) {
                return item;
            }
        }
        throw new AssertionError(value + " not in " + items);
    }

    @Test
    public void eventsAreStoredThenUploadedBy433And432InBatches() throws Exception {
        WinStatUtils.AddClickEvent(mContext, "FC-2101", "login");
        WinStatUtils.addClickEvent(mContext, "FC-3001", "coupon", new JSONObject().put("id", "c9"));
        // Stored as a click with objid "FC-DL-5", which the assertions below use to find it.
        WinStatUtils.AddFileDownloadedEvent(mContext, "http://127.0.0.1:18090/files/notice.txt");
        // an older page view: the second batch of three
        WinStatEvent view = new WinStatEvent("FV-1000", WinStatBaseEvent.EVENT_TYPE_VIEW);
        // Starts 60 s ago and ends 55 s ago, so this event carries an end time.
        view.setEventStartTime(System.currentTimeMillis() - 60000);
        view.setEventEndTime(System.currentTimeMillis() - 55000);
        WinStatUtils.AddViewEvent(mContext, view);
        WinStatUtils.AddErrorEvent(mContext, 5001);
        // Clicks, the download and the view go to the stat table; the error goes to its own table.
        assertEquals(4, count(mDb.getAllStatEvents()));
        assertEquals(1, count(mDb.getAllErrorEvents()));

        login();
        // Four events are waiting against an amount of 3, so more than one upload is needed before
        // the wait below can succeed. netenv 0 lets the upload go over Robolectric's mobile
        // network.
        WinStatEventUploader.doUpLoader(mContext, 433, "{\"dice\":100,\"amount\":3,\"netenv\":0}");
        WinStatEventUploader.doUpLoader(mContext, 432, null);
        final StubServer server = mServer;
        // Both the server counts and the empty tables are required, so the rows must be both sent
        // and removed.
        waitFor(() -> server.getStats().getEvents().size() == 4 && server.getStats().getErrors().size() == 1
                && count(mDb.getAllStatEvents()) == 0 && count(mDb.getAllErrorEvents()) == 0);

        List<JSONObject> events = mServer.getStats().getEvents();
        JSONObject coupon = find(events, "objid", "FC-3001");
        assertEquals("coupon", coupon.getString("objdesp"));
        assertEquals("c9", coupon.getJSONObject("extras").getString("id"));
        // A click event carries no end time, unlike the view checked below.
        assertFalse(coupon.has("endtime"));
        // The anonymous login made by login() is the user attached to each event.
        assertEquals("anonymous", coupon.getString("user"));
        assertEquals(14, find(events, "objid", "FV-1000").getString("endtime").length());
        assertEquals("http://127.0.0.1:18090/files/notice.txt", find(events, "objid", "FC-DL-5").getString("objdesp"));
        JSONObject error = mServer.getStats().getErrors().get(0);
        assertEquals("5001", error.getString("type"));
        // clon and pwd are sent as empty strings, not left out.
        assertEquals("", error.getString("clon"));
        assertEquals("", error.getString("pwd"));
        assertEquals("1.0", error.getString("appver"));
    }

    @Test
    public void crashesAreLoggedStoredAndEachUploadedWithItsLogBy444() throws Exception {
        // Crash logs are written to a log directory under the app's files.
        File dir = new File(mContext.getFilesDir(), "log");
        WinStatUtils.enableCrashCapture(mContext, dir);
        for (final String msg : new String[] {"first failure", "second failure"}) {
            Thread t = new Thread(() -> {
                throw new IllegalStateException(msg);
            }, "worker");
            t.start();
            t.join();
            // Keeps the two crashes a few milliseconds apart; the loop below expects crash i to
            // hold failure i.
            Thread.sleep(5);
        }
        File[] logs = dir.listFiles();
        assertEquals(2, logs.length);
        // Each log begins with the name of the thread that crashed.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").startsWith("thread: worker"));
        assertEquals(2, count(mDb.getAllCrashEvents()));

        login();
        WinStatEventUploader.doUpLoader(mContext, 444, null);
        final StubServer server = mServer;
        waitFor(() -> server.getStats().getCrashes().size() == 2 && count(mDb.getAllCrashEvents()) == 0);

        List<JSONObject> crashes = mServer.getStats().getCrashes();
        for (int i = 0; i < 2; i++) {
            JSONObject crash = crashes.get(i);
            String log = crash.getString("log");
            // Each uploaded crash carries its own log text and names its log file, which is still
            // present in the directory after the upload.
            assertTrue(log, log.contains("IllegalStateException: " + (i == 0 ? "first" : "second") + " failure"));
            assertTrue(new File(dir, crash.getString("uploadFile")).exists());
            assertEquals("WinCRM", crash.getString("project"));
            assertEquals("anonymous", crash.getString("user"));
        }
    }

    @Test
    public void uploadWaitsForTheNetworkTheStrategyAsksFor() throws Exception {
        // The int overload of AddClickEvent stores a single event.
        WinStatUtils.AddClickEvent(mContext, 7);
        login();
        // Robolectric's active network is mobile: a wifi-only strategy sends nothing
        WinStatEventUploader.doUpLoader(mContext, 433, "{\"netenv\":1,\"dice\":100}");
        // A fixed wait, because the absence of an upload cannot be polled for.
        Thread.sleep(1000);
        assertEquals(0, mServer.getStats().getEvents().size());
        assertEquals(1, count(mDb.getAllStatEvents()));

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected wifi network the active one, so the same strategy now lets the upload
        // go out.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WinStatEventUploader.doUpLoader(mContext, 433, "{\"netenv\":1,\"dice\":100}");
        final StubServer server = mServer;
        waitFor(() -> server.getStats().getEvents().size() == 1 && count(mDb.getAllStatEvents()) == 0);
    }
}
