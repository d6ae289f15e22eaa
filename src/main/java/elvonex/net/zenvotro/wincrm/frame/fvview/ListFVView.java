package elvonex.net.zenvotro.wincrm.frame.fvview;

import android.os.Handler;
import android.os.Looper;

/**
 * Base for FV views that show a list; the list itself is built by the subclass.
 */
public abstract class ListFVView extends AbstractFVView {

    /** for work posted to the main thread (e.g. after onActivityResult) */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
}
