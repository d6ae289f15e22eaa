/*
 * Debug screen with a back button and two actions. One action wipes the application's data through
 * DataCleanManager and confirms with a short toast. The other copies files through
 * AppUtils.copyFiles and shows no feedback.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

public class DebugAppCacheActivity extends WinStatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_debug_cache_layout);		
		initTitleBar();		
		fillListeners();
	}
	
	private void initTitleBar()
	{
		// The layout supplies its own back button and title text rather than a title bar view.
		Button btnBack = (Button)findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{					
				finish();
			}
		});
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.dbg_clear_cache));
	}
	
	private void fillListeners()
	{
		// Handlers are bound by view id; the clean call runs on the UI thread and finishes before
		// the toast is shown.
		this.setOnClickListener(R.id.debug_clear_cache, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCleanManager.cleanApplicationData(DebugAppCacheActivity.this);
				Toast.makeText(DebugAppCacheActivity.this, R.string.dbg_cache_clear, Toast.LENGTH_SHORT).show();
			}
		});
		
		this.setOnClickListener(R.id.debug_file_copy, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.copyFiles(DebugAppCacheActivity.this);
			}
		});
	}
	
}
