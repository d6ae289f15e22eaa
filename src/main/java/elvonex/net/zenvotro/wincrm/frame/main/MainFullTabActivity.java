/*
 * Shows up to three image tabs built from the first three tab resource objects once the load job
 * completes, and navigates when one is tapped. onLoadJobComplete computes the usable content
 * width, scales each tab's normal and pressed bitmaps with toDrawable, and combines them into a
 * pressed-state image. It also records each tab's tree code by index in mTabTreeCodes. onClick
 * maps the view id to an index, and doAction builds a ResourceObject from the stored tree code and
 * runs NaviEngine on it. Taps therefore depend on the load having filled mTabTreeCodes.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.LabelAndIconIndicatorStrategy;

public class MainFullTabActivity extends MainCoreBaseActivity implements
         View.OnClickListener
{   
    
    private View mContainer;
    private ImageView mTab0;
    private ImageView mTab1;
    private ImageView mTab2;
    
    /**
     * Filled by tab index in onLoadJobComplete and read by doAction; get returns null for an index
     * that has not been filled.
     */
    private SparseArray<String> mTabTreeCodes;
    
    /**
     * Screen width minus the container's horizontal padding, for example 1080 - (20 + 20) = 1040
     * px. It is set in onLoadJobComplete before any toDrawable call.
     */
    private int mWidth;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.acvt_cmmn_full_tabs_layout);

        mTabTreeCodes = new SparseArray<String>(3);
        mContainer = findViewById(R.id.full_tabs_sc);
        
        mTab0 = (ImageView) findViewById(R.id.full_tab_top0);
        mTab0.setOnClickListener(this);
        
        mTab1 = (ImageView) findViewById(R.id.full_tab_top1);
        mTab1.setOnClickListener(this);
        
        mTab2 = (ImageView) findViewById(R.id.full_tab_top2);
        mTab2.setOnClickListener(this);
    }
    
    private Drawable toDrawable(Bitmap bitmap,int index) {
    	int bWidth = bitmap.getWidth();
    	
    	// Tab 0 takes the whole content width and tabs 1 and 2 take half each.
    	int nWidth = 0;
    	if(index == 0)
    	    nWidth = mWidth;
    	else
    	    nWidth = mWidth/2;
    	
    	// The same factor is used for height, so the aspect ratio holds. With mWidth 1000 and a
    	// 400 px-wide bitmap at index 1, nWidth is 500 and the scale is 1.25.
    	float scale = (float)nWidth/bWidth;
    	
    	Matrix matrix = new Matrix();
    	matrix.postScale(scale, scale);   
    	
    	Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bitmap.getHeight(), matrix, true);
    	
        return new BitmapDrawable(getResources(), newBitmap);
     }
    
    @Override
    protected void onLoadJobComplete(int resultcode) {
        mWidth = AppUtils.getScreenWidth(this);
        mWidth -= mContainer.getPaddingLeft() + mContainer.getPaddingRight();
        // The i != 3 test caps the loop at three tabs, matching the three ImageViews.
        for (int i = 0; i < mTabBarResObjList.size() && i != 3; i++) {
        	ResourceObject onResObj = mTabBarResObjList.get(i);
            
            // 105: normal tab icon, 106: pressed tab icon
            Bitmap normalBitmap = getLoadedBitmap(onResObj, 105);
            Bitmap pressedBitmap = getLoadedBitmap(onResObj, 106);
            
            Drawable normalDrawable = null;
            if (normalBitmap != null) {
            	normalDrawable = toDrawable(normalBitmap,i);
            }else{
                // Fallback drawables from resources are used as they are, without the width
                // scaling.
                normalDrawable = getResources().getDrawable(
                                    R.drawable.ic_tab_more_nor);
            }

            Drawable pressDrawable = null;
            if (pressedBitmap != null) {
            	pressDrawable = toDrawable(pressedBitmap,i);
            } else {
            	pressDrawable = getResources().getDrawable(
                                    R.drawable.ic_tab_mor_prs);
        	}

            LabelAndIconIndicatorStrategy iais = new LabelAndIconIndicatorStrategy(this, "", normalDrawable, pressDrawable);
            // initPressDrawable supplies the image that swaps between the normal and pressed
            // drawables.
            setTabImg(i, iais.initPressDrawable());
            mTabTreeCodes.append(i, onResObj.getTreeCode());
        }        
    }
    
    private void setTabImg(int index, Drawable drawable) {
        switch (index) {
        case 0:
            mTab0.setImageDrawable(drawable);
            break;
        case 1:
            mTab1.setImageDrawable(drawable);
            break;
        case 2:
            mTab2.setImageDrawable(drawable);
            break;
        default:
            break;
        }
    }
    
    /**
     * The show-home, show-page, left-tab and tab-icon hooks do nothing in this activity.
     */
    @Override
    protected void actionShowHome() {}

    @Override
    protected void actionShowPage(Intent intent) {}

    @Override
    protected void actionShowLeftTab() {}

    @Override
    protected boolean doSuperResourceDownloadFinish() {
        return true;
    }

    @Override
    protected void notifyTabIcon(String treecode) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.full_tab_top0:
            doAction(0);
            break;
        case R.id.full_tab_top1:
            doAction(1);
            break;
        case R.id.full_tab_top2:
            doAction(2);
            break;
        default:
            break;
        }
        
    }
    
    private void doAction(int index) {
        // The index matches the one used when the tree code was appended during loading.
        String treecode = mTabTreeCodes.get(index);
        ResourceObject resobj = new ResourceObject(treecode, this);
        NaviEngine navi = new NaviEngine(null, resobj, this);
        navi.doAction();
    }
}
