/*
 * Declares how image data from a stream is saved to a file.
 */
package net.zenvotro.winbase.download;

import java.io.File;
import java.io.InputStream;

public interface IDownloadImage {
    File saveImageToFile(File file, InputStream is);
}
