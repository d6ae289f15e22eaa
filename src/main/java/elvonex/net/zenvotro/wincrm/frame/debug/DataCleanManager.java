package elvonex.net.zenvotro.wincrm.frame.debug;

import android.content.Context;

import java.io.File;

/**
 * Clears the application's own data: internal and external cache, databases, shared
 * preferences and files. Folders are kept, the files in them are deleted.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        File data = context.getFilesDir().getParentFile();
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(context.getExternalCacheDir());
        deleteFilesByDirectory(new File(data, "databases"));
        deleteFilesByDirectory(new File(data, "shared_prefs"));
        deleteFilesByDirectory(context.getFilesDir());
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        for (File item : directory.listFiles()) {
            if (item.isDirectory()) {
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
