// Test host only: Robolectric's package manager cannot answer the SDK-sandbox check that
// ActivityThread makes when LocalActivityManager starts an embedded activity (the calendar tab's two
// pages); no intent of this app is an SDK-sandbox one.
package elvonex.net.zenvotro.wincrm.frame.calendar;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
