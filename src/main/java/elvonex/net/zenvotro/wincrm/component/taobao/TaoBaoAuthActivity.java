/*
 * Runs the Taobao TOP authorization flow and hands the resulting user id and nick to
 * FC_3130_ProductionDetailShow. When started with the KEY_AUTH extra set, onCreate starts
 * authorization on the client that getTopAndroidClient builds from the stored app key and secret,
 * then finishes. The listener from getAuthorizeListener receives the outcome: on success it
 * forwards the user details and finishes, on error it jumps back to the detail screen, and on an
 * auth exception it only logs.
 */
package elvonex.net.zenvotro.wincrm.component.taobao;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.FC_3130_ProductionDetailShow;

public class TaoBaoAuthActivity extends AuthActivity{
	
    private static final String TAG = "TaoBaoAuthActivity";

    private TopAndroidClient mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra set to true, this does nothing beyond the base setup.
        if (getIntent() != null && getIntent().getBooleanExtra(TaobaoHelper.KEY_AUTH, false)) {
            getTopAndroidClient().authorize(this);
            finish();
        }
    }

    @Override
    protected TopAndroidClient getTopAndroidClient() {
        if (mClient == null) {
        	String appKey = WinBaseShared.getShared(this, TaobaoHelper.KEY_APP_KEY);
        	String appsecret = WinBaseShared.getShared(this, TaobaoHelper.KEY_APP_SECRET);
            String packageName = getPackageName();
            String redirectUrl = packageName + "://";
            TopAndroidClient.registerAndroidClient(this,appKey,appsecret,redirectUrl);
            mClient = TopAndroidClient.getAndroidClientByAppKey(appKey);
        }
        return mClient;
    }
    @Override
    protected AuthorizeListener getAuthorizeListener() {
        return new AuthorizeListener() {

            @Override
            public void onComplete(AccessToken accessToken) {
                LOG.D(TAG,"AuthorizeListener complete");
                // Sub-account values take priority; the main account's id and nick are used only
                // when the sub-account value is absent.
                String id = (String) accessToken.getAdditionalInformation().get("sub_taobao_user_id");
                if (id == null) {
                	id = (String) accessToken.getAdditionalInformation().get("taobao_user_id");
                }
                
                String nick = (String) accessToken.getAdditionalInformation().get("sub_taobao_user_nick");
                if (nick == null) {
                	nick = (String) accessToken.getAdditionalInformation().get("taobao_user_nick");
                }
                
                gotoProductionDetailShow(id, nick);
                TaoBaoAuthActivity.this.finish();
            }

            @Override
            public void onError(AuthError e) {
            	LOG.D(TAG,"AuthorizeListener error: " + e.getErrorDescription());
            	LOG.D(TAG,"AuthorizeListener error: " + e.getError());
            	Intent back = new Intent(TaoBaoAuthActivity.this, FC_3130_ProductionDetailShow.class);
        		NaviEngine.doJumpForwardFinish(TaoBaoAuthActivity.this, back);
            }

            @Override
            public void onAuthException(AuthException e) {
            	LOG.D(TAG,"AuthorizeListener exception: " + e.toString());
            }
        };
    }
    
    private void gotoProductionDetailShow(String id, String nick) {
		
		// Both values go under the sub_taobao keys whichever account they came from, and the
		// callback action and CLEAR_TOP flag are set on the explicit intent.
		Intent intent = new Intent();
		
		intent.putExtra("sub_taobao_user_id", id);
		intent.putExtra("sub_taobao_user_nick", nick);
		intent.setClass(this, FC_3130_ProductionDetailShow.class);
		intent.setAction(TaobaoHelper.ACTION_AUTH_CALLBACK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NaviEngine.doJumpForward(TaoBaoAuthActivity.this, intent);
	}

    
   
}
