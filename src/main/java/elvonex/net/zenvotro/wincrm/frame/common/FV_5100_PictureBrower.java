/*
 * Keeps a bitmap list that onCreate hands to MySurfaceView, then refills that list in place from
 * the image loader's cache. This happens once after download, before loadAllChildsImage requests
 * the rest, and again on each updateCurrentView. onLoadJobComplete pushes the list to the view
 * again when a load job ends.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.fv5100.MySurfaceView;

/**
 * Shows the child images of mResObj (type 100) in a MySurfaceView as the page's loader brings them in.
 */
public class FV_5100_PictureBrower extends ResourceDownloaderBaseFVViewv implements MySurfaceView.PicSelect {
    private View view ; 
    private MySurfaceView mySurfaceView;
    /**
     * Shared with mySurfaceView through setList. It is cleared and rebuilt in place rather than
     * replaced.
     */
    private List<Bitmap> list;
    private ResourceImageLoader mImageLoader;
    @Override
    public void onCreate(Activity activity, Bundle extras) {
        super.onCreate(activity, extras);
        list = new ArrayList<Bitmap>();
       
        view = mInflater.inflate(R.layout.acvt_cmmn_fv_5100_picturebrower_layout, null);
        mImageLoader = getResourceImageLoader();
        mTitleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        mySurfaceView = (MySurfaceView)view.findViewById(R.id.mySurfaceView);
		mySurfaceView.setList(list);
		mySurfaceView.setSelect(this);
    }
    @Override
    public View getLayoutView() {
        return view;
    }

    @Override
    public void picIsOnClick(int position) {
    	
    }
    
    @Override
    public void updateCurrentView() {
        putBitmapFromResourceObjToList();
    }
    
    @Override
    protected void onResourceDownloadSuccess() {
    	System.out.print(mResObj.toString());
    	// Shows whatever is already cached before loadAllChildsImage starts the remaining loads.
    	putBitmapFromResourceObjToList();
        hideProgressDialog();
        loadAllChildsImage();
    }
    
    private void putBitmapFromResourceObjToList(){
    	list.clear();
    	for(int i = 0; i < mResObj.getAllChilds().size(); i++) {
    		// Children missing from the loader's cache are skipped, so the list can be shorter
    		// than the child count, and list indices need not match child positions.
    		String uri = mImageLoader.getImageUrl(mResObj.getAllChilds().get(i), ResourceUtils.RES_IMAGE_TYPE_RES);
    		Bitmap bitmap = mImageLoader.getLoadedImage(uri);
    		if(bitmap != null){
    			list.add(bitmap);
    			mySurfaceView.updateMySurfaceView(list);
    		}
    	}
    }
    
    @Override
    protected void onLoadJobComplete(int resultcode) {
    	super.onLoadJobComplete(resultcode);
        mySurfaceView.updateMySurfaceView(list);
    }
   
}
