/*
 * Checks UpgradeThread against release lists (protocol 301) that the stub server on port 18090
 * provides. releases() installs a 301 handler offering one release at a given version, then
 * fetches that reply through ParserManager and parses it into a model. installOffers() picks the
 * posted notifications whose ticker is the download_app_ticker string. The first test expects the
 * apk to be downloaded and offered for install. The second expects no download for version "1.0",
 * and for an apk that is already on disk it expects one offer without a new download request.
 */
package net.zenvotro.winbase.download.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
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
public class UpgradeThreadTest {


    private Application mApp;
    private StubServer mServer;
    private File mApk;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        WinBase.setResourcesStrings("WinCRM", "android", "wincrm", "elvonex");
        // The stub's navi gives the query URL that releases() sends its 301 request to.
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        // started by the application at every start
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        mApk = new File(DirConstants.DEFAULT_APP_DIR, "wincrm-2.0.apk");
        // Any apk left by an earlier test is removed, so its presence in a test comes only from
        // that test's own steps.
        mApk.delete();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** the release list (301) the server gives when it offers this version */
    private G301UpdateModel releases(String version) throws Exception {
        // The single release carries the version under test, this app's package name, a download
        // URL the stub serves and the tips text.
        final JSONObject release = new JSONObject().put("ver", version).put("packagename", mApp.getPackageName())
                .put("url", mServer.getBaseUrl() + "/files/wincrm-2.0.apk").put("tips", "New coupons");
        // Replaces the stub's 301 handler so that its reply holds an info array with only this
        // release.
        mServer.setHandler(301, r -> ProtocolHandler.Reply.ok(new JSONObject().put("info", new JSONArray().put(release))));
        G301UpdateModel model = new G301UpdateModel();
        // blockGetInfo waits for the reply; instance then parses its content, which fills
        // mApkInFos.
        model.instance(ParserManager.getInstance(mApp).blockGetInfo(ParserManager.getReqCode(), 301,
                NaviHelper.getInstance(mApp).getQueryUrl(), "{}").mContent);
        return model;
    }

    private List<Notification> installOffers() {
        List<Notification> found = new ArrayList<Notification>();
        for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // String.valueOf turns a null ticker into "null", which never equals the ticker
            // string, so notifications without a ticker are skipped.
            if (mApp.getString(R.string.download_app_ticker).equals(String.valueOf(n.tickerText))) {
                found.add(n);
            }
        }
        return found;
    }

    @Test
    public void newReleaseIsDownloadedAndOfferedForInstall() throws Exception {
        UpgradeThread thread = new UpgradeThread(releases("2.0"), true);
        thread.start();
        // Joining the thread does not mean the download is finished, so the test waits for the
        // install offer.
        thread.join();

        assertTrue("no install offer", TestEnv.waitFor(() -> installOffers().size() == 1));
        // The saved apk must be byte-for-byte the file the stub served.
        assertArrayEquals(Files.readAllBytes(new File(mServer.getDataDir(), "files/wincrm-2.0.apk").toPath()),
                Files.readAllBytes(mApk.toPath()));
        assertEquals(mApk.getPath(), DownloadSharedHelper.getUpgradePath(mApp));
        // Robolectric keeps the intent behind the notification's PendingIntent, so the test can
        // check that it views the saved file as a package archive.
        Intent install = shadowOf(installOffers().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(mApk.getPath(), install.getData().getPath());
        // the download's progress was shown on its own notification
        assertNotEquals(-1, WinBaseShared.getIntShared(mApp, "update_progress_id"));
    }

    @Test
    public void installedOrAlreadyDownloadedVersionsAreNotFetched() throws Exception {
        G301UpdateModel same = releases("1.0");
        // Calling run directly keeps the work on the test thread, so the checks below see its
        // finished result: no download request for the URL and no apk file.
        new UpgradeThread(same, true).run();
        assertNull(DownloadManager.getDownLoadManager(mApp).getDownloadRequestByUrl(same.mApkInFos.get(0).mUrl));
        assertFalse(mApk.exists());

        // the apk is there from an earlier run: offered again at once, one notification at a time
        mApk.getParentFile().mkdirs();
        // The served apk is put where the thread saves downloads, before offering version 2.0.
        Files.copy(new File(mServer.getDataDir(), "files/wincrm-2.0.apk").toPath(), mApk.toPath());
        G301UpdateModel newer = releases("2.0");
        new UpgradeThread(newer, false).run();
        // Two runs still leave only one install offer, and no download request is created for the
        // URL.
        new UpgradeThread(newer, false).run();
        assertEquals(1, installOffers().size());
        assertEquals(mApk.getPath(), DownloadSharedHelper.getUpgradePath(mApp));
        assertNull(DownloadManager.getDownLoadManager(mApp).getDownloadRequestByUrl(newer.mApkInFos.get(0).mUrl));
    }
}
