package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import net.zenvotro.winbase.file.FileHelper;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

/**
 * @Description: Class for ticket data processing .
 */
public class TicketData
{
    private static final String TAG = TicketData.class.getSimpleName();

    public interface ImageDownloadCallback
    {
        public void onFinish(boolean success, String url, File localFile, Bitmap bmp);
    }

    // result of 652 request
    private static Result652 result652 = new Result652();
    // result of 651 request
    private static Result651 result651 = new Result651();

    /**
     * get result of special ticket search
     * 
     * @param callback listener on success or failed in fetching ticket info
     * @return
     */
    public static Result652 getResult652(RequestHelper.OnResult callback)
    {
        // Until a result succeeds, each call sends a new 652 request. Meanwhile it parses the
        // stored copy for this city, so the caller gets data at once.
        if (result652.success == false)
        {
            RequestHelper.request652(callback);

            String json = OrderPersist.get652ByPOI(WinCRMApp.getCityCode());
            System.out.println("652:" + json);
            if (Util.notEmpty(json))
            {
                // Parsing the stored copy sets success, so later calls stop sending requests. The
                // fresh reply still replaces it through setResult652. This path leaves timeDelta
                // unchanged.
                result652.parse(json);
            }

        }

        return result652;

    }

    /**
     * set result of sending request to server
     * 
     * @param result
     */
    public static void setResult652(Result652 result)
    {
        // A failed result never replaces the cache.
        if (result.success)
        {
            result652 = result;
        }
    }
    
    /**
     * get result of building area search
     * 
     * @param callback listener on success or failed in fetching ticket info
     * @return
     */
    public static Result651 getResult651(RequestHelper.OnResult callback)
    {
        // There is no stored fallback here, so the returned object stays empty until a reply is
        // cached.
        if (result651.success == false)
        {
            RequestHelper.request651(callback);
        }

        return result651;

    }

    /**
     * set result of sending request to server
     * 
     * @param result
     */
    public static void setResult651(Result651 result)
    {
        // A successful reply with no areas keeps the previous list.
        if (result.success && result.areas.size() > 0)
        {
            result651 = result;
        }
    }

    /**
     * get image path according to url
     * 
     * @param url
     * @return
     */
    public static File getLocalImagePath(String url)
    {
        File file = null;
        if (url == null)
        {
            Log.w(TAG, "url is null to get local image path");
            return file;
        }
        // The file name is the text after the last '/', e.g. "dir/p1.jpg" gives "p1.jpg". The
        // folder comes from FileHelper, based on the file type.
        int slash = url.lastIndexOf('/');
        if (slash < 0 || slash >= url.length() - 1)
        {
            Log.w(TAG, "file name extracted from url is null: " + url);
            return file;
        }
        String filename = url.substring(slash + 1);

        int type = FileHelper.getFileType(WinCRMApp.getApplication(), Uri.parse(url));
        String path = FileHelper.getStorePathByType(type);

        if (path == null)
        {
            Log.w(TAG, "download destination path got from url is null: " + url);
            return file;
        }

        file = new File(path, filename);
        return file;
    }

    /**
     * get image specified with URL
     * 
     * @param url image url
     * @param callback listener on success or failed in fetching image
     * @return
     */
    public static Bitmap getImage(String url, final ImageDownloadCallback callback)
    {
        UIUtil.ImageGetter imgGetter = new UIUtil.ImageGetter()
        {
            @Override
            public File getLocalFile(String url)
            {
                return TicketData.getLocalImagePath(url);
            }

            @Override
            public void onDownloadFinish(String url, File localFile)
            {
                if (localFile != null)
                {
                    Bitmap bmp = Util.loadBitmapFromFile(localFile, 600, 800);
                    if (callback != null)
                    {
                        // Reports success only when the file decodes into a bitmap.
                        callback.onFinish(bmp != null, url, localFile, bmp);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onFinish(false, url, null, null);
                    }
                }
            }
        };

        return UIUtil.imageDownload(url, imgGetter);
    }
}
