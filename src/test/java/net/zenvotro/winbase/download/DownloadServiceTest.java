package net.zenvotro.winbase.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.zenvotro.winbase.TestEnv;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private StubServer mServer;
    private Application mApp;
    private ServiceController<DownloadService> mService;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(18090);
        mServer.start();
        mApp = TestEnv.start();
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        // started by the application at every start
        mService = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The items of a 398 model, broadcast as SyncHandler sends it, are fetched over HTTP into the
     * files folder, recorded as complete in download.db and announced one by one.
     */
    @Test
    public void modelIsDownloadedRecordedAndAnnounced() throws Exception {
        final int docs = docs();
        sendModel("doc");
        assertTrue(TestEnv.waitFor(() -> done().size() == docs));
        for (Intent done : done()) {
            String path = done.getStringExtra("path");
            assertTrue(path.startsWith(DirConstants.DEFAULT_FILES_DIR));
            assertArrayEquals(served(new File(path).getName()), Files.readAllBytes(new File(path).toPath()));
            Cursor c = DownloadDBOperator.getDownloadDBOperator(mApp).getDownloadItem(done.getStringExtra("url"));
            assertTrue(c.moveToFirst());
            assertEquals(100, c.getInt(c.getColumnIndex("res_progress")));
            assertEquals(path, c.getString(c.getColumnIndex("res_dst")));
            c.close();
        }
    }

    /** A pack of the "resource" category is unzipped into the business resource folder and announced. */
    @Test
    public void resourcePackIsUnzippedAndAnnounced() throws Exception {
        sendModel("resource");
        final String action = DownloadConstants.getResourceDownloadAction();
        assertTrue(TestEnv.waitFor(() -> TestEnv.broadcasts(mApp, action).size() == 1));
        Intent res = TestEnv.broadcasts(mApp, action).get(0);
        String json = DirConstants.DEFAULT_BUSINESS_RES_DIR + "json1.txt";
        assertEquals(json, res.getStringExtra("path"));
        assertEquals(2, res.getIntExtra("ver", 0));
        assertTrue(new String(Files.readAllBytes(new File(json).toPath()), "UTF-8").contains("\"treecode\""));
    }

    /**
     * A list that comes again, in the same process or after a restart, does not fetch or announce
     * its finished items again.
     */
    @Test
    public void finishedItemsAreNotFetchedAgain() throws Exception {
        final int docs = docs();
        sendModel("doc");
        assertTrue(TestEnv.waitFor(() -> done().size() == docs));
        sendModel("doc");
        settle();
        assertEquals(docs, done().size());
        // a new process: new singletons and service over the same files and database
        mService.destroy();
        TestEnv.restart();
        NaviHelper.getInstance(mApp).saveNaviModel(mServer.naviJson().toString());
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        sendModel("doc");
        settle();
        assertEquals(docs, done().size());
    }

    /** The category's 398 reply, broadcast to the download service as SyncHandler does. */
    private void sendModel(String category) {
        int req = ParserManager.getReqCode();
        String model = ParserManager.getInstance(mApp).blockGetInfo(req, 398, NaviHelper.getInstance(mApp).getQueryUrl(),
                ParserUtils.getDownloadInfo(category, "0", null, null)).mContent;
        mApp.sendBroadcast(new Intent(DownloadConstants.getDownloadServiceAction()).putExtra("model", model));
    }

    /** Gives the service time to act on what it was sent. */
    private static void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
    }

    private int docs() throws Exception {
        return mServer.readJson("downloads.json").getJSONObject("doc").getJSONArray("download").length();
    }

    private List<Intent> done() {
        return TestEnv.broadcasts(mApp, DownloadConstants.getDownloadFinishedAction());
    }

    private byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File(mServer.getDataDir(), "files/" + name).toPath());
    }
}
