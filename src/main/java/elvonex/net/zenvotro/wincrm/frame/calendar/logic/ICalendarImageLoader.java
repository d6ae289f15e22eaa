/*
 * Receives the result of loading a calendar image, keyed by its url.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import android.graphics.Bitmap;

public interface ICalendarImageLoader {

    public void onLoadComplite(String url, Bitmap bitmap);

    public void onLoadFail(String url);
}
