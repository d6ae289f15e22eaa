// Test set-up for the winbase layer. Robolectric gives each test a new Application but keeps static
// fields for the whole JVM (DirConstants keeps the first test's folder), so start() empties the
// folders and clears the winbase singletons that hold an earlier test's Context or state, then does
// for winbase what WinCRMApp.onCreate does: the settings and the folders.
package net.zenvotro.winbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.property.WinProperty;

import org.robolectric.RuntimeEnvironment;

public class TestEnv {

    private static final String[][] SINGLETONS = {
        {"parser.NaviHelper", "sNaviHelper"}, {"parser.db.NaviDBOperator", "sNaviDBOperator"},
        {"parser.ParserManager", "sParser"}, {"account.AccountHelper", "sHelper"},
        {"account.db.AccountDBOperator", "sAccountDBOperator"}, {"db.BaseDBOperator", "sBaseDBOperator"},
        {"sync.SyncHandler", "sMe"},
        {"download.DownloadManager", "sDownloadManager"}, {"download.DownloadDBOperator", "sDbOperator"},
        {"download.TagHandler", "sTagHandler"}, {"download.upgrade.AppUpNtfHandler", "sAppUpgradeHandler"},
        {"box.BoxManager", "sManager"}, {"notification.WinNotificationManager", "sManager"},
        {"stat.db.WinStatDBOperator", "sDbOperator"},
    };

    /** A first start: empty folders, then restart(). */
    public static Application start() throws Exception {
        delete(new File(DirConstants.DEFAULT_DIR));
        return restart();
    }

    /** A new process of the same install: the singletons go, files and databases stay. */
    public static Application restart() throws Exception {
        for (String[] s : SINGLETONS) {
            set("net.zenvotro.winbase." + s[0], s[1], null);
        }
        set("net.zenvotro.winbase.action.ActionService", "sReqCode", -1);

        Application app = RuntimeEnvironment.getApplication();
        // the services the app's onCreate started are not the test's
        while (shadowOf(app).getNextStartedService() != null) {
        }
        WinBase.setApplication(app);
        WinProperty.getInstance().load("/assets/config.properties");
        for (Field f : DirConstants.class.getFields()) {
            String dir = (String) f.get(null);
            if (dir.startsWith("/")) {
                new File(dir).mkdirs();
            }
        }
        return app;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void set(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The next service the app started, waiting up to 10 s for it (receivers start them on threads). */
    public static Intent nextStartedService(Application app) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedService()) != null);
        return next[0];
    }

    /** The broadcasts of this action sent so far. */
    public static List<Intent> broadcasts(Application app, String action) {
        List<Intent> found = new ArrayList<Intent>();
        // a copy: receivers on other threads broadcast while this looks
        for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * The phone tells the app it is in front (a screen of it shows, its task on top) or not (its process
     * is cached, the home screen's task on top).
     */
    public static void inFront(Application app, boolean front) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(p));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = front ? new ComponentName(app, app.getClass()) : new ComponentName("phone.launcher", "phone.launcher.Home");
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Polls the condition for up to 10 s. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return false;
    }
}
