/*
 * Shows the children of the downloaded resource object as swipeable image pages, one page per
 * distinct child image URL. After the download succeeds, onResourceDownloadSuccess inflates a page
 * view for each child into mPagerViewsMap and starts loading every child image. Each finished
 * image load, and each updateCurrentView call, runs initView. initView places the loaded bitmaps
 * into their pages and, on its first run, copies the pages into mPagerViews, the list the inner
 * adapter serves. A title-bar right button can start a Weibo share, whose outcome comes back as an
 * mUpdateHandler message and is shown in a dialog. onDestroy recycles the page bitmaps and empties
 * both collections.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboAccount;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboAuthActivity;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboConstant;
import elvonex.net.zenvotro.wincrm.component.share.types.sinaweibo.WeiboHelper;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.CirclePageIndicator;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.TouchImageView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ViewCreator;
import elvonex.net.zenvotro.wincrm.frame.membermgr.award.AwardInfoUtils;

public class FV_5000_HorizontalView extends ResourceDownloaderBaseFVViewv {
    public ViewPager mViewPager; 
    /**
     * Pages the adapter serves. The list stays empty until initView first runs with mResObj set,
     * and is then filled once from mPagerViewsMap.
     */
    private List<View> mPagerViews;
    /**
     * Page views keyed by child image URL. Insertion order follows child order, so values() yields
     * the pages in order. Two children with the same URL share one entry, so the page count equals
     * the number of distinct URLs.
     */
    private LinkedHashMap<String, View> mPagerViewsMap;
    private View totalView;
    private FV_5000_HorizontalView_Adapter mPagerAdapter;
    
    private TextView mCurrentText;
    private TextView mTotalCount;
    /**
     * Current page number text. It starts as a single space and is replaced in resetImgs once
     * there is more than one child.
     */
    private String mOriginalNum;
    private ImageView imageLeft,imageRight;
    private CirclePageIndicator mIndicator;
    
    private ResourceUtils mResourceUtils;
    private ViewCreator mViewCreator;
    private LinearLayout mPagenumberTotallayout;
    
    public FV_5000_HorizontalView(){
    	mOriginalNum = " ";
    }
    
    @Override
    public void onCreate(Activity activity,Bundle extras) {
        super.onCreate(activity,extras);
        totalView = mInflater.inflate(R.layout.acvt_cmmn_fv_5000_view_layout, null);
        mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        mIndicator = (CirclePageIndicator) totalView.findViewById(R.id.indicator);
        
        mIndicator.setBottomViewVisiable(false);
        // Under this project flag, the indicator uses selected type 1 and a grey colour.
        if (Project.isMeCity()) {
            mIndicator.setSelectedType(1);
            mIndicator.setIndicatorColor(Color.parseColor("#BEBEBE"));
        }
        
        mViewPager = (ViewPager) totalView.findViewById(R.id.viewPager);
        mPagerViews = new ArrayList<View>();
        mPagerViewsMap = new LinkedHashMap<String, View>();
        mPagerAdapter = new FV_5000_HorizontalView_Adapter();
        // The adapter is attached while mPagerViews is still empty, so the pager shows no pages
        // until initView fills the list and notifies.
        mViewPager.setAdapter(mPagerAdapter);
        mResourceUtils = new ResourceUtils();
        RelativeLayout mControllRelative = (RelativeLayout) totalView.findViewById(R.id.horizontalviewcontrolllayout);
        // Raised above the pager so the arrows and the page counter are drawn over the pages.
        mControllRelative.bringToFront();
        imageLeft = (ImageView)totalView.findViewById(R.id.leftcontorller);
        imageRight = (ImageView)totalView.findViewById(R.id.rightcontroller);
        mCurrentText = (TextView)totalView.findViewById(R.id.currentnumber);
        mTotalCount = (TextView)totalView.findViewById(R.id.totalnumber);
        mPagenumberTotallayout = (LinearLayout)totalView.findViewById(R.id.pagenumberpercent);
        // Stays hidden until resetImgs finds more than one child.
        mPagenumberTotallayout.setVisibility(View.INVISIBLE);
        mIndicator.setLeftImageClick(imageLeft);
        mIndicator.setRightImageClick(imageRight);
        mIndicator.setBottomCurrentView(mCurrentText);
    }
    @Override
    public View getLayoutView() {
        return totalView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        /** 释放view **/
        Iterator<Map.Entry<String, View>> iter = mPagerViewsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, View> entry = iter.next();
            TouchImageView img = (TouchImageView) entry.getValue().findViewById(R.id.imgView) ;
            if (img != null) {
                Drawable drawable = img.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            
        }
        
        mPagerViews.clear();
        mPagerViewsMap.clear();
    }
    
    @Override
    public void updateCurrentView() {
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        resetImgs();
        // On the first pass with data, the pages are copied from the map, the indicator is bound
        // to the pager, both are notified, and the progress dialog is hidden. Later passes only
        // notify the adapter, because the page list is already filled and only bitmaps have
        // changed.
        if (mResObj != null && mPagerViews.size() == 0) {
            mPagerViews.addAll(mPagerViewsMap.values());
            mIndicator.setViewPager(mViewPager);
            mPagerAdapter.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged(); 
            hideProgressDialog();
        }
        else {
            mPagerAdapter.notifyDataSetChanged(); 
        }
    }
    
    /**
     * 重置图片
     */
    private void resetImgs() {
        // Reads mResObj and mViewCreator, which onResourceDownloadSuccess creates, so this must
        // run after that callback.
        for (int i = 0; i < mResObj.getAllChilds().size(); i++) {
            // The key is built exactly as in onResourceDownloadSuccess, so it finds the page
            // inflated for this child.
            String url = mResourceUtils.getImageUrl(mResObj.getChild(i), mViewCreator.getLoadImageType());
            View tmpView = mPagerViewsMap.get(url);
            if (tmpView != null && mActivity != null) {
                // A null bitmap, such as an image not loaded yet, leaves the page's current image
                // unchanged.
                Bitmap bmp = loadBitmapByType(mResObj.getChild(i), mViewCreator.getLoadImageType());
                TouchImageView imageView = (TouchImageView) tmpView.findViewById(R.id.imgView);
                if (bmp != null) 
                    imageView.setImageBitmap(bmp);
            }
        }
        // With a single child, the page counter stays hidden.
        if(mResObj.getAllChilds().size()>1){
        	mPagenumberTotallayout.setVisibility(View.VISIBLE);
        	// getCurrentItem is zero-based, so item 0 shows "1"; with three pages the total
        	// reads "/3".
        	mOriginalNum = mViewPager!=null?String.valueOf(mViewPager.getCurrentItem()+1):"1";
        	mCurrentText.setText(mOriginalNum);
        	mTotalCount.setText("/"+mPagerViewsMap.size());
        }
    }
    
    
    
    /**
     * 资源下载完成后为每个子资源创建页面并加载图片
     */
    @Override
    protected void onResourceDownloadSuccess() {
        // The ViewCreator decides the image load type. That type is stored on the base class and
        // also used to build each child's URL key.
        mViewCreator = new ViewCreator(mResObj, mActivity, null, mActivity.getScreenWidth());
        this.setLoadImageType(mViewCreator.getLoadImageType());
        for (int i = 0; i < mResObj.getAllChilds().size(); i++) {
            String url = mResourceUtils.getImageUrl(mResObj.getChild(i), mViewCreator.getLoadImageType());
            // Inflated with no parent, so the adapter can add it to the pager itself in
            // instantiateItem.
            mPagerViewsMap.put(url, mInflater.inflate(R.layout.item_cmmn_gift_layout, null));
        }
        // Each finished load calls back onLoadImageComplete, which refreshes the pages.
        loadAllChildsImage();
    }
    
    @Override
    protected void onLoadImageComplete(int resultcode ,String imageUri, Bitmap loadedImage) {
        // 160 / 161: image load error codes
        if (resultcode != ResourceImageLoader.RESULT_LOAD_NO_NETWORK
                && resultcode != ResourceImageLoader.RESULT_LOAD_LOADER_BUSY) {
            // Any other result code runs initView, so a newly loaded bitmap shows on its page.
            initView();
        }
    }
    
    
    /**
     * 初始化title bar Right按钮
     */
    @Override
    protected void initTitleBar(ResourceObjTitle title) {
        super.initTitleBar(title);
        // The right button appears and starts a share only under this project flag, with function
        // code FC_3100 and a non-empty right title.
        if (Project.isLoreal() && "FC_3100".equals(mFcCode)) {
            String righttitle = title.getRightTitle();
            if (righttitle != null && !righttitle.equals("")) {
                mTitleBarView.setRightBtnVisiable(View.VISIBLE);
                mTitleBarView.setRightBtnTitle(title.getRightTitle());
                Button btnRight = (Button) mTitleBarView.findViewById(R.id.rightbtn);
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ArrayList<ResourceObject> rightobjs = mResObj
                                .getTitle().getRightObjs();
                        // The share starts only when the title has exactly one right object.
                        if (rightobjs != null && rightobjs.size() == 1) {
                            ArrayList<ResourceObject> resObjList = mResObj
                                    .getTitle().getRightObjs();
                            if (resObjList != null && resObjList.size() == 1) {
                                onShareWeiBoClick();
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * When true, a share goes through the Weibo API, with authorisation first if needed; otherwise
     * it goes through the system share chooser.
     */
    private static boolean SUPPORT_WEIBO_SHARE = true;
    /**
     * WEIBO_REQ_CODE links the auth activity's result back to onActivityResult. Share outcomes
     * travel as a message whose what is ACTION_ISSUE_WEIBO, with an ISSUE_WEIBO_* code in arg1 and
     * text in obj.
     */
    private static final int WEIBO_REQ_CODE = 25;
    private static final int WEIBO_BASE = 20;
	private static final int ISSUE_WEIBO_IO_EXCEPTION = WEIBO_BASE + 1;
    private static final int ISSUE_WEIBO_ERR = WEIBO_BASE + 2;
    private static final int ISSUE_WEIBO_OK = WEIBO_BASE + 3;
    private static final int ACTION_ISSUE_WEIBO = WEIBO_BASE + 4;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful auth goes on to post. A cancelled or failed auth ends in the same failure
        // dialog as a failed post.
        if(WEIBO_REQ_CODE == requestCode){
        	if(Activity.RESULT_OK == resultCode) {
        		shareWeibo();
        	}else {
        		Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO,ISSUE_WEIBO_ERR,0,
        				mActivity.getString(R.string.weibo_auth_fail));
        		mUpdateHandler.sendMessage(msg);
        	}
   		}
    }
    
    private void onShareWeiBoClick() {
    	WinStatUtils.AddClickEvent(this.mActivity, "FC-3100-ClickShare",
        		AppUtils.getStringByName(this.mActivity,
        				"FC-3100-ClickShare"));
    	if(SUPPORT_WEIBO_SHARE){
    		// With no stored account, the auth activity starts first, and shareWeibo runs later
    		// from onActivityResult.
    		WeiboAccount weboAccount = WeiboHelper.getAccount(mActivity);
    		if(weboAccount == null){
    			Intent intent = new Intent(mActivity, WeiboAuthActivity.class);
    			mActivity.startActivityForResult(intent, WEIBO_REQ_CODE);
    		}else{
    			shareWeibo();
    		}
    		
    	}else {
    		shareContent();
    	}
    }
    
    private void shareContent() {
		// Sends the same share text as the Weibo post, through a system chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_by_weibo));
		intent.putExtra(Intent.EXTRA_TEXT, getWeiboShareMessage());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NaviEngine.doJumpForward(mActivity, Intent.createChooser(intent, mActivity.getString(R.string.app_name)));
	}
    
    private void shareWeibo() {
    	// This progress dialog is hidden in onEndIssueWeibo, whichever way the post ends.
    	showProgressDialog(mActivity, AwardInfoUtils.getWeiboSharingMessage());
    	Oauth2AccessToken token = WeiboHelper.getAccessToken(mActivity);
    	if(token != null) {
    		StatusesAPI statusAPI = new StatusesAPI(token);
    		// All three outcomes become an ACTION_ISSUE_WEIBO message for mUpdateHandler. The
    		// dialog work then happens in onEndIssueWeibo, once onUnhandledMessage receives the
    		// message.
    		statusAPI.update(getWeiboShareMessage(), "000.00000", "000.00000", new RequestListener() {
    			@Override
    			public void onIOException(IOException exception) {
    				Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, 
    						ISSUE_WEIBO_IO_EXCEPTION, 0, exception.getMessage());
    				mUpdateHandler.sendMessage(msg);
    			}
    			@Override
    			public void onError(WeiboException error) {
    				Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, 
    						ISSUE_WEIBO_ERR, 0, error.getMessage());
    				mUpdateHandler.sendMessage(msg);
    			}
    			@Override
    			public void onComplete(String reslut) {
    				Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, 
							ISSUE_WEIBO_OK, 0, reslut);
					mUpdateHandler.sendMessage(msg);
    			}
    		});
    	} else {
    		// A missing token is reported the same way as a failed auth.
    		Message msg = mUpdateHandler.obtainMessage(ACTION_ISSUE_WEIBO, ISSUE_WEIBO_ERR, 0,
    				mActivity.getString(R.string.weibo_auth_fail));
    		mUpdateHandler.sendMessage(msg);
    	}
    }
    
    private String getWeiboShareMessage() {
        return WeiboHelper.getContent(mActivity,
                WeiboConstant.DEFAULT_CONTENT_TYPE);
    }
    
    private void onEndIssueWeibo(int weibocode, String desc) {
    	// Any exception while building or showing the dialog is printed and ignored.
    	try {
	    	hideProgressDialog();
	    	final WinCrmDialog dlg = new WinCrmDialog(mActivity);
	    	// Only ISSUE_WEIBO_OK shows the success text. IO errors, API errors and auth failures
	    	// all show the failure text, and desc is not displayed.
	    	if(ISSUE_WEIBO_OK == weibocode) {
	    		dlg.setMessage(mActivity.getString(R.string.share_by_weibo_success));
	    	}else {
	    		dlg.setMessage(mActivity.getString(R.string.share_by_weibo_fail));
	    	}
	    	dlg.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
	    	});
	    	dlg.show();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    protected void onUnhandledMessage(Message msg) {
    	// Only share results are handled here; other message codes are ignored.
    	if(msg.what == ACTION_ISSUE_WEIBO) {
    		onEndIssueWeibo(msg.arg1, (String)msg.obj);
    	}
    }
    
    
/**
 * Serves mPagerViews as pages. Each view is also its own page key, which is why isViewFromObject
 * compares by identity.
 */
class FV_5000_HorizontalView_Adapter extends PagerAdapter{
	@Override
	public int getCount() {
		// Zero until initView fills the list, and zero again after onDestroy.
		return mPagerViews.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(mPagerViews.get(position));
	}
	@Override
	public void finishUpdate(View container) {
		
	}
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(mPagerViews.get(position));
		// Returns the view itself as the key that isViewFromObject later matches.
		return mPagerViews.get(position);
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to restore.
		return null;
	}
	@Override
	public void startUpdate(View container) {
		
	}
}
}
