package net.zenvotro.winbase.constant;

import java.io.File;

public class StorageManager {

    /**
     * True when the file system holding path has more than size bytes free. A path that does not
     * exist reports no space.
     */
    public static boolean isSpaceAvailable(String path, long size) {
        return new File(path).getUsableSpace() > size;
    }
}
