/*
 * Opens the page for a tree code by first trying a cached resource built from the code, then one
 * built with a null first argument, and only then downloading it. A downloaded resource with a
 * different tree code gets the requested code as its parent, is saved, and doJump runs again with
 * its own code. Each resolved resource goes to mLoadCallBack. The default callback runs doAction:
 * a direct child of the root selects that child's tab in the main activity and broadcasts the same
 * index, while other resources go through NaviEngine. doJumpAndFinish follows the same lookups and
 * then finishes the given activity.
 */
package elvonex.net.zenvotro.wincrm.component.navieng;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;

/**
 * 通过传入的treecode 直接打开相应的页面 
 * 注意!!!  如果treecode 是1级treecode  是返回首页并且跳转到响应的页面 
 *        除一级treecode以外的情况是直接跳转到相应页面 
 *
 */
public class NaviTreecodeJump {
	
	private Activity mActivity;
	/**
	 * Default callback; the two-argument constructor replaces it, so doAction then runs only if
	 * the supplied callback calls it.
	 */
	private LoadCallback mLoadCallBack = new LoadCallback(){
		@Override
		public void onLoadDone(ResourceObject resObj) {
			doAction(resObj);
		}
	};
	
	public NaviTreecodeJump(Activity acvt) {
		mActivity = acvt;
	}

	public NaviTreecodeJump(Activity acvt,LoadCallback callback) {
		mActivity = acvt;
		mLoadCallBack = callback;
	}
	/**
	 * 打开主页面对应的功能
	 * @param resObj
	 */
	private void doAction(ResourceObject resObj) {
		if (WinCRMApp.getRootTreeCode().equals(resObj.getParentTreeCode())) {
			final Intent intent = new Intent();
			// Zero-based position of the target among the root's children. For children A, B, C
			// and target B, A raises index to 1, B raises it to 2 and it drops back to 1. If
			// nothing matches, index ends at the child count, and it is 0 when there are no
			// children.
			int index = 0;
			ResourceObject pResObj = new ResourceObject(WinCRMApp.getRootTreeCode(), mActivity);
			ArrayList<ResourceObject> objs = pResObj.getAllChilds();
			if (null != objs && objs.size() > 0) {
				for ( ResourceObject obj : objs ) {
					index++;
					if (obj.getTreeCode().equals(resObj.getTreeCode())) {
						index--;
						break ;
					}
				}
			}
			
			// The main tab activity gets the index as an extra, and the broadcast carries the same
			// index.
			toMainActivity(index);
			intent.setAction(WinCRMConstant.ACTION_SHOW_PAGE);
			intent.putExtra(WinCRMConstant.ACTION_SHOW_PAGE, index);
			mActivity.sendBroadcast(intent);
		} else {
			NaviEngine engine = new NaviEngine(null, resObj, mActivity);
			engine.doAction();
		}
	}
	
	private void toMainActivity(int index) {
        Intent intent = WinCRMApp.getMainTabIntent(mActivity);
        intent.putExtra(WinCRMConstant.ACTION_SHOW_PAGE, index);
        mActivity.startActivity(intent);
    }
	
	public interface LoadCallback {

		public void onLoadDone(ResourceObject resObj);
	}
	
	public void doJump(final String treecode) {
		if (!TextUtils.isEmpty(treecode)) {
			ResourceObject resObj = new ResourceObject(treecode,WinCRMApp.getApplication());
			if (resObj.isCached()) {
				mLoadCallBack.onLoadDone(resObj);
			} else {
				resObj = new ResourceObject(null, treecode,WinCRMApp.getApplication());
				if (resObj.isCached()) {
					mLoadCallBack.onLoadDone(resObj);
				} else {
					ResourceLoader loader = new ResourceLoader(WinCRMApp.getApplication(), treecode);
					loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
						@Override
						public void onResourceDownloadFinish(int errcode, ResourceObject result) {
							// A failed download or a result without a tree code ends silently.
							if (ResourceLoader.RESULT_OK == errcode && null != result && !TextUtils.isEmpty(result.getTreeCode())) {
								// Re-entering doJump with the saved result's code repeats both
								// cache lookups against it.
								if(!result.getTreeCode().equals(treecode)) result.setParentTreeCode(treecode);
								result.saveResourceObjToDB();
								doJump(result.getTreeCode());
							}
						}
					});
					loader.loadResourceObject();
				}
			}
		}
	}
	
	
	/**
	 * jump and finish
	 * @param treecode
	 */
	public void doJumpAndFinish(final Activity activity,final String treecode) {
		// An empty code is only logged and the activity stays open.
		if (TextUtils.isEmpty(treecode)) {
			LOG.e("bad treecode!");
		} else {
			ResourceObject resObj = new ResourceObject(treecode, WinCRMApp.getApplication());
			if (resObj.isCached()) {
				mLoadCallBack.onLoadDone(resObj);
				activity.finish();
			} else {
				resObj = new ResourceObject(null, treecode, WinCRMApp.getApplication());
				if (resObj.isCached()) {
					mLoadCallBack.onLoadDone(resObj);
					activity.finish();
				} else {
					ResourceLoader loader = new ResourceLoader(WinCRMApp.getApplication(), treecode);
					loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {
						@Override
						public void onResourceDownloadFinish(int errcode, ResourceObject result) {
							if (ResourceLoader.RESULT_OK == errcode && null != result && !TextUtils.isEmpty(result.getTreeCode())) {
								if(!result.getTreeCode().equals(treecode)){
								    result.setParentTreeCode(treecode);
								}
								result.saveResourceObjToDB();
								// Recursion goes through doJump, so the activity is finished once,
								// right below.
								doJump(result.getTreeCode());
							}
							// The activity is finished even when the download fails.
							activity.finish();
						}
					});
					loader.loadResourceObject();
				}
			}
		}
	}
}
