/*
 * Checks both halves of TaoBaoAuthActivity's authorization round trip without a server. Started
 * with KEY_AUTH, it opens the authorize page and finishes. Started by a VIEW intent on the app's
 * redirect URI, it reads the account from the URI fragment and forwards it to
 * FC_3130_ProductionDetailShow. setUp stores an app key and secret in WinBaseShared, where the
 * test expects the activity to read the key.
 */
package elvonex.net.zenvotro.wincrm.component.taobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.FC_3130_ProductionDetailShow;

@RunWith(RobolectricTestRunner.class)
public class TaoBaoAuthActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        WinBase.setApplication(mApp);
        WinBaseShared.setShared(mApp, TaobaoHelper.KEY_APP_KEY, "21000001");
        WinBaseShared.setShared(mApp, TaobaoHelper.KEY_APP_SECRET, "secret");
    }

    /** Authorizing opens the TOP authorize page with the app key and the app's redirect and closes;
     *  the redirect back carries the account (the sub-account's, else the main account's) to the
     *  product page. */
    @Test
    public void authorizationReturnsTheAccountToTheProductPage() {
        TaoBaoAuthActivity start = Robolectric.buildActivity(TaoBaoAuthActivity.class,
                new Intent(mApp, TaoBaoAuthActivity.class).putExtra(TaobaoHelper.KEY_AUTH, true)).setup().get();
        // The started activity's data is the authorize page URI; client_id must equal the key
        // stored in setUp and redirect_uri the same scheme the second intent below arrives on.
        Uri page = shadowOf(start).getNextStartedActivity().getData();
        assertEquals("21000001", page.getQueryParameter("client_id"));
        assertEquals("elvonex.net.zenvotro.wincrm://", page.getQueryParameter("redirect_uri"));
        assertTrue(start.isFinishing());

        TaoBaoAuthActivity back = Robolectric.buildActivity(TaoBaoAuthActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("elvonex.net.zenvotro.wincrm://#access_token=t1&taobao_user_id=3001&taobao_user_nick=lin"))).setup().get();
        Intent product = shadowOf(back).getNextStartedActivity();
        assertEquals(FC_3130_ProductionDetailShow.class.getName(), product.getComponent().getClassName());
        assertEquals(TaobaoHelper.ACTION_AUTH_CALLBACK, product.getAction());
        // The redirect's taobao_user_id and taobao_user_nick come back under the sub_ extra names,
        // alongside the ACTION_AUTH_CALLBACK action.
        assertEquals("3001", product.getStringExtra("sub_taobao_user_id"));
        assertEquals("lin", product.getStringExtra("sub_taobao_user_nick"));
        assertTrue(back.isFinishing());
    }
}
