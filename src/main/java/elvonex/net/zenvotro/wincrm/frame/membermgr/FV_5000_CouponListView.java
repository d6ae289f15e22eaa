/*
 * Shows coupons as swipeable pages in a ViewPager with a dot indicator. After the base class
 * downloads the resource tree, onResourceDownloadSuccess inflates one page for each child that has
 * an image URL and asks for those images to be loaded. Each finished image load calls initView,
 * and so does each redeemed coupon. initView binds bitmaps and click listeners to the pages and
 * copies the pages into the adapter's list. Tapping an unused coupon opens a dialog that asks for
 * a code, and a matching code marks the coupon used.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjData;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.usermgr.CouponManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.CirclePageIndicator;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinEmptyDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;

public class FV_5000_CouponListView extends ResourceDownloaderBaseFVViewv {

	/**
	 * Pages in display order; the adapter reads positions straight from this list, which initView
	 * copies from mPagerViewsMap.
	 */
	public ViewPager mViewPager;
	private List<View> mPagerViews;
	/**
	 * Keyed by tree code; insertion order follows getAllChilds, so the page order matches the
	 * resource tree.
	 */
	private LinkedHashMap<String, View> mPagerViewsMap;
	private CirclePageIndicator mIndicator;
	private CouponListAdapter mPagerAdapter;
	private View totalView;
	private CouponManager mCouponMgr;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		totalView = mInflater.inflate(R.layout.acvt_cmmn_fv_5000_view_layout,
				null);
		mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
		mTitleBarView.setBackBtnVisiable(View.GONE);
		mIndicator = (CirclePageIndicator) totalView
				.findViewById(R.id.indicator);
		mViewPager = (ViewPager) totalView.findViewById(R.id.viewPager);
		mPagerViews = new ArrayList<View>();
		mPagerViewsMap = new LinkedHashMap<String, View>();
		mPagerAdapter = new CouponListAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mIndicator.setViewPager(mViewPager);
		// Tree code to its pair of image URLs, filled in onResourceDownloadSuccess.
		allUrls = new HashMap<String, ResUrls>();

		mCouponMgr = CouponManager.getCouponManager(mActivity);
	}

	@Override
	public View getLayoutView() {
		return totalView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mPagerViews.clear();
		this.mPagerViewsMap.clear();
	}

	@Override
	public void updateCurrentView() {
		initView();
	}

	private void initView() {
		if (mResObj != null) {
			resetImgs();
			// This runs before the copy below, so the progress dialog is hidden on every pass
			// while no pages have been handed to the adapter yet.
			if (mPagerViews.size() == 0) {
				hideProgressDialog();
			}
			// The map only grows during download, so a size mismatch means new pages exist;
			// copying all values keeps tree order.
			if (mPagerViews.size() != mPagerViewsMap.size()) {
				mPagerViews.clear();
				mPagerViews.addAll(mPagerViewsMap.values());
			}
		}
		// The pager and indicator refresh even when no resource object exists yet.
		mPagerAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
	}

	private void resetImgs() {
		List<ResourceObject> list = mResObj.getAllChilds();
		for (ResourceObject obj : list) {
			// Children skipped during download have no page and are ignored here.
			View tmpView = mPagerViewsMap.get(obj.getTreeCode());
			if (tmpView != null) {
				Bitmap bmp = null;
				if (mActivity != null) {
					// the sub image for a used coupon, the main image for an unused one
					bmp = loadBitmapByType(obj,
							mCouponMgr.isCouponUsed(obj.getTreeCode()) ? ResourceUtils.RES_IMAGE_TYPE_RESSUB
									: ResourceUtils.RES_IMAGE_TYPE_RES);
					ResizeableImageView imageView = (ResizeableImageView) tmpView
							.findViewById(R.id.imgView);
					// Each pass installs a new listener, and with it a new dialog, replacing the
					// previous one.
					imageView.setOnClickListener(new CouponClickListener(obj
							.getResData()));
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						// Scales the height to full screen width, multiplying before dividing to
						// keep integer precision, e.g. a 360x200 bitmap on a 720-wide screen gives
						// 200*720/360 = 400.
						int height = bmp.getHeight() * getScreenWidth()
								/ bmp.getWidth();
						imageView.setSize(getScreenWidth(), height);
					}
				}

			}
		}
	}

	/**
	 * Serves the views in mPagerViews by position; the views are created elsewhere, never by the
	 * adapter.
	 */
	class CouponListAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mPagerViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPagerViews.get(position));
			return mPagerViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are returned as their own keys, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPagerViews
					.get(position));
		}

	}

	private Map<String, ResUrls> allUrls;

	/**
	 * Main and sub image URLs for one coupon; either may be blank, but not both.
	 */
	class ResUrls {
		public String url;
		public String subUrl;

		public ResUrls(String url, String subUrl) {
			this.url = url;
			this.subUrl = subUrl;
		}

	}

	@Override
	protected void onResourceDownloadSuccess() {
		ArrayList<String> tmpUrls = new ArrayList<String>();
		// Only children with data and at least one non-blank URL get a page.
		for (ResourceObject obj : mResObj.getAllChilds()) {
			ResourceObjData objData = obj.getResData();
			if (objData != null) {
				String url = objData.getResUrl();
				String subUrl = objData.getResSubUrl();
				if (StringUtils.isBlank(url) && StringUtils.isBlank(subUrl)) {
					continue;
				}
				if (!StringUtils.isBlank(url))
					tmpUrls.add(url);
				if (!StringUtils.isBlank(subUrl))
					tmpUrls.add(subUrl);
				ResUrls resUrls = new ResUrls(url, subUrl);
				allUrls.put(obj.getTreeCode(), resUrls);
				mPagerViewsMap.put(obj.getTreeCode(), mInflater.inflate(
						R.layout.item_mmbr_5000_coupon, null));
			}
		}
		// Results arrive one image at a time through onLoadImageComplete.
		loadAllImageByUrl(tmpUrls);
	}

	@Override
	protected void onLoadImageComplete(int resultcode, String imageUri,
			Bitmap loadedImage) {
		// Any result code other than no-network or loader-busy triggers a full rebind of all
		// pages.
		if ((resultcode != ResourceImageLoader.RESULT_LOAD_NO_NETWORK) && (resultcode != ResourceImageLoader.RESULT_LOAD_LOADER_BUSY)) {
			initView();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the dialog content once at construction; the dialog itself is created on the first
	 * tap and reused afterwards.
	 */
	class CouponClickListener implements View.OnClickListener {

		private ResourceObjData mObjData;
		private View mView;
		private TextView titleTv;
		private TextView desTv;
		private EditText pwdEt;
		private WinEmptyDialog dialog;

		public CouponClickListener(ResourceObjData objData) {
			mObjData = objData;
			mView = LayoutInflater.from(mActivity).inflate(
					R.layout.dlg_use_coupon_layout, null);

			titleTv = (TextView) mView.findViewById(R.id.use_coupon_title);
			titleTv.setText(mObjData.getName());

			desTv = (TextView) mView.findViewById(R.id.use_coupon_des);
			String desc = mObjData.getDesc();
			if (desc != null) {
				// Turns literal backslash-r and backslash-n sequences in the text into real line
				// breaks, e.g. "a\\nb" becomes two lines.
				desc = desc.replace("\\r", "\r");
				desc = desc.replace("\\n", "\n");
			}
			desTv.setText(desc);

			pwdEt = (EditText) mView.findViewById(R.id.use_coupon_pwd_et);

		}

		@Override
		public void onClick(View v) {
			// Taps on a coupon already marked used do nothing.
			if (!mCouponMgr.isCouponUsed(mObjData.getTreeCode())) {
				if (dialog == null) {
					dialog = new WinEmptyDialog(mActivity,
							new WinEmptyDialog.BtnOnClickListener() {

								@Override
								public void onRightBtnClicked(
										WinEmptyDialog dialog) {
									String pwd = pwdEt.getText().toString()
											.trim();
									// The trimmed input must match the SAP code exactly, including
									// case.
									if (pwd.equals(mObjData.getSapCode())) {
										dialog.dismiss();
										// Marked before initView so the rebind shows the
										// used-coupon image.
										mCouponMgr.setCouponUsed(mObjData
												.getTreeCode());
										WinStatUtils.AddClickEvent(mActivity, "FC_GET_COUPON", mObjData.getName());
										initView();
										AppUtils.toastShort(
												mActivity,
												mActivity.getString(
														R.string.mmbr_coupon_used_succ,
														mObjData.getName()));
										pwdEt.getText().clear();
									} else
										AppUtils.toastShort(
												mActivity,
												mActivity
														.getString(
																R.string.mmbr_coupon_err_pwd,
																mObjData.getName()));
								}

								@Override
								public void onOneBtnClicked(WinEmptyDialog arg0) {

								}

								@Override
								public void onLeftBtnClicked(WinEmptyDialog arg0) {
									arg0.dismiss();
									pwdEt.getText().clear();
								}
							});
					dialog.setView(mView);
				}
				dialog.show();
			}

		}

	}

}
