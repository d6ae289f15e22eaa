/*
 * Shows the exchange rule text by forwarding to the local web view activity with type
 * "score_for_gift", then calls NaviEngine.doJumpBack right away, so this screen only relays.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.frame.common.WebViewLocalActivity;

public class FC_2410_ExchangeRule extends Activity
{
	/**
	 * 兑换规则说明
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = new Intent(this, WebViewLocalActivity.class);
		
		// This type value tells WebViewLocalActivity which local page to show.
		intent.putExtra("type", "score_for_gift");
		NaviEngine.doJumpForward(this, intent);
		NaviEngine.doJumpBack(this);
	}
	
}
