package net.zenvotro.winbase.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片下载实现
 */
public class DownLoadImageImpl implements IDownloadImage {

	/**
	 * 保存下载的图片到本地
	 */
	@Override
	public File saveImageToFile(File file, InputStream is) {

		// Copies until read returns -1 or 0. On an IO error it is printed, the partly written file
		// is deleted and null is returned. The input stream is left open for the caller.
		byte[] buffer = new byte[512];
		int len = 0;

	    FileOutputStream fos = null;
	    boolean completed = false;

	    try {

	    	fos = new FileOutputStream(file);

	    	while ((len = is.read(buffer)) > 0) {
	    		fos.write(buffer, 0, len);
	    	}

	    	fos.flush();
	    	completed = true;

	    } catch (IOException e) {
	    	e.printStackTrace();

	    } finally {

	    	if (fos != null) {

	    		try {
	    			fos.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }

	    if (!completed) {
	    	file.delete();
	    	return null;
	    }

	    return file;
	}
}
