/*
 * Shows a resource's children as one full-width header image followed by rows of image-and-title
 * cells in a ListView. onCreate inflates the layout and adds the header. onResourceDownloadSuccess
 * then reads the column count from the resource parameters and sizes the cell images. It starts
 * loading images for children from index 1, loads child 0 separately for the header, and installs
 * the adapter. The adapter packs children 1..n into rows of mColums cells. Image-load callbacks
 * rebind the rows, and a click on the header or a cell hands the matching child to NaviEngine.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjParameter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

public class FV_2100_GridFVView extends ResourceDownloaderBaseFVViewv {
	private View mTotalView;
	private ListView mListView;
	private FV2100Adapter mAdapter;
	private ResizeableImageView mTopImgView;
	private ResourceImageLoader mTopImgLoader;
	/**
	 * Used as the header's bottom padding and as the unit gap in the cell image width formula of
	 * onResourceDownloadSuccess.
	 */
	private final static int PADDING_SPACE = 5;
	/**
	 * Starts at 2 and may be replaced by initNumColumn; it sets the rows in getCount, the cells
	 * inflated per row and the image width.
	 */
	private int mColums = 2;
	/**
	 * Stays null when the resource has no parameters, in which case every cell shows its image and
	 * an ellipsized title; otherwise the parameter elements decide what each cell shows.
	 */
	private ResourceObjParameter mParameter = null;
	@Override
	public void onCreate(Activity activity, Bundle saved) {
		super.onCreate(activity,saved);
		mTotalView = mInflater.inflate(R.layout.acvt_cmmn_fv_2100_gride_layout, null);
		mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
		mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
		mListView = (ListView) mTotalView.findViewById(R.id.fv_2100_listview);
		// mListView must already be found here, because the header is added to it before any
		// adapter is set.
		initHeadView();
		mTopImgLoader = new ResourceImageLoader(mActivity);
		mTopImgLoader.setImageLoaderCallback(topImgLoadCallbck);
	}
	
	private void initHeadView(){
		// The header reuses the cell layout, with the name and video icon hidden so that only
		// mTopImgView shows.
		View headView = mInflater.inflate(R.layout.item_cmmn_2000_layout, null);
		headView.setOnClickListener(topImgeClicked);
		headView.setPadding(10,10,10,PADDING_SPACE);
		headView.setBackgroundColor(Color.TRANSPARENT);
		mTopImgView = (ResizeableImageView) headView.findViewById(R.id.product_image);
		View txtView =headView.findViewById(R.id.product_name);
		View vediView = headView.findViewById(R.id.vedio_icon);
		txtView.setVisibility(View.GONE);
		vediView.setVisibility(View.GONE);
		mListView.addHeaderView(headView);
	}
	
	/**
	 * Receives only the header image load; a null bitmap is ignored, and a loaded one is shown
	 * before updateCurrentView refreshes the rows or creates the adapter.
	 */
	private ResourceImageLoader.ImageLoaderCallback topImgLoadCallbck = new ResourceImageLoader.ImageLoaderCallback(){
		@Override
		public void onLoadImageComplete(int resultcode,String imageUri, Bitmap loadedImage) {
			if(null!=loadedImage && mTopImgView!=null){
				setBitmap(mTopImgView,loadedImage);
				updateCurrentView();
			}
		}
        @Override
        public void onLoadJobComplete(int resultcode) {
        }
	};
	
	private View.OnClickListener topImgeClicked = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(null!=mActivity){
				// The header always navigates to child 0, the same child whose image it shows.
				NaviEngine navieng = new NaviEngine(mResObj, mResObj.getChild(0), mActivity);
				navieng.doAction();
			}
		}
	};
	
	/**
	 * One per row view, stored as its tag, holding mColums cells in column order, so cell i of a
	 * row binds child realPosition + i.
	 */
	class ViewHolder{
		private List<ViewItem> mViewItems = new ArrayList<ViewItem>();
		public int size(){
			return mViewItems.size();
		}
		public ViewItem get(int i){
			return mViewItems.get(i);
		}
		public void add(ViewItem viewItem){
			mViewItems.add(viewItem);
		}
	}
	
	class ViewItem{
		View itemView;
		ResizeableImageView imgView;
		TextView txtView;
		View vidoIcon;
	}
	
	class ItemClickListener implements View.OnClickListener{
		/**
		 * A listener built with -1 never navigates.
		 */
		private int mIndex = -1;
		
		public ItemClickListener (int index){
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			// The index is kept, so this listener navigates on every click.
			if(mIndex!=-1){
				NaviEngine navieng = new NaviEngine(mResObj, mResObj.getChild(mIndex), mActivity);
				navieng.doAction();
			}
		}
	}
	
	public class FV2100Adapter extends ResourceBaseAdapter{
        
		FV2100Adapter(ResourceObject resobj, ResourceImageLoader imageloader, int loadtype) {
			super(resobj, imageloader, loadtype);
		}
		
		@Override
		public int getCount() {
			// Child 0 is the header, so only totalSize - 1 children fill rows, rounded up: 6
			// children with 2 columns give 5 / 2 = 2, remainder 1, so 3 rows; 0 or 1 child gives 0
			// rows.
			int totalSize = super.getCount();
			int count = 0;
			if(totalSize<=1){
				count = 0;
			}else{
				count = (totalSize -1)/mColums;
				if((totalSize -1)%mColums!=0){
					count++;
				}
			}
			return count;
		}
        
		int imageHeight;
		int imageWidth;
		int len;
		float textWidth;
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView!=null){
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				viewHolder = new ViewHolder();
				ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.item_cmmn_2100_layout, null);
				// Cells are appended in order, so the holder's index matches the visual column.
				for(int i=1;i <= mColums;i++){
					View itemLayout = mInflater.inflate(R.layout.item_cmmn_2000_layout, null);
					itemLayout.setPadding(0,0,0,0);
					itemLayout.setBackgroundColor(Color.TRANSPARENT);
					viewGroup.addView(itemLayout,viewGroup.getChildCount());
					ViewItem viewItem = new ViewItem();
					viewItem.imgView = (ResizeableImageView)itemLayout.findViewById(R.id.product_image);
					viewItem.txtView = (TextView) itemLayout.findViewById(R.id.product_name);
					viewItem.vidoIcon = itemLayout.findViewById(R.id.vedio_icon);
					viewItem.itemView = itemLayout;
					viewHolder.add(viewItem);
				}
				convertView=viewGroup;
				convertView.setTag(viewHolder);
			}
            
            // child 0 is shown as the header image, so rows start at child 1
            int realPosition = mColums * position+1;
			// Row 2 with 2 columns starts at 2 * 2 + 1 = 5 and binds children 5 and 6; with 6
			// children, child 6 is past the end.
			for(int i=0;i<viewHolder.size(); i++){
				ViewItem viewItem = viewHolder.get(i);
                int index = realPosition+i;
                // Only the last row can run short. Every cell past the end is hidden.
                if(index >= mResObj.getAllChilds().size()){
                    viewItem.itemView.setVisibility(View.GONE);
                    continue;
                }
                // The first column gets 10 on the left and the last column 10 on the right, other
                // sides 5; with one column the first branch wins.
                if(i==0){
                    viewItem.itemView.setPadding(10,5,5,5);
                }else if((i+1)%mColums==0){
                    viewItem.itemView.setPadding(5,5,10,5);
                }else{
                    viewItem.itemView.setPadding(5,5,5,5);
                }
                viewItem.itemView.setVisibility(View.VISIBLE);
                // A new listener is made on every bind, so each cell navigates to its current index.
                viewItem.itemView.setOnClickListener(new ItemClickListener(index));
                // len and textWidth are adapter fields, set only when the title is non-empty;
                // textWidth estimates the title width as characters times text size.
                String title = getItemTitle(index);
                if(!TextUtils.isEmpty(title))
                {
                    len = title.length();
                    float ts = viewItem.txtView.getTextSize();
                    textWidth = len*ts;
                }
                // Without parameters the title is kept to one line, ellipsized at the end and
                // capped at the image width minus 10.
                if(null == mParameter){
                    setBitmap(viewItem.imgView,getLoadedImage(index));
					viewItem.txtView.setEllipsize(TextUtils.TruncateAt.END);
					viewItem.txtView.setSingleLine();
					viewItem.txtView.setMaxWidth(getImageWidth()-10);
					viewItem.txtView.setText(getItemTitle(index));
                }else{
                    viewItem.imgView.setVisibility(View.GONE);
                    viewItem.txtView.setVisibility(TextView.GONE);
                    int n = mParameter.mParameters.size();
                    for(int j=0; j<n; j++) {
                        ResourceObjParameter.ParaElement paraEle =mParameter.mParameters.get(j);
                        if ("I".equals(paraEle.getType())){
                            viewItem.imgView.setVisibility(View.VISIBLE);
                            setBitmap(viewItem.imgView,getLoadedImage(index));
                        } else if("T".equals(paraEle.getType())){
                            float scale = mActivity.getResources().getDisplayMetrics().density;
                            imageWidth = getImageWidth();
                            // The font is shrunk only on density 1.0 screens when the estimated
                            // title is at least as wide as the image.
                            if((textWidth>=imageWidth)&&(scale==1.0)&&(len>0))
                            {
                                // (imageWidth - 20) / len is integer division: width 345 and 20
                                // characters give 325 / 20 = 16, plus 0.5 is 16.5, passed to
                                // setTextSize(float) in sp.
                                float fPx =  (imageWidth -20)/len * scale + 0.5f;
                                viewItem.txtView.setTextSize(fPx);
                            }
                            viewItem.txtView.setVisibility(TextView.VISIBLE);
                            viewItem.txtView.setSingleLine();
                            viewItem.txtView.setText(getItemTitle(index));
                        }
                    }
                }
			}
			
			return convertView;
		}
		
		@Override
		protected String getItemTitle(int index) {
	        // Out-of-range indexes return null rather than throwing.
	        if (index >= mResObj.getAllChilds().size()) {
	            return null;
	        }
	        return mResObj.getChild(index).getResData().getName();
		}
		
		@Override
		protected String getItemTreeCode(int index) {
	        if (index >= mResObj.getAllChilds().size()) {
	            return null;
	        }
	        return mResObj.getChild(index).getResData().getTreeCode();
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
	protected void onLoadImageComplete(int resultcode,String imageUri, Bitmap loadedImage) {
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The header loader is owned by this view and released here, after the base class cleans
		// up.
		if(mTopImgLoader!=null){
			mTopImgLoader.release();
		}
	}
	
	@Override
	protected void onResourceDownloadSuccess() {
		ViewCreator viewCreator = new ViewCreator(mResObj, mActivity, null, 0);
		// The load type chosen by ViewCreator decides which URL of each child is loaded below.
		setLoadImageType(viewCreator.getLoadImageType());
		if(mActivity instanceof ResourceDownloaderBaseActivity){
			mActivity.setLoadImageType(getLoadImageType());
		}
		initTitleBar(mResObj.getTitle());
        initNumColumn();
        // Leaves two gaps per column plus two at the edges: a 720 px screen with 2 columns gives
        // (720 - 6 * 5) / 2 = 345.
        int imageWidth = (getScreenWidth() - (mColums * 2 +2)* PADDING_SPACE)/mColums;
		setImageWidth(imageWidth);
		// Height 0 is set together with the width before the adapter reads them.
		setImageHeight(0);
		if(null!=mResObj.getAllChilds()){
			ArrayList<String> urls = new ArrayList<String>();
			// Starts at 1 because child 0 is loaded separately for the header; a load type that is
			// neither RES nor RESSUB adds no URLs.
			for(int i=1;i<mResObj.getAllChilds().size();i++){
				if(this.getLoadImageType() == ResourceUtils.RES_IMAGE_TYPE_RES) {
					urls.add(mResObj.getChild(i).getResData().getResUrl());
				}else if(this.getLoadImageType() == ResourceUtils.RES_IMAGE_TYPE_RESSUB) {
					urls.add(mResObj.getChild(i).getResData().getResSubUrl());
				}
			}
			loadAllImageByUrl(urls);
			ImageSize imagesize = new ImageSize(getScreenWidth(), 0);
			// The header image is requested at full screen width with height 0.
			mTopImgLoader.loadImageByType(mResObj.getChild(0), ResourceUtils.RES_IMAGE_TYPE_RES,imagesize,null);
		}
		// The adapter is created last, once the columns and image width are set.
		initView();
	}
	
    private void initNumColumn() {
        // The column count comes from the max value of the first element of type I, or of the last
        // element when none has type I.
        mParameter = mResObj.getParam();
        if(null!=mParameter){
            ResourceObjParameter.ParaElement paraEle = null;
            
            int n = mParameter.mParameters.size();
            for(int i=0; i<n; i++) {
                paraEle = mParameter.mParameters.get(i);
                if ("I".equals(paraEle.getType())){
                    break;
                }
            }
            
            if((null!=paraEle)) {
                String numColumn = paraEle.getValue("max");
                if(!TextUtils.isEmpty(numColumn)){
                    try{
                        mColums = Integer.valueOf(numColumn);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
	
	private void initView(){
		if(null!=mActivity){
			// Replaces any existing adapter, rebinding the list from the start.
			mAdapter = new FV2100Adapter(mResObj,getResourceImageLoader(),getLoadImageType());
			mListView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * A null bitmap leaves the view as it was; otherwise the view is told the bitmap's size along
	 * with the image.
	 */
	private void setBitmap(ResizeableImageView imgView,Bitmap bitmap){
		if(null!=bitmap){
			imgView.setImageBitmap(bitmap);
			imgView.setSize(bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
