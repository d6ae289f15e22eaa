package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.task.BackTask;
import net.zenvotro.winbase.task.ForeTask;

/**
 * Image fetching of the seckill pages.
 */
public class UIUtil
{
    public interface ImageGetter
    {
        /** where the image of this url is (to be) stored */
        public File getLocalFile(String url);

        /** on the main thread; localFile is null when the download failed */
        public void onDownloadFinish(String url, File localFile);
    }

    // urls being downloaded, so a page redrawn meanwhile does not start a second download
    private static final Set<String> sLoading = new HashSet<String>();

    /**
     * Returns the stored image at once. Otherwise starts downloading it (unless that is under way)
     * and returns null; the getter hears of the result.
     */
    public static Bitmap imageDownload(final String url, final ImageGetter getter)
    {
        final File file = getter.getLocalFile(url);
        if (file == null)
        {
            return null;
        }
        final boolean stored;
        synchronized (sLoading)
        {
            // while the url is being downloaded its file may be only partly written
            stored = !sLoading.contains(url) && file.exists();
        }
        if (stored)
        {
            return Util.loadBitmapFromFile(file, 600, 800);
        }
        synchronized (sLoading)
        {
            if (!sLoading.add(url))
            {
                return null;
            }
        }
        new BackTask()
        {
            @Override
            public void onBack()
            {
                final boolean ok = NetworkUtils.download(url, file.getAbsolutePath());
                if (!ok)
                {
                    // a partial file would pass for the image next time
                    file.delete();
                }
                synchronized (sLoading)
                {
                    sLoading.remove(url);
                }
                new ForeTask()
                {
                    @Override
                    public void onFore()
                    {
                        getter.onDownloadFinish(url, ok ? file : null);
                    }
                }.start();
            }
        }.start();
        return null;
    }
}
