package elvonex.net.zenvotro.wincrm.component.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.zenvotro.winbase.constant.DirConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvonex.net.zenvotro.wincrm.CoreEnv;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.frame.main.MainTabActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppInstallerTest {

    private final StubServer mServer = new StubServer(18090);

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** This build bundles no apps, so the test adds an asset path holding assets/apps/demo.apk (the app's
     *  own resource package, version 1) and, if given, a broken.apk that no parser reads. */
    private static void bundle(Application app, boolean broken) throws Exception {
        File zip = new File(app.getCacheDir(), "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/apps/demo.apk"));
            out.write(Files.readAllBytes(new File("target/resources.ap_").toPath()));
            if (broken) {
                out.putNextEntry(new ZipEntry("assets/apps/broken.apk"));
                out.write("not an archive".getBytes());
            }
        }
        app.getAssets().getClass().getMethod("addAssetPath", String.class).invoke(app.getAssets(), zip.getPath());
    }

    private static void installed(Application app, int versionCode) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    /** The installer opened on an apk copy, or null. */
    private static Intent installer(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                return i;
            }
        }
        return null;
    }

    /** At the main screen's start a bundled apk newer than the installed app is copied to the apps folder and
     *  the installer is opened on the copy. */
    @Test
    public void mainStartOffersNewerBundledApp() throws Exception {
        mServer.start();
        Application app = CoreEnv.start(mServer, true);
        bundle(app, false);
        installed(app, 0);
        Robolectric.buildActivity(MainTabActivity.class, WinCRMApp.getMainTabIntent(app)).setup();
        File copy = new File(DirConstants.DEFAULT_APP_DIR, "demo.apk");
        Intent[] found = new Intent[1];
        assertTrue(CoreEnv.run(() -> (found[0] = installer(app)) != null));
        assertEquals(Intent.ACTION_VIEW, found[0].getAction());
        assertEquals(copy.getPath(), found[0].getData().getPath());
        assertEquals(new File("target/resources.ap_").length(), copy.length());
    }

    /** An offered apk is offered again (the prompt may have been dismissed); one that is not newer, or that
     *  no parser reads, is flagged and skipped from then on, even once the installed app is older. */
    @Test
    public void onlyUnflaggedNewerAppsAreOffered() throws Exception {
        Application app = CoreEnv.start(mServer, false);
        bundle(app, true);
        installed(app, 0);
        AppInstaller.installApps();
        AppInstaller.installApps();
        assertTrue(installer(app) != null && installer(app) != null);
        assertNull(installer(app));

        installed(app, 1);
        AppInstaller.installApps();
        installed(app, 0);
        AppInstaller.installApps();
        assertNull(installer(app));
    }
}
