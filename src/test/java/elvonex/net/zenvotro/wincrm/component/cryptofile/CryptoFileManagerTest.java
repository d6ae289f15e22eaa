/*
 * Tests the decryption of downloaded course packages. setUp stores the stub server's navi and an
 * anonymous account, so requests have a query URL and a token. A 398 request for the courseware
 * category is sent to SyncHandler, which leads to the packages being downloaded through
 * DownloadService, decrypted and unzipped. The test checks each unzipped page index and the salt
 * kept in the download database. It also checks that decryptFile reports back for a package that
 * does not need decrypting.
 */
package elvonex.net.zenvotro.wincrm.component.cryptofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;

import net.zenvotro.winbase.Singletons;
import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.sync.SyncHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CryptoFileManagerTest {

    private StubServer mServer;
    private Application mApp;
    /**
     * Filled by the listener, keyed by source path, with the output path or "failed". It is
     * concurrent because the test thread polls it.
     */
    private final Map<String, String> mDone = new ConcurrentHashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        Singletons.clear(CryptoFileManager.class);
        // Without the saved navi, getQueryUrl would have no address to send the 398 request to.
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        // the account of the anonymous login
        AccountHelper.getInstance(mApp).saveAccount("anonymous", "anonymous_123",
                mServer.getUsers().newToken("anonymous"), "3600", 0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The courseware list (398) is downloaded; the encrypted package is decrypted with the key that
     *  390 gives, which is then kept with the download; a plain package needs no decrypting. */
    @Test
    public void downloadedPackagesAreDecrypted() throws Exception {
        // onCreate and startCommand run the download service, so the downloads that the sync
        // queues are actually carried out.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        ParserManager parser = ParserManager.getInstance(mApp);
        int req = ParserManager.getReqCode();
        // SyncHandler is registered for this request code only, so the 398 answer reaches the sync
        // handling that queues the downloads.
        parser.addListener(req, SyncHandler.getHandler(mApp));
        parser.getInfo(req, 398, NaviHelper.getInstance(mApp).getQueryUrl(), "{\"category\":\"courseware\"}");
        // Two unzip broadcasts mean both packages have been downloaded and decrypted.
        assertTrue(TestEnv.waitFor(() -> TestEnv.broadcasts(mApp, DownloadConstants.getUnzipPkgAction()).size() == 2));
        // DownloadEventReceiver decrypts each package (the key of the encrypted one from 390) and unzips it
        for (Intent i : TestEnv.broadcasts(mApp, DownloadConstants.getUnzipPkgAction())) {
            // Each broadcast names a package path. CourseWareFileManager maps it to its unzip
            // folder, and the folder must hold pageindex.txt once unzipping ends.
            File index = new File(CourseWareFileManager.getInstance(mApp).getFileDstPath(i.getStringExtra("path")), "pageindex.txt");
            assertTrue(index.getPath(), TestEnv.waitFor(() -> index.exists()));
        }
        Cursor c = DownloadDBOperator.getDownloadDBOperator(mApp).getDownloadByName("lesson2.zpt");
        c.moveToFirst();
        // The salt obtained for the encrypted package is stored in the res_salt column of its
        // download row.
        assertEquals("salt-lesson2-5d1e", c.getString(c.getColumnIndex("res_salt")));
        c.close();

        // Both onSuccess and onFail add an entry, so this wait ends once decryptFile has reported
        // either result for the path.
        CryptoFileManager.getInstance(mApp).decryptFile(new File(mApp.getFilesDir(), "none.zpt").getPath(), listener());
        assertTrue(TestEnv.waitFor(() -> mDone.size() == 1));
    }

    private CryptoFileManager.IOpsListener listener() {
        return new CryptoFileManager.IOpsListener() {
            @Override
            public void onSuccess(String srcPath, String dstPath) {
                mDone.put(srcPath, dstPath);
            }

            @Override
            public void onFail(String srcPath) {
                mDone.put(srcPath, "failed");
            }
        };
    }
}
