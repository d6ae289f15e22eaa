/*
 * Shows a resource's children as a list topped by a swipeable image banner: the first mTopCount
 * children become banner pages and the rest become list rows. onCreate builds the list, header and
 * pager but leaves them empty. onResourceDownloadSuccess then reads mTopCount from the resource's
 * spec, creates the ViewCreator and fills both adapters. Banner clicks and list clicks both go
 * through jump, which hands a child index to NaviEngine. Each finished image load refreshes the
 * list rows, sets the banner bitmaps and sizes the banner once, to the first banner bitmap found
 * loaded.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;

/**
 * 公用的列表ListVIew展现的样式。 上面可以轮播显示。
 */
public class FV_1003_ListView extends ResourceDownloaderBaseFVViewv implements ViewCreator.ViewDataLoader{

    private final String TAG = FV_1003_ListView.class.getSimpleName();
    
    private View mView = null;
    
    private ListView mListView = null;
    private View mHeaderView = null;
    private ImageListAdapter mListAdapter = null;
    
    private ViewPager mViewPager; //轮播
    /**
     * Number of leading children shown in the banner rather than the list; it is clamped to the
     * child count and is the offset between list rows and child indices.
     */
    private int mTopCount; //头部轮播的条框数目
    private LinearLayout mPointLinear; //轮播的点
    private HeaderImageAdapter mHeaderAdapter; //轮播适配器
    /**
     * Both positions index into the dot views; changePointView un-highlights the last dot,
     * highlights the current one, then makes the two equal.
     */
    private int mLastPosition = 0; //轮播上次获取的位置
    private int mCurrPosition = 0; //轮播当前的位置
    /**
     * Prebuilt banner pages, one per banner child in order; HeaderImageAdapter hands out these
     * same instances instead of inflating pages.
     */
    private List<View> mPagerViews; //轮播的页面
    /**
     * Stays 0 until a banner bitmap sets it, which lets onLoadImageComplete size the pager only
     * once.
     */
    private int mHeaderHeight = 0;
    
    private ViewCreator mViewCreator;
    private int mLoadImgType; //加载图片的类型。
    
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        
        mView = mInflater.inflate(R.layout.acvt_cmmn_fv_1003_list_layout, null);
        mHeaderView = mInflater.inflate(R.layout.wgt_cmmn_fv_1003_top, null);
        mTitleBarView = (TitleBarView)mView.findViewById(R.id.title_bar);
       
        
        //初始化listview控件
        mListView = (ListView) mView.findViewById(R.id.list);
        mListView.setOnItemClickListener(listItemClickListener);//设置行的点击事件
        // The header takes list position 0, so every row position passed to listItemClickListener
        // is one higher than its adapter position.
        mListView.addHeaderView(mHeaderView);
        
        mPointLinear = (LinearLayout)mHeaderView.findViewById(R.id.gallery_point_linear);//设置轮播点的布局

