package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.graphics.Bitmap;

import java.io.File;

import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

/**
 * Small helpers of the seckill module.
 */
public class Util
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(String s)
    {
        return !isEmpty(s);
    }

    /**
     * Decodes the file scaled down to fit within maxWidth x maxHeight; null if it cannot be read.
     */
    public static Bitmap loadBitmapFromFile(File file, int maxWidth, int maxHeight)
    {
        return AppUtils.loadBitmapFromFile(file, maxWidth, maxHeight);
    }
}
