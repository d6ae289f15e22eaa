package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left at the path,
     * also when there was nothing there; false for a blank path.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
