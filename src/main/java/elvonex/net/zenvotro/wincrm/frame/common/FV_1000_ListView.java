/*
 * Shows the children of a downloaded resource as a list whose rows a ViewCreator builds and fills,
 * and navigates through NaviEngine when a row is tapped. onCreate inflates the layout and attaches
 * the adapter. Later, onResourceDownloadSuccess feeds the adapter its data, creates the
 * ViewCreator and starts image loading when rows need images. In the Noodle, Olay demo and Home
 * demo builds the view also keeps a cart counter: child screens opened for result report back
 * through onActivityResult, and the FC_3410 title bar shows the count on its right button.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.download.ui.DownloadActivityV2;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

public class FV_1000_ListView extends ResourceDownloaderBaseFVViewv implements ViewCreator.ViewDataLoader {
	/**
	 * Static, so the cart count is shared by every instance of this view and outlives any one
	 * screen. Only onActivityResult increments it, and nothing shown resets it.
	 */
	private static int mCount = 0;

	/**
	 * Request code used when opening a child for result. onActivityResult counts a return only
	 * when this code is paired with the result code below.
	 */
	private static int NOODLE_CART_REQUEST_CODE = 5;
	private static int NOODLE_CART_RESULT_CODE = 6;
	private ListView mListView;
	private View totalView;
	private ViewCreator mViewCreateor;

	private GenuusListAdapter mGeniusListAdapter;

	public class GenuusListAdapter extends ResourceBaseAdapter {

		Context mContext;

		public GenuusListAdapter(ResourceObject resobj, ResourceImageLoader imageloader, int loadtype, Context context) {
			super(resobj, imageloader, loadtype);
			mContext = context;
			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;
			if (result == null) {
				// A new row comes from the ViewCreator already filled for this position, and a
				// recycled row is refilled in place. Both paths therefore need mViewCreateor,
				// which is set on download success.
				result = mViewCreateor.createView(mFvCode, mInflater, position);
			} else {
				mViewCreateor.FillViewByData(result, this, position);
			}
			return result;
		}

	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		totalView = mInflater.inflate(R.layout.acvt_cmmn_fv_1000_list_layout, null);
		mListView = (ListView) totalView.findViewById(R.id.list);
		mListView.setDivider(null);

		mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
		mTitleBarView.setBackBtnVisiable(View.GONE);

		mGeniusListAdapter = new GenuusListAdapter(mResObj, getResourceImageLoader(), mLoadImageType, mActivity);
		mListView.setAdapter(mGeniusListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				NaviEngine navieng = new NaviEngine(mResObj, mResObj.getChild(position), mActivity);
				if (Project.isNoodle() || Project.isOlayDemo() || Project.isHomeDemo()) {
					// Tapping an FC_3400 child closes this screen with result code 6, which the
					// screen that opened it with request code 5 counts in its onActivityResult.
					// Any other child is opened for result so that it can report back the same
					// way.
					if (("FC_3400").equals(mResObj.getChild(position).getFCCode())) {
						mActivity.setResult(NOODLE_CART_RESULT_CODE);
						NaviEngine.doJumpBack(mActivity);
						// home版本的demo：记录点击统计后继续执行跳转
						if (Project.isHomeDemo()) {
							WinStatUtils.AddClickEvent(mActivity, mResObj.getFCCode());
							navieng.doAction();
						}
					} else {
						navieng.doActionForResult(NOODLE_CART_REQUEST_CODE);
					}

				} else {
					navieng.doAction();
				}
			}

		});
	}

	@Override
	public void onHide() {
		super.onHide();
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View getLayoutView() {
		return totalView;
	}

	@Override
	public void updateCurrentView() {
		if (mGeniusListAdapter != null) {
			mGeniusListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResourceDownloadSuccess() {
		// Points the adapter at the freshly downloaded resource before the ViewCreator is built,
		// since getView depends on both.
		mGeniusListAdapter.setDataSource(mResObj);

		mViewCreateor = new ViewCreator(mResObj, mActivity, this, AppUtils.getScreenWidth(mActivity));

		// When rows carry images, the loader's type and width follow the ViewCreator and all child
		// images are fetched. Otherwise there is nothing to wait for, so the progress dialog is
		// dismissed and the list is redrawn at once.
		if (mViewCreateor.getLoadImageType() != ResourceUtils.RES_IMAGE_TYPE_NOTYPE) {
			setLoadImageType((mViewCreateor.getLoadImageType()));
			setImageWidth(mViewCreateor.getLoadImageWidth());
			mGeniusListAdapter.setLoadImageType(mViewCreateor.getLoadImageType());
			loadAllChildsImage();
		} else {
			hideProgressDialog();
			if (mGeniusListAdapter != null) {
				mGeniusListAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void initTitleBar(ResourceObjTitle title) {
		super.initTitleBar(title);

		if (mTitleBarView != null) {
			// Only the FC_7000 screen gets a long-press on the title bar, which opens the download
			// activity.
			if (("FC_7000").equals(mFcCode)) {
				mTitleBarView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Intent intent = new Intent(mActivity, DownloadActivityV2.class);
						NaviEngine.doJumpForward(mActivity, intent);
						return true;
					}
				});
			}
			resetCartTitleBar();
		}

	}

	private void resetCartTitleBar() {
		if (mResObj != null) {
			ResourceObjTitle title = mResObj.getTitle();
			if (mTitleBarView != null && title != null) {
				// Only the FC_3410 screen shows the cart button. The Home demo always sets its
				// label and shopping-cart icons, while other builds set them only while the count
				// is still 0. The text shows mCount, so after two counted returns it reads 2 and
				// the button is enabled.
				if (("FC_3410").equals(mFcCode)) {
					if(Project.isHomeDemo())
					{
						rigthTitleView(title);
					}
					else
					{
						if (mCount == 0) {
							rigthTitleView(title);
						}
					}
					mTitleBarView.setRightBtnTitle(String.valueOf(mCount));
					if (mCount > 0) {
						mTitleBarView.setRightBtnEnabled(true);
					} else {
						mTitleBarView.setRightBtnEnabled(false);
					}

				}
			}
		}
	}

	/**
	 * Puts the right title with the normal and pressed shopping-cart drawables on the right
	 * button, aligned to the top right.
	 */
	private void rigthTitleView(ResourceObjTitle title) {
		Drawable norDrawable = mActivity.getResources().getDrawable(R.drawable.btn_shoppingart_nor);
		Drawable prsDrawable = mActivity.getResources().getDrawable(R.drawable.btn_shoppingart_prs);
		mTitleBarView.setRightBtnResource(title.getRightTitle(), norDrawable, prsDrawable);
		mTitleBarView.setRightBtntGravity(Gravity.RIGHT | Gravity.TOP);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	
	@Override
	public Bitmap loadImage(int position) {
		// Serves row images to the ViewCreator, which received this object as its ViewDataLoader.
		// Returns null while the adapter is not yet built.
		return mGeniusListAdapter !=null ? mGeniusListAdapter.getLoadedImage(position):null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Project.isNoodle() || Project.isOlayDemo() || Project.isHomeDemo()) {
			// Counts one cart item each time a child opened with request code 5 finishes with
			// result code 6; any other result is ignored.
			if (requestCode == NOODLE_CART_REQUEST_CODE && resultCode == NOODLE_CART_RESULT_CODE) {
				mCount++;
			}

		}

	}

}
