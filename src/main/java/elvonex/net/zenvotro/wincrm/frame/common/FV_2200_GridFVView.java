/*
 * Lays out a resource's children as square images in a GridView with mNumColumn columns. After the
 * resource downloads, onResourceDownloadSuccess sets the load type and the title, then starts
 * loading each child's normal and action images. The adapter is not created there:
 * updateCurrentView builds it on its first call and refreshes it afterwards. Each cell shows the
 * child's pressed image while touched and its normal image once released.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

public class FV_2200_GridFVView extends ResourceDownloaderBaseFVViewv implements ViewCreator.ViewDataLoader {
	private View mTotalView;
	private GridView mGridView;
	private FV_2200_GridView_Adapter mAdapter;
	/**
	 * Stays at 2: it sets both the grid's column count and each cell's size.
	 */
	private int mNumColumn = 2;

	@Override
	public void onCreate(Activity activity, Bundle saved) {
		super.onCreate(activity,saved);
		mTotalView = mInflater.inflate(R.layout.acvt_cmmn_fv_2200_gride_layout, null);
		mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
		mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
		mGridView = (GridView) mTotalView.findViewById(R.id.vipInfoGV);
	}
	@Override
	protected DisplayImageOptions getImageLoaderOptions() {
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		return options;
	}
	@Override
	public Bitmap loadImage(int position) {
		return loadBitmapByType(mResObj.getChild(position), getLoadImageType());
	}
	public class FV_2200_GridView_Adapter extends ResourceBaseAdapter{
        /**
         * Kept here so the touch listener can look up the pressed-image URL for the child at a
         * cell's position.
         */
        ResourceObject resobj;
        ResourceImageLoader imageloader;
		FV_2200_GridView_Adapter(ResourceObject resobj, ResourceImageLoader imageloader, int loadtype) {
			super(resobj, imageloader, loadtype);
            this.resobj = resobj;
            this.imageloader = imageloader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			
			if(null!=convertView){
				result = convertView;
			}else{
				result = mInflater.inflate(R.layout.item_cmmn_2200_layout, null);
			}
			ImageView imgView = (ImageView) result.findViewById(R.id.product_image);
			// Cells are square: on a 720 px screen with 2 columns each side is 720 / 2 - 5 = 355.
			int width = getScreenWidth()/mNumColumn -5;
			int height = getScreenWidth()/mNumColumn - 5;
			ViewGroup.LayoutParams para = imgView.getLayoutParams();
			para.height = height;
			para.width = width;
			imgView.setLayoutParams(para);
			// Every bind reapplies the size and the normal image, so a recycled view shows the
			// current child.
			imgView.setImageBitmap(getLoadedImage(position));
			// show the selected image while pressed, the normal one once released
			imgView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					    // The pressed image is looked up by URL in the loader on each down or move
					    // event.
					    String uri = imageloader.getImageUrl(resobj.getAllChilds().get(position), ResourceUtils.RES_IMAGE_TYPE_ACTION_PRESSED);
					    imgView.setImageBitmap(imageloader.getLoadedImage(uri));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Cancel also restores the normal image, so an interrupted touch does not
						// leave the pressed image shown.
						imgView.setImageBitmap(getLoadedImage(position));
						break;
					}
					// Returning true consumes every touch event on the image view.
					return true;
				}
			});
			return result;
		}
		
	}
	@Override
	public View getLayoutView(){
		return mTotalView;
	}
	@Override
	public void updateCurrentView() {
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}else{
			initView();
		}
	}
	
	@Override
	protected void onResourceDownloadSuccess() {
		// The screen width is passed to ViewCreator, which picks the load type set next.
		ViewCreator viewCreator = new ViewCreator(mResObj, mActivity, null, getScreenWidth());
		setLoadImageType(viewCreator.getLoadImageType());
		initTitleBar(mResObj.getTitle());
		// Both normal and action images are requested, so the pressed images are loading before
		// any cell is touched.
		loadAllChildsImage();
		loadAllChildsActionImage();
	}
	
	private void initView(){
		if(null!=mActivity){
			// The adapter uses the action-normal load type, not the type chosen in
			// onResourceDownloadSuccess.
			mAdapter = new FV_2200_GridView_Adapter(mResObj,getResourceImageLoader(),ResourceUtils.RES_IMAGE_TYPE_ACTION_NORMAL);
			mGridView.setNumColumns(mNumColumn);
			mGridView.setAdapter(mAdapter);
		}
	}
}
