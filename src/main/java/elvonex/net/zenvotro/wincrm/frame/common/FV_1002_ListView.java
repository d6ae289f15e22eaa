/*
 * Shows a downloaded resource's children split between a scrolling list and, when there are at
 * least three, a bottom bar of two image buttons for the last two children.
 * onResourceDownloadSuccess decides the split, starts a separate loader for the bottom images and
 * the shared loader for the list images, and then creates or refreshes the adapter, whose count is
 * mListCount rather than the full child count. When the bottom loader's job finishes, its callback
 * builds the normal and pressed drawables and sizes the two buttons. onClick sends a tap on either
 * button to its child through NaviEngine.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

public class FV_1002_ListView extends ResourceDownloaderBaseFVViewv implements ViewCreator.ViewDataLoader, View.OnClickListener {

	private ImageListAdapter mImgAdapter;
	private ListView mListView;
	private View mView;

	/**
	 * Number of rows shown in the list: all children, or all but the last two when the bottom bar
	 * is in use. It stays 0 until the download succeeds.
	 */
	private int mListCount;
	/**
	 * Total child count from the last download. Every check of three or more reads it to tell
	 * whether the bottom bar exists.
	 */
	private int mAllChildsCount;
	private ViewCreator mViewCreateor;
	private int mScreenWidth;

	private ImageView mBtmLeftIv;
	private ImageView mBtmRightIv;
	/**
	 * Kept separate from the list's loader, so bottom images are tracked and reported apart from
	 * row images.
	 */
	private ResourceImageLoader mBtmImgLoader;
	private View mBtmView;

	class ImageListAdapter extends ResourceBaseAdapter {

		Context mContext;

		public ImageListAdapter(ResourceObject resobj, ResourceImageLoader imageloader, int loadtype, Context context) {
			super(resobj, imageloader, loadtype);
			mContext = context;

			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Hides the last two children from the list when they are shown at the bottom; for
			// example, 5 children give 3 rows.
			return mListCount;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View result = convertView;
			if (result == null) {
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
		mView = mInflater.inflate(R.layout.acvt_cmmn_fv_1002_list_layout, null);

		mTitleBarView = (TitleBarView) mView.findViewById(R.id.title_bar);

		mListView = (ListView) mView.findViewById(R.id.list);

		mBtmView = mView.findViewById(R.id.fv_1002_btm);

		mBtmLeftIv = (ImageView) mView.findViewById(R.id.fv_1002_img1);
		mBtmLeftIv.setOnClickListener(this);

		mBtmRightIv = (ImageView) mView.findViewById(R.id.fv_1002_img2);
		mBtmRightIv.setOnClickListener(this);

		mScreenWidth = AppUtils.getScreenWidth(mActivity);
		// Keeps the list empty until onResourceDownloadSuccess computes the real count.
		mListCount = 0;
	}

	@Override
	public View getLayoutView() {
		return mView;
	}

	@Override
	public void updateCurrentView() {
		hideProgressDialog();
		if (mImgAdapter != null) {
			mImgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fv_1002_img1:
			// The left button maps to the second-to-last child and the right button to the last,
			// matching the bottom bar built on download. With fewer than three children the bar is
			// hidden and taps do nothing. Here null takes the place of mResObj as NaviEngine's
			// first argument.
			if (mAllChildsCount >= 3) {
				NaviEngine navieng = new NaviEngine(null, mResObj.getChild(mAllChildsCount - 2), mActivity);
				navieng.doAction();
			}

			break;
		case R.id.fv_1002_img2:
			if (mAllChildsCount >= 3) {
				NaviEngine navieng = new NaviEngine(null, mResObj.getChild(mAllChildsCount - 1), mActivity);
				navieng.doAction();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
		// A failed load leaves the list as it is. Each successful image triggers a redraw so the
		// rows pick it up.
		if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
			if (mImgAdapter != null) {
				mImgAdapter.notifyDataSetChanged();
			}
		}
	}

	private ImageSize getBtmImgSize() {
		// Splits the free width between the two bottom images. For example, a 1080 px screen with
		// 20 px padding on each side and 10 px margins on each side of each image gives 1080 - 40
		// - 20 - 20 = 1000, so each target is 500 px wide, with height 0.
		int mBtmimgWidth = mScreenWidth - mBtmView.getPaddingLeft() - mBtmView.getPaddingRight();

		LinearLayout.LayoutParams lp;
		lp = (LinearLayout.LayoutParams) mBtmLeftIv.getLayoutParams();
		if (lp != null) {
			mBtmimgWidth = mBtmimgWidth - lp.leftMargin - lp.rightMargin;
		}

		lp = (LinearLayout.LayoutParams) mBtmRightIv.getLayoutParams();
		if (lp != null) {
			mBtmimgWidth = mBtmimgWidth - lp.leftMargin - lp.rightMargin;
		}

		ImageSize imageSize = new ImageSize(mBtmimgWidth / 2, 0);
		return imageSize;
	}

	@Override
	protected void onResourceDownloadSuccess() {
		if (mResObj != null) {
			mAllChildsCount = mResObj.getChildCount();
			if (mAllChildsCount >= 3) {
				// 最后两个子资源显示在底部，其余显示在列表中
				mListCount = mAllChildsCount - 2;

				mBtmView.setVisibility(View.VISIBLE);

				mBtmImgLoader = new ResourceImageLoader(mActivity);
				mBtmImgLoader.setImageLoaderCallback(mBtmImgLoaderCallback);

				ArrayList<String> urls = new ArrayList<String>();
				// Queues both the normal and the sub URL of each of the last two children for the
				// bottom loader, skipping blank ones. The callback below applies the images once
				// the whole job ends.
				for (int i = mAllChildsCount - 2; i < mAllChildsCount; i++) {
					ResourceObject obj = mResObj.getChild(i);
					if (!StringUtils.isBlank(obj.getResData().getResUrl())) {
						urls.add(obj.getResData().getResUrl());
					}
					if (!StringUtils.isBlank(obj.getResData().getResSubUrl())) {
						urls.add(obj.getResData().getResSubUrl());
					}
				}
				mBtmImgLoader.loadImageByUrl(urls, getBtmImgSize(), null);
			} else {
				mListCount = mAllChildsCount;
				mBtmView.setVisibility(View.GONE);
			}

			mViewCreateor = new ViewCreator(mResObj, mActivity, this, mScreenWidth);

			// The host activity's load type is set to the ViewCreator's choice before the list
			// URLs are picked.
			int loadImageType = mViewCreateor.getLoadImageType();
			mActivity.setLoadImageType(loadImageType);

			if (mViewCreateor.getLoadImageType() != ResourceUtils.RES_IMAGE_TYPE_NOTYPE) {

				ArrayList<String> listImgUrls = new ArrayList<String>();
				// Only the first mListCount children are fetched, using the normal URL for RES and
				// the sub URL for RESSUB; any other type passes an empty list.
				if (loadImageType == ResourceUtils.RES_IMAGE_TYPE_RES) {
					for (int i = 0; i < mListCount; i++) {
						listImgUrls.add(mResObj.getChild(i).getResData().getResUrl());
					}
				} else if (loadImageType == ResourceUtils.RES_IMAGE_TYPE_RESSUB) {
					for (int i = 0; i < mListCount; i++) {
						listImgUrls.add(mResObj.getChild(i).getResData().getResSubUrl());
					}
				}
				loadAllImageByUrl(listImgUrls);
			}
			hideProgressDialog();
			// The adapter is created on the first successful download and only refreshed on later
			// ones.
			if (mImgAdapter != null) {
				mImgAdapter.notifyDataSetChanged();
			} else {
				mImgAdapter = new ImageListAdapter(mResObj, getResourceImageLoader(), loadImageType, mActivity);
				mListView.setAdapter(mImgAdapter);
			}
		}
	}

	// 根据bitmap创建Background Drawable
	public Drawable getPrsDrawable(Bitmap norBitmap, Bitmap prsBitmap) {

		StateListDrawable statelistDrawable = new StateListDrawable();
		int pressed = android.R.attr.state_pressed;

		if (norBitmap != null) {
			// The not-pressed entry is added first. A StateListDrawable uses the first matching
			// state set, so a pressed button skips this entry and takes the pressed bitmap. Either
			// entry is left out if its bitmap is null.
			statelistDrawable.addState(new int[] { -pressed }, new BitmapDrawable(norBitmap));
		}

		if (prsBitmap != null) {
			statelistDrawable.addState(new int[] { pressed }, new BitmapDrawable(prsBitmap));
		}

		return statelistDrawable;
	}

	/**
	 * Takes its size from the normal image, with each dimension falling back to the sub image when
	 * it is 0; if neither image is loaded the height becomes 0. Only the height is written to the
	 * layout params, and the width stays as laid out.
	 */
	private void initBtmImg(ImageView btmImgView, ResourceObject res) {
		int imgWidth = 0;
		int imgHeight = 0;

		String resUri = mBtmImgLoader.getImageUrl(res, ResourceUtils.RES_IMAGE_TYPE_RES);
		Bitmap norBitmap = null;
		if (resUri != null) {
			norBitmap = mBtmImgLoader.getLoadedImage(resUri);
		}
		if (norBitmap != null) {
			imgWidth = norBitmap.getWidth();
			imgHeight = norBitmap.getHeight();
		}

		resUri = mBtmImgLoader.getImageUrl(res, ResourceUtils.RES_IMAGE_TYPE_RESSUB);
		Bitmap prsBitmap = null;
		if (resUri != null) {
			prsBitmap = mBtmImgLoader.getLoadedImage(resUri);
		}
		if (prsBitmap != null) {
			if (imgWidth == 0) {
				imgWidth = prsBitmap.getWidth();
			}

			if (imgHeight == 0) {
				imgHeight = prsBitmap.getHeight();
			}
		}

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btmImgView.getLayoutParams();
		if (lp != null) {
			lp.height = imgHeight;
		}

		btmImgView.setImageDrawable(getPrsDrawable(norBitmap, prsBitmap));
	}

	private ResourceImageLoader.ImageLoaderCallback mBtmImgLoaderCallback = new ResourceImageLoader.ImageLoaderCallback() {

		@Override
		public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
		}

		@Override
		public void onLoadJobComplete(int resultcode) {
			// Runs only when the bottom bar is in use. Each button gets the drawables of its own
			// child, whatever the job's result code.
			if (mAllChildsCount >= 3) {
				if (mBtmImgLoader != null) {
					initBtmImg(mBtmLeftIv, mResObj.getChild(mAllChildsCount - 2));
					initBtmImg(mBtmRightIv, mResObj.getChild(mAllChildsCount - 1));
				}
			}
		}
	};

	@Override
	public Bitmap loadImage(int position) {
		return mImgAdapter !=null ? mImgAdapter.getLoadedImage(position):null;
	}

}