        // The pager starts at zero height and only grows when a banner bitmap has loaded, so an
        // empty banner takes no space.
        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.wgt_cmmn_fv1003_vp);
        
        //设置头部轮播的高度
        resetHeaderHeight(0);
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int arg0)
            {
                
            }

            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                
            }
            
            public void onPageSelected(int arg0)
            {
                // Recording the selected page before changePointView lets it move the highlight
                // from the old dot to the new one.
                mCurrPosition = arg0;
                changePointView();
            }
        });
    }
    
    /**
     * 重新设头部轮播的高度
     * @param height
     */
    private void resetHeaderHeight(int height){
    	// Only the height of the existing layout params changes. mHeaderHeight mirrors it, so
    	// later image loads leave a positive height alone.
    	ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        lp.height = height;
        mViewPager.setLayoutParams(lp);
        
        mHeaderHeight = height;
    }
    

    @Override
    public View getLayoutView() {
        
        return mView;
    }

    
    @Override
    public void updateCurrentView()
    {
        
    }
    
    
    /**
     * 点击的事件
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                long arg3)
        {
        	// Converts a clicked row back to a child index: subtract 1 for the header, then add
        	// mTopCount for the banner children before the list. Example: with 3 banner children,
        	// the first row arrives as pos 1 and opens child 3.
        	jump(pos - 1 + mTopCount);
        }
    };
    
    
    /**
     * 根据位置跳转到响应的界面
     * @param pos
     */
    private void jump(int pos){
    	// pos is a child index of mResObj; NaviEngine gets the parent, the chosen child and the
    	// activity, and performs the child's action.
    	NaviEngine navieng = new NaviEngine(mResObj, mResObj.getChild(pos), mActivity);
  
        navieng.doAction();
    }

    /**
     * 加载完图片成功
     */
    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage)
    {
        // The list adapter is null until the resource has downloaded; notifying it redraws rows so
        // they pick up newly loaded bitmaps.
        if (null != mListAdapter)
        {
            mListAdapter.notifyDataSetChanged();
        }
        
        Bitmap bmp = null;
        for(int i = 0; i < mTopCount; i ++){
        	// Each banner page's first child is taken as its ImageView; a page whose bitmap is not
        	// loaded yet keeps its current image until a later callback.
        	ImageView iv = (ImageView)((ViewGroup)mPagerViews.get(i)).getChildAt(0);
        	bmp = loadImage(i);
        	if(null != bmp){
        		iv.setImageBitmap(bmp);
        		
        		// Only the first bitmap found while the height is unset decides the banner height,
        		// and its pixel height is used as is.
        		if(mHeaderHeight <= 0){
        			//因为高度没有设置好，需要重新设置高度。
        			resetHeaderHeight(bmp.getHeight());
        		}
        	}
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        
        this.hideProgressDialog();
        
        //获取参数
        try
        {
            // The spec string holds the banner count, and a missing or non-numeric spec falls to 0
            // in the catch below. A count above the child count is cut down to it. Example: spec
            // "5" with 3 children gives 3 banner pages and an empty list.
            mTopCount = Integer.parseInt(mResObj.getResData().getSpec()); //子节点数目
        }
        catch(Exception e)
        {
            LOG.W(TAG, e.getMessage());
            
            mTopCount = 0;
        }
        
        if (mTopCount > mResObj.getChildCount())
        {
            mTopCount = mResObj.getChildCount();
        }
        
        mViewCreator = new ViewCreator(mResObj, mActivity, this, AppUtils.getScreenWidth(mActivity));
        mLoadImgType = mViewCreator.getLoadImageType();
        // The load type is set before loadAllChildsImage, so the fetched images match the URLs
        // that loadImage later looks up with the same type.
        setLoadImageType(mLoadImgType);
        
        loadAllChildsImage();
        
        mListAdapter = new ImageListAdapter(mResObj, getResourceImageLoader(), mLoadImgType);
        mListView.setAdapter(mListAdapter);
        
              
        boolean show_turn_point = true;
        // A banner of one page or none gets no dots: none are created, and the dot row is hidden.
        if(mTopCount <= 1)
        {
            show_turn_point = false;
        }
        
        mPagerViews = new ArrayList<View>();
        
        //手动展现头部
        for(int i = 0; i < mTopCount; i ++)
        {
            // Banner pages are built with the fixed view code FV_5000 for children 0 to
            // mTopCount-1. Each page gets its own listener, which passes its index straight to
            // jump.
            View view = mViewCreator.createView("FV_5000", mInflater, i);
            view.setOnClickListener(new HeaderOnClickListener(i));
            
            mPagerViews.add(view);
            
            if (show_turn_point){ 
	            //创建一个点，加入到点的布局中
	            ImageView pointView = new ImageView(mActivity);
	            pointView.setBackgroundResource(R.drawable.ic_cont_feature_point);
	            mPointLinear.addView(pointView);
            }
        }
        
        mHeaderAdapter = new HeaderImageAdapter();
        mViewPager.setAdapter(mHeaderAdapter);
        
        if (!show_turn_point)
        {
            mPointLinear.setVisibility(View.GONE);
        }
        else
        {
            // Both positions are still 0 here, so this highlights the first dot.
            changePointView();
        }
    }

   
    private void changePointView()
    {
        // getChildAt returns null for an index out of range, so when either dot is missing nothing
        // changes and mLastPosition is kept.
        View lView = mPointLinear.getChildAt(mLastPosition);
        View curView = mPointLinear.getChildAt(mCurrPosition);

        if (lView != null && curView != null)
        {
        	ImageView pointView = (ImageView)lView;
        	ImageView curPointView = (ImageView)curView;
        	
            pointView.setBackgroundResource(R.drawable.ic_cont_feature_point);
            curPointView.setBackgroundResource(R.drawable.ic_cont_feature_point_cur);
            
            mLastPosition = mCurrPosition;
        }
    }

    
    /**
     * list列表适配器
     */
    class ImageListAdapter extends ResourceBaseAdapter
    {

        public ImageListAdapter(ResourceObject resobj,
                ResourceImageLoader imageloader, int loadtype)
        {
            super(resobj, imageloader, loadtype);
           
        }

        /**
         * 获取列表的数目
         */
        @Override
        public int getCount()
        {
            // Rows cover only the children after the banner ones; the count is floored at 0.
            int count = mResObj.getChildCount() - mTopCount;
            if (count < 0) count = 0;
            
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // New rows are built from the resource's own view code; recycled rows are refilled
            // with data for child mTopCount + position.
            if(null == convertView){
                convertView = mViewCreator.createView(mFvCode, FV_1003_ListView.this.mInflater, mTopCount + position);
            }else{
            	mViewCreator.FillViewByData(convertView, this, mTopCount + position);
            }
            
            return convertView;
        }
    }

    class HeaderOnClickListener implements View.OnClickListener{
    	private int mPosition = 0;
    	
    	public HeaderOnClickListener(int position){
    		mPosition = position;
    	}
		
		@Override
		public void onClick(View v) {
			jump(mPosition);
		}
    	
    }
    
    /**
     * 轮播适配器
     */
    class HeaderImageAdapter extends PagerAdapter
    {

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager)container).removeView(mPagerViews.get(position));
        }

        @Override
        public void finishUpdate(View container)
        {

        }

        @Override
        public int getCount()
        {
            return mPagerViews.size();
        }

        /**
         * A page is added to the container on demand, and the view itself is the page key, which
         * isViewFromObject checks by identity. destroyItem removes the same instance so it can be
         * added again later.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager)container).addView(mPagerViews.get(position));
         
            return mPagerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {

        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container)
        {

        }
    }

    @Override
    public Bitmap loadImage(int position) {
        // Looks up the child's image URL for the current load type and asks the loader for the
        // bitmap it already holds; callers treat a null result as not yet loaded.
        String uri = getResourceImageLoader().getImageUrl(mResObj.getChild(position), mLoadImgType);
        return getResourceImageLoader().getLoadedImage(uri);
    }
}
