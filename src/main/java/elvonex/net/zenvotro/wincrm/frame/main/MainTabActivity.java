/*
 * Supplies the fragment tab layout as the content view for the shared tab base.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import elvonex.net.zenvotro.wincrm.R;

public class MainTabActivity extends BaseTabActivity
{
	@Override
	protected void setContentView() {
		setContentView(R.layout.acvt_cmmn_fragment_tabs_layout);
	}
}
