package elvonex.net.zenvotro.wincrm.frame.defaultblank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadService;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.download.upgrade.UpgradeThread;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.model.G301UpdateModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinDownloadProgress;
import elvonex.net.zenvotro.wincrm.frame.document.DocumentActivity;
import elvonex.net.zenvotro.wincrm.frame.more.FC_7000_MoreActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FVDefaultBlankTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The title button "新版功能" of the home page "更多功能" names an FV this build lacks, so its
     *  screen shows the blank view with both codes; the update button asks 301 and, the server listing a newer release, offers it; OK downloads
     *  the apk from the server with a progress dialog at once, though the sync queued it for wifi, and
     *  the download becomes the upgrade. */
    @Test
    public void updateButtonDownloadsTheNewRelease() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // as at the app's start, the sync has queued the release for wifi only (the host is on a mobile network)
        G301UpdateModel release = new G301UpdateModel();
        release.instance(ParserManager.getInstance(app).blockGetInfo(ParserManager.getReqCode(), 301,
                NaviHelper.getInstance(app).getQueryUrl(), "{}").mContent);
        new UpgradeThread(release, false).run();
        assertTrue(CoreEnv.run(() -> DownloadManager.getDownLoadManager(app).getAllDownloadRequest().size() == 1));
        android.os.Bundle data = new android.os.Bundle();
        data.putString("treecode", "elvonex_home_actions");
        data.putString("fccode", "FC_0000");
        data.putString("fvcode", "FV_1000");
        Activity page = Robolectric.buildActivity(FC_7000_MoreActivity.class,
                new Intent(app, FC_7000_MoreActivity.class).putExtra("bundledata", data)).setup().get();
        TextView right = page.findViewById(R.id.rightbtn);
        assertTrue(CoreEnv.run(() -> "新版功能".contentEquals(right.getText())));
        right.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity blank = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        TextView text = blank.findViewById(R.id.text);
        assertEquals(app.getString(R.string.no_deploy_fc, "FC_X004", "FV_2000"), String.valueOf(text.getText()));

        blank.findViewById(R.id.update_btn).performClick();
        assertTrue(CoreEnv.run(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d != null && d.isShowing() ? d.findViewById(R.id.gdialog_tv_message) : null;
            return msg != null && app.getString(R.string.download_app_ticker).contentEquals(msg.getText());
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.gdialog_btn_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WinDownloadProgress);
        File apk = new File(DirConstants.DEFAULT_APP_DIR, "wincrm-2.0.apk");
        byte[] served = mServer.fileBytes("wincrm-2.0.apk");
        assertTrue(CoreEnv.run(() -> apk.getPath().equals(DownloadSharedHelper.getUpgradePath(app))));
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
    }
}
