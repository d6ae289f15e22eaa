/*
 * Shows the details of one BeaconDevice passed as a serializable extra, and lets registered
 * devices be opened in BeaconEditActivity. initData fills the text fields and builds label/value
 * rows for the position and product chains through initItemView. When the editor returns RESULT_OK
 * with a device, the containers are cleared and refilled. mEditFlag then makes both the title back
 * button and the hardware back key return RESULT_OK instead of RESULT_CANCELED to this screen's
 * caller.
 */
package elvonex.net.zenvotro.wincrm.frame.beaconmgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconItem;

public class BeaconDetailActivity extends WinStatBaseActivity{

	/**
	 * The device under this key must be present, because onCreate calls isRegistered on it without
	 * a null check.
	 */
	public static final String EXTRA_IN_BEACON = "beacon";
	
	/**
	 * Request code for the editor; onActivityResult handles only results that carry it together
	 * with RESULT_OK.
	 */
	public static final int REQUEST_CODE_EDIT_BEACON_DEVICE = 61441;
	
	TextView mNameTV;
	TextView mAreaTV;
	
	TextView mIDTV;
	TextView mSubidTV;
	
	TextView mMacTV;
	
	TextView mMsgTitleTV;
	TextView mPreMsgTV;
	TextView mBackMsgTV;
	
	TextView mTreeCodeTV;
	TextView mGpsInfoTV;
	TextView mPoiInfoTV;
	LinearLayout mPositionContainer;
	LinearLayout mProductContainer;
	
	LinearLayout mMacContainer;
	LinearLayout mIdContainer;
	
	TitleBarView mTitleBarView;
	
	BeaconDevice mBeaconDevice;
	
