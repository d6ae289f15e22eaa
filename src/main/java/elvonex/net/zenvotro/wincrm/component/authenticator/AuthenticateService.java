/*
 * A bound Android service that creates an Authenticator in onCreate() and returns that object's
 * binder from onBind(). A start request only logs and returns START_NOT_STICKY, so the system does
 * not recreate the service after killing it. Lifecycle events are logged only when verbose logging
 * is enabled for the tag.
 */
package elvonex.net.zenvotro.wincrm.component.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticateService extends Service {

    /**
     * Logging 
     */
    private static final String TAG = AuthenticateService.class.getSimpleName();

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, TAG + " started.");
        }
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int id) {
        Log.d(TAG, "service started");

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, TAG + " stopped.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "getBinder()...  returning the AccountAuthenticator binder for intent "
                    + intent);
        }
        return mAuthenticator.getIBinder();
    }
}
