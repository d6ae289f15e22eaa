/*
 * Loads the ResourceObject for one tree code through a ResourceLoader, either cache-first or
 * straight from download as chosen at construction, and hands the outcome to the subclass's
 * onFinish. The loader callback stores the result in resObject, which getResObject also reads,
 * then posts onFinish through a ForeTask. Each call to request builds a fresh loader.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2.engine;

import android.content.Context;

import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;

public abstract class ResLoaderWrap {

    private String treeCode;
    private boolean useCache = false;
    private ResourceObject resObject;

    public abstract void onFinish(boolean success, ResourceObject node);

    public ResLoaderWrap(String treecode, boolean useCache) {
        super();
        this.treeCode = treecode;
        this.useCache = useCache;
    }

    public ResLoaderWrap(ResourceObject node) {
        super();
        this.treeCode = node.getTreeCode();
        this.useCache = node.isLocalCacheFirst();
    }

    private Context getContext() {
        return WinCRMApp.getApplication();
    }

    public void request() {
        ResourceLoader mResLoader = new ResourceLoader(getContext(), treeCode);
        mResLoader.setCallback(callback);
        if (useCache) {
            mResLoader.loadResourceObject();
        } else {
            mResLoader.loadResourceObjectWithoutCache();
        }
    }

    ResourceLoader.ResourceDownloaderCallback callback = new ResourceLoader.ResourceDownloaderCallback() {
        @Override
        public void onResourceDownloadFinish(final int errcode, ResourceObject result) {
            // Error code 0 is the only success; any other code clears resObject so that a result
            // from an earlier request is not reported again.
            if (errcode == 0) {
                resObject = result;
            } else {
                resObject = null;
            }
            new ForeTask() {
                @Override
                public void onFore() {
                    onFinish(errcode == 0, resObject);
                }
            }.start();
        }
    };

    /**
     * Null before the first callback and after any failed load.
     */
    public ResourceObject getResObject() {
        return resObject;
    }
}