	/**
	 * Set once an edited device has been applied; it decides between RESULT_OK and RESULT_CANCELED
	 * when leaving.
	 */
	boolean mEditFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_ibeacon_mgr_becon_detail_layout);
		
		mBeaconDevice = (BeaconDevice) getIntent().getSerializableExtra(EXTRA_IN_BEACON);
		
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.getTitleView().setText("winBeacon详情");	
		Button rightBtn = mTitleBarView.getRightButton();
		rightBtn.setText("编辑");
		rightBtn.setOnClickListener(mEditOnClickListener);
		// Only registered devices get a visible edit button; for others it stays in the layout but
		// is invisible.
		if (!mBeaconDevice.isRegistered()) {
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}
		
		mTitleBarView.setBackListener(mBackOnClickListener);
		
		mNameTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_name);
		mAreaTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_area_id);
		mIDTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_id);
		mSubidTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_subid);
		mMacTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_mac);
		mMsgTitleTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_msg_title);
		mPreMsgTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_pre_msg);
		mBackMsgTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_back_msg);
		mTreeCodeTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_treecode);
		mGpsInfoTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_gps_info);
		mPoiInfoTV = (TextView) findViewById(R.id.ibeacon_mgr_detail_poi_info);
		mPositionContainer = (LinearLayout) findViewById(R.id.ibeacon_mgr_detail_position_cotainer);
		mProductContainer = (LinearLayout) findViewById(R.id.ibeacon_mgr_detail_product_cotainer);
		
		mMacContainer = (LinearLayout) findViewById(R.id.ibeacon_mgr_detail_mac_container);
		mIdContainer = (LinearLayout) findViewById(R.id.ibeacon_mgr_detail_id_container);
		
		initData(mBeaconDevice);
	}

	private void initData(BeaconDevice beaconDevice) {
	
		 mNameTV.setText(beaconDevice.getDisplayName());
		 mAreaTV.setText(beaconDevice.getDisplayUuid());
		 mIDTV.setText(""+beaconDevice.getMajor());
		 mSubidTV.setText(""+beaconDevice.getMinor());
		 mMacTV.setText(""+beaconDevice.getDisplayMac());
		 
		 mMsgTitleTV.setText(beaconDevice.getDisplayTitle());
		 mPreMsgTV.setText(beaconDevice.getDisplayMessage());
		 mBackMsgTV.setText(beaconDevice.getDisplayBgmessage());
		 mTreeCodeTV.setText(beaconDevice.getDisplayTreecode());
		 
		 // GPS and POI show "unknown" when absent; GPS shows latitude, then longitude, separated
		 // by spaces.
		 if(beaconDevice.getGps() == null){
			 mGpsInfoTV.setText("unknown");
		 }else{
			 mGpsInfoTV.setText(beaconDevice.getGps().getLatitude() + "   " + beaconDevice.getGps().getLongitude());
		 }
		 if(beaconDevice.getPoi() == null){
			 mPoiInfoTV.setText("unknown");
		 }else{
			 mPoiInfoTV.setText(beaconDevice.getPoi().getName());
		 }
		 // initItemView only appends rows, so the containers must be cleared before refilling, as
		 // onActivityResult does.
		 if(beaconDevice.getPosition() != null){
			 initItemView(beaconDevice.getPosition(), mPositionContainer);
		 }
		 if(beaconDevice.getProduct() != null){
			 initItemView(beaconDevice.getProduct(), mProductContainer);
		 }
		 setDisplayMode(beaconDevice.isBle());
	}
	
	/**
	 * BLE devices hide the MAC row, and other devices hide the major/minor row.
	 */
	private void setDisplayMode(boolean isBle){
		if (isBle) {
			mMacContainer.setVisibility(View.GONE);
		} else {
			mIdContainer.setVisibility(View.GONE);

		}
	}
	/**
	 * Walks a linked BeaconItem chain two nodes per row: the first node's name becomes the label
	 * with ": " appended, and the next node's name becomes the value. For A→B→C→D this adds row
	 * "A: "/"B", a separator, then row "C: "/"D". For A→B→C the second row gets label "C: " and no
	 * value set. Separators go only between rows.
	 */
	private void initItemView(BeaconItem item, ViewGroup container){
		View curView = null;
		BeaconItem curItem = item;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The separator height is 1 dip, converted to pixels by dip2pix.
		LinearLayout.LayoutParams spliteLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dip2pix(1, this));
		View view = null;
		ViewHolder viewHolder = null;
		boolean hasCreateFirst = false;
		while (curItem != null) {
			
			if(hasCreateFirst){
				view = createSpliteView();
				view.setLayoutParams(spliteLP);
				container.addView(view);
			}
			
			view = curView = createItemView();
			curView.setLayoutParams(lp);
			viewHolder = (ViewHolder) curView.getTag();
			
			// items come in pairs: label, then its value
			viewHolder.tagView.setText(curItem.getItemName() + ": ");
			// Moves to the value node and, if it exists, past it, so the loop ends when the chain
			// runs out at either node.
			if ((curItem = curItem.getItem()) != null) {
				viewHolder.contentView.setText(curItem.getItemName());
				curItem = curItem.getItem();
			}
			container.addView(view);
			if(!hasCreateFirst){
				hasCreateFirst = true;
			}
		}
	}
	
	private View createSpliteView(){
		View convertView = getLayoutInflater().inflate(R.layout.item_ibeacon_mgr_edit_position_splite_layout, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.findViewAndSetTag(convertView);
		return convertView;
	}
	
	private View createItemView(){
		View convertView = getLayoutInflater().inflate(R.layout.item_ibeacon_mgr_detail_position_layout, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.findViewAndSetTag(convertView);
		return convertView;
	}
	
	View.OnClickListener mEditOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				gotoBeaconEditActivity(mBeaconDevice);
		}
	};
	 
	/**
	 * Title back button: reports through the result code whether an edit was applied, then
	 * finishes.
	 */
	View.OnClickListener mBackOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mEditFlag) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
	};
	
	/**
	 * Sends the current mBeaconDevice under "beacondevice", the same key onActivityResult reads
	 * the edited device back from.
	 */
	private void gotoBeaconEditActivity(BeaconDevice beaconDevice){
		Intent it = new Intent();
		it.setClass(this, BeaconEditActivity.class);
		it.putExtra("beacondevice", mBeaconDevice);
		startActivityForResult(it, REQUEST_CODE_EDIT_BEACON_DEVICE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_EDIT_BEACON_DEVICE) {

				BeaconDevice beaconDevice = (BeaconDevice) data.getSerializableExtra("beacondevice");
				// A result without a device is ignored, leaving the screen and mEditFlag
				// unchanged.
				if (beaconDevice != null) {
					mBeaconDevice = beaconDevice;
					mPositionContainer.removeAllViews();
					mProductContainer.removeAllViews();
					initData(beaconDevice);
					mEditFlag = true;
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before super handles the back key and finishes, so the caller sees the
		// same code as with the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEditFlag) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Holds a row's label and value views and stores itself as the view's tag, so initItemView
	 * reads them back with getTag after inflation.
	 */
	class ViewHolder {
		TextView tagView;
		TextView contentView;
		
		public void findViewAndSetTag(View convertView){
			tagView = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_label);
			contentView = (TextView) convertView.findViewById(R.id.ibeacon_mgr_item_info);
			convertView.setTag(this);
		}
	}
	
	/**
	 * Multiplies dip by the display density and truncates: 1 dip at density 2.0 gives 2 pixels,
	 * and at 1.5 gives 1.
	 */
	public static int dip2pix(float dip_value, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (dm.density * dip_value);
	}
}
