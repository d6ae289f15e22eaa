/*
 * Base list adapter over a ResourceObject's children, resolving each child's image through a
 * ResourceImageLoader at a load type. It is built either from an explicit object, loader and type,
 * or from an activity that supplies all three. In the activity case, the activity's current load
 * type is read again on every image query. The setters replace the data or type and refresh the
 * views.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public abstract class ResourceBaseAdapter extends BaseAdapter {

	protected ResourceObject mResObj;
	private ResourceImageLoader mImageLoader;
	private int mLoadType;
	//mActivity 仅仅用于切换浏览变小图时,检测是从何种视图模式进入的,用于下载相应的图片模式
	private ResourceDownloaderBaseActivity mActivity = null;
    public ResourceBaseAdapter( ResourceObject resobj, 
								ResourceImageLoader imageloader,
								int loadtype) {
		super();
		this.mImageLoader = imageloader;
		this.mResObj = resobj;
		this.mLoadType = loadtype;
	}
    
    public ResourceBaseAdapter(ResourceDownloaderBaseActivity activity) {
        mActivity = activity;
        // All three values are read from the activity once here; afterwards only the load type is
        // refreshed from it.
        this.mImageLoader = mActivity.getResourceImageLoader();
        this.mResObj = mActivity.getResourceObj();
        this.mLoadType = mActivity.getLoadImageType();
    }
	
	 public void setDataSource(ResourceObject resobj) {
		 this.mResObj = resobj;
		 notifyDataSetChanged();
	 }
	 
	 public void setLoadImageType(int loadtype) {
		 mLoadType = loadtype;
		 notifyDataSetChanged();
	 }
	
    @Override
    public int getCount() {
    	// With no resource object the list is empty rather than failing.
    	return (mResObj != null) ? mResObj.getChildCount() : 0;
    }

    @Override
    public Object getItem(int position) {
    	// Returns null when either the object or its children list is missing.
    	if (mResObj == null || mResObj.getAllChilds() == null) {
    		return null;
    	} else {
    		return mResObj.getChild(position);
    	}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Expects `mResObj` and its children list to be non-null and `pos` to be in range, since the
     * child is read straight from the list.
     */
    public int getImageDownloadStatus(int pos) {
    	if (mActivity != null) {
    	    //取出当前mActivity内设定的图片加载状态，看是变小图还是大图还是详细信息界面图片
    		mLoadType = mActivity.getLoadImageType();
    	}
    	String uri = mImageLoader.getImageUrl(mResObj.getAllChilds().get(pos), mLoadType);
    	// The status comes from the loader's record for that exact URL, so a different load type
    	// yields a different status.
    	return mImageLoader.getImageDownloadStatus(uri);
    }

    public Bitmap getLoadedImage(int pos) {
	    if (mActivity != null) {
	        // Same refresh as in `getImageDownloadStatus`, keeping the bitmap URL in step with the
	        // status URL.
	        mLoadType = mActivity.getLoadImageType();
	    }
    	String uri = mImageLoader.getImageUrl(mResObj.getAllChilds().get(pos), mLoadType);
    	return mImageLoader.getLoadedImage(uri);
    }
    
    protected String getItemTitle(int index) {
        // Returns null for any index at or past the count, which covers every index when no object
        // is set.
        if (index >= this.getCount()) {
            return null;
        }
        ResourceObject resobj = mResObj.getChild(index);
        return resobj.getResData().getName();
    }
    
    protected String getItemTreeCode(int index) {
        if (index >= this.getCount()) {
            return null;
        }
        ResourceObject resobj = mResObj.getChild(index);
        return resobj.getResData().getTreeCode();
    }
}
