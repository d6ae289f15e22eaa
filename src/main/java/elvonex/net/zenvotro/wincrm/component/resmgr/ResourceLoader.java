/*
 * Loads one node of a resource tree, first from the local database cache and otherwise through a
 * WinProtocol393 request, and reports the result through ResourceDownloaderCallback. The
 * constructor picks a mode: with a tree code the node itself is loaded; without one, the first
 * child of the parent tree code is chosen. loadResourceObject checks the cache with
 * isResourceCached and, on a miss, calls loadResourceObjectWithoutCache, whose response comes back
 * in onProtocolResult. Both paths end in handleResult, which for non-leaf nodes swaps in children
 * fetched by NaviTreecodeJump and defers the callback to a polling runnable on the UI handler. The
 * callback should be set before loading, because most branches do nothing while it is null.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.ThreadUtil;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import elvonex.net.zenvotro.wincrm.component.resmgr.updater.ResourceUpdater;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

/**
 * The real action that load resource from server
 */

public class ResourceLoader implements WinProtocolBase.onResultCallback {

    /*
    * The public member
    * */
    public static int RESULT_BASE = 0;

    /**
     * the result ok
     */
    public static int RESULT_OK = RESULT_BASE;

    /**
     * the result failed
     */
    public static int RESULT_FAILED = RESULT_BASE + 1;

    /**
     * the idle state
     */
    public static int IDLE = 0;

    /**
     * the loading state
     */
    public static int LOADING = IDLE + 1;

    /**
     * the finish state
     */
    public static int FINISH = IDLE + 2;

    /*
    * The private static member
    * */
    private static final String TAG = "ResourceLoader";

    /*
    * The context for us to do action like sp
    * */
    private Context mContext;

    /*
    * The resourc db operator for performing db action
    * */
    private ResourceDBOperator mResourceDBOperator;

    /*
    * The call back for outside to do something when load finished
    * */
    private ResourceDownloaderCallback mCallback;

    /*
    * The resource tree code for us to load the resourc object
    * */
    private String mTreeCode;

    /*
    * The loader's state
    * */
    private int mState;

    /*
    * Has tree code or not
    * */
    private boolean mHasTreecode = true;

    /*
    * The error code
    * */
    private int mErrCode;

    /*
    * The parent tree code
    * */
    private String mPtreeCode;

    /*
    * WinProtocol393
    * */
    private WinProtocol393 mWinProtocol393;

    /*
    * The root name string
    * */
    private String ROOT_NODE;

    /*
    * the child loading num
    * */
    private int childNum = 0;

    /*
    * the real child loaded
    * */
    private ArrayList<ResourceObject> mNchilds;

    /*
    * the tree code loading status map
    * */
    private HashMap<String, Integer> mTreecodesMap;

    /**
     * The resource download callback
     */
    public interface ResourceDownloaderCallback {

        /**
         * called when loading finishes
         * @param errCode the error code
         * @param resObj the resource object result
         */
        public void onResourceDownloadFinish(int errCode, ResourceObject resObj);
    }


    public void loadRootResource(){

    }

    /**
     * The resource loader with context and tree code and parent tree code to init the resource loader
     * @param context the activity context
     * @param treecode the tree node code
     * @param ptreecode the parent tree node code
     */
    public ResourceLoader(Context context, String treecode, String ptreecode){
        // Keeps the application context so the loader does not hold on to a passed activity.
        mContext = context.getApplicationContext();
        mResourceDBOperator = ResourceDBOperator.getInstance(mContext);
        mState = IDLE;
        mErrCode = RESULT_OK;
        mTreeCode = treecode;
        // A null or empty tree code switches the loader to parent mode, where mPtreeCode is used
        // to find a child to load.
        if (TextUtils.isEmpty(mTreeCode)){
            mHasTreecode = false;
        }
        mPtreeCode = ptreecode;
        // ROOT_NODE is used by updateResourceTag to recognise top-level nodes.
        ROOT_NODE = WinCRMApp.getRootTreeCode();
    }

    /**
     * The resource loader with context and tree code to construct the resource loader
     * @param context the context
     * @param treecode the tree code
     */
    public ResourceLoader(Context context, String treecode){
        this(context, treecode, null);
    }

    /**
     * Get the loading state
     * @return the loading state
     */
    public int getLoadingState(){
        return mState;
    }

    /**
     * Handle wincrm logic with tree code
     * @param errcode the error code
     * @param resObj The real resource data
     */
    private void handleResult(final int errcode,final ResourceObject resObj){

        // With no callback nothing runs at all, including the child replacement and the polling
        // runnable.
        if (mCallback == null){
            return;
        }

        // A null result, such as a failed load with no cached fallback, is reported at once.
        if (resObj == null){
            mCallback.onResourceDownloadFinish(errcode, resObj);
        }else if (!resObj.getResData().isLeaf()){
            // For a non-leaf node every child is recorded in mTreecodesMap by index and counted in
            // childNum once its final object is in place.
            final ArrayList<ResourceObject> childs = resObj.getAllChilds();
            if (childs != null && childs.size() > 0){
                mNchilds = childs;
                mTreecodesMap = new HashMap<String, Integer>();
                for (int i = 0, n = childs.size(); i < n; i++){
                    ResourceObject obj = childs.get(i);
                    // The map key is the child's tree code with the city code appended, for
                    // example "0101" and "21" give "010121".
                    final String nTreecode = obj.getTreeCode()+WinCRMApp.getCityCode();
                    mTreecodesMap.put(nTreecode, i);
                    // FC_REFER_CON children are replaced later by whatever NaviTreecodeJump loads;
                    // the remaining children are counted straight away.
                    if ("FC_REFER_CON".equals(obj.getFCCode())){
                        NaviTreecodeJump ntj = new NaviTreecodeJump(null, new NaviTreecodeJump.LoadCallback()
                        {
                            @Override
                            public void onLoadDone(ResourceObject resObj)
                            {
                                // The lookup uses the loaded object's own tree code, so the index
                                // is found only when that code equals the key built above.
                                int key = mTreecodesMap.get(resObj.getTreeCode());
                                if (key >= 0){
                                    childNum++;
                                    // Writes the jumped-to object into the same list that was
                                    // passed to setChilds, so the parent's child list changes
                                    // after handleResult has returned.
                                    mNchilds.set(key, resObj);
                                }
                            }
                        });
                        ntj.doJump(nTreecode);
                    }else{
                        childNum++;
                        // mNchilds is the same list as childs, so this stores the child back in
                        // its own slot; the step that matters is the childNum increment.
                        mNchilds.set(i, obj);
                    }
                }
                // Hands the shared list to the parent; entries for FC_REFER_CON children still
                // hold the original objects until their jumps finish.
                resObj.setChilds(mNchilds);
            }
        }else{
            // A leaf node has no children to resolve, so it is reported directly.
            mCallback.onResourceDownloadFinish(errcode, resObj);
        }

        // Every non-leaf result is reported only through the runnable, on the UI thread, after all
        // its children are counted.
        if (resObj != null && !resObj.getResData().isLeaf()){
            ThreadUtil.getUIHandler().post(new ResourceLoadCheckRunnable(errcode, resObj));
        }
    }

    /**
     * The resource load check runnable
     */
    private class ResourceLoadCheckRunnable implements Runnable
    {
        // the error code
        private int code;

        // the resource object
        private ResourceObject obj;

        /**
         * The constructor
         * @param errcode
         * @param result
         */
        public ResourceLoadCheckRunnable(int errcode, ResourceObject result){
            // Holds the code and object to report once the child count is complete.
            code = errcode;
            obj = result;
        }

        /**
         * While childs number is same back on user demand
         */
        @Override
        public void run()
        {
            // Compares the count of placed children with the current child list size; for example,
            // with three children and one FC_REFER_CON, childNum is 2 until that jump returns, and
            // the check repeats every 500 ms until it reaches 3.
            if (childNum == obj.getAllChilds().size()){
                // Resets the shared counter so that a later handleResult on this loader starts
                // counting from zero.
                childNum = 0;
                // Checked again because removeCallback may have run while polling was pending.
                if (mCallback != null){
                    mCallback.onResourceDownloadFinish(code, obj);
                }
            }else{
                ThreadUtil.getUIHandler().postDelayed(new ResourceLoadCheckRunnable(code, obj), 500);
            }
        }
    }

    /**
     * get all filtered tree code list
     * @return the filtered tree code list
     */
    public static ArrayList<String> getAllFiltersTreeCode(Context context, String tag){
        // Returns the root's direct children whose tag string, stored in shared preferences under
        // their tree code by updateResourceTag, contains the given tag as a substring; an empty
        // tag matches nothing.
        ArrayList<String> treeCodeList = new ArrayList<String>();
        ResourceObject rootObj = ResourceRootObj.getRootObject(context);
        if (rootObj != null){
            for (int i = 0; i < rootObj.getAllChilds().size(); i++){
                ResourceObject resObj = rootObj.getChild(i);
                String allTag = SharedPreferenceUtils.getStringValue(context, resObj.getTreeCode());
                LOG.D(TAG, "get all tag: "+allTag+" for tree code: "+resObj.getTreeCode());
                if (allTag != null && allTag.contains(tag) && !tag.equals("")){
                    treeCodeList.add(resObj.getTreeCode());
                }
            }
        }

        return treeCodeList;
    }

    /**
     * Load resource object with cache
     */
    public void loadResourceObject(){
        // A call made while a request is in flight is only logged; FINISH and IDLE both allow a
        // new load.
        if (mState == LOADING){
            LOG.W(TAG,"is do loading now, so please waiting ...");
        }else{
            ResourceObject resObj = null;
            boolean request = false;
            // Parent mode: the parent node must be cached and must have cached children, otherwise
            // the network is used.
            if (!mHasTreecode){
                if (!TextUtils.isEmpty(mPtreeCode)){
                    if (isResourceCached(mPtreeCode)){
                        resObj  = new ResourceObject(mPtreeCode,mContext);


                        boolean haschild = false;
                        if (!resObj.getResData().isLeaf()){
                            haschild = true;
                        }


                        if (haschild){
                            if (resObj.getAllChilds() != null && resObj.getAllChilds().size() > 0){
                                LOG.D(TAG,"tree code: "+mTreeCode+"'childs is cached!!");

                                if(mCallback != null){
                                    // Picks the first cached child and reloads it from the
                                    // database; mHasTreecode stays false here, unlike in
                                    // onProtocolResult.
                                    mTreeCode = resObj.getChild(0).getTreeCode();
                                    handleResult(RESULT_OK, new ResourceObject(mTreeCode, mContext));
                                    mState = FINISH;
                                }
                            }else{
                                LOG.D(TAG,"tree code: "+mTreeCode+"'childs do not cached!!");
                                request = true;
                            }
                        }else{
                            if (mCallback != null){
                                // A cached leaf parent has no child to pick, so it is reported as
                                // RESULT_FAILED.
                                handleResult(RESULT_FAILED, resObj);
                                mState = FINISH;
                            }
                        }
                    }else{
                        request = true;
                    }
                }else{
                    if (mCallback != null){
                        // With neither a tree code nor a parent tree code there is nothing to
                        // load, so a failure with a null object is reported.
                        handleResult(RESULT_FAILED, resObj);
                        mState = FINISH;
                    }
                }

            }else{

                // Own-code mode: a cached leaf, or a cached node whose children are also cached,
                // is reported as RESULT_OK; a cached node without cached children falls through to
                // the network.
                if (isResourceCached(mTreeCode)){
                    LOG.D(TAG, "tree code: " + mTreeCode + " is cached!!");
                    resObj = new ResourceObject(mTreeCode, mContext);

                    boolean haschild = false;
                    if (!resObj.getResData().isLeaf()){
                        haschild = true;
                    }


                    if (haschild){
                        if (resObj.getAllChilds() != null && resObj.getAllChilds().size() > 0){
                            LOG.D(TAG,"tree code: "+mTreeCode+"'childs is cached!!");
                            if(mCallback != null){
                                handleResult(RESULT_OK, resObj);
                                mState = FINISH;
                            }
                        }else{
                            LOG.D(TAG,"tree code: "+mTreeCode+"'childs do not cached!!");
                            request = true;
                        }
                    }else{
                        if (mCallback != null){
                            handleResult(RESULT_OK, resObj);
                            mState = FINISH;
                        }
                    }
                }else{
                    request = true;
                }
            }

            // Every cache miss in either mode ends here.
            if (request){
                loadResourceObjectWithoutCache();
            }
        }
    }


    /*
    * Load resource object with no cache
    * */
    public void loadResourceObjectWithoutCache(){
        // The request is for the node itself in own-code mode and for the parent in parent mode,
        // where onProtocolResult then selects the first child.
        if (mHasTreecode){
            mWinProtocol393 = new WinProtocol393(mContext, mTreeCode);
        }else{
            mWinProtocol393 = new WinProtocol393(mContext,mPtreeCode);
        }

        mWinProtocol393.setCallback(this);
        mWinProtocol393.sendRequest(true);
        // Marks the loader busy so that loadResourceObject ignores further calls until
        // onProtocolResult sets FINISH.
        mState = LOADING;
    }

    /**
     * Whether the resource object(1 depth) is cached or not
     * @param treecode the tree code
     * @return boolean for caching
     */
    public boolean isResourceCached(String treecode){
        // Only checks that a row for the node itself exists; a null cursor or zero rows means not
        // cached, and the cursor is closed on both paths.
        mResourceDBOperator = ResourceDBOperator.getInstance(mContext);
        Cursor cursor = mResourceDBOperator.getResourceObject(treecode);
        if (cursor != null){
            if (cursor.getCount() == 0){
                cursor.close();
                return false;
            }
            cursor.close();
            return true;
        }
        return false;
    }


    /*
    * 获取错误码
    * */
    private void covertErrorCode(int err){
        // Stores the server error as it is; onProtocolResult clears it to 0 whenever any object is
        // available.
        mErrCode = err;
    }

    /**
     * 更新根据过滤条件查询的节点
     * @param resobj
     */
    private void updateResourceTag(ResourceObject resobj){
        // Without a filter nothing is recorded.
        String filter = resobj.getResData().getFilter();
        if (filter != null){
            String pTreeCode = resobj.getParentTreeCode();
            // Walks up through cached parents until it reaches the ancestor whose parent is
            // ROOT_NODE, then stops; the walk also ends on a null or empty parent code.
            while (pTreeCode != null && !pTreeCode.equals("")){
                ResourceObject resObj = new ResourceObject(pTreeCode, mContext);
                if (ROOT_NODE.equals(resObj.getParentTreeCode())){
                    String allTag = SharedPreferenceUtils.getStringValue(mContext, resObj.getTreeCode());
                    LOG.D(TAG, "saved all tag is:" + allTag);
                    if (allTag == null){
                        allTag = filter;
                    }else if (!allTag.contains(filter)){
                        allTag = allTag + filter;
                    }
                    LOG.D(TAG, "updated all tag is:" + allTag);
                    SharedPreferenceUtils.setStringValue(mContext, resObj.getTreeCode(), allTag);
                    break;
                }
                pTreeCode = resObj.getParentTreeCode();
            }
        }
    }

    /*
    * Load resource object from cache
    * */
    private ResourceObject loadResObjFromLocal(){
        // Mirrors the cache checks of loadResourceObject without reporting anything; it is the
        // fallback used when a request returns no object.
        ResourceObject resObj = null;
        if (!mHasTreecode){
            if (!TextUtils.isEmpty(mPtreeCode)){
                if (isResourceCached(mPtreeCode)){
                    resObj  = new ResourceObject(mPtreeCode, mContext);

                    boolean haschild = false;
                    if (!resObj.getResData().isLeaf()){
                        haschild = true;
                    }

                    if (haschild){
                        if (resObj.getAllChilds() != null && resObj.getAllChilds().size() > 0){
                            LOG.D(TAG, "tree code: "+mTreeCode+"'childs is cached!!");
                            // As in the cached path, parent mode switches mTreeCode to the first
                            // child and loads that child from the database.
                            mTreeCode = resObj.getChild(0).getTreeCode();
                            resObj = new ResourceObject(mTreeCode, mContext);
                        }else{
                            LOG.D(TAG, "tree code: "+mTreeCode+"'childs do not cached!!");
                            // A parent whose children are not cached gives no result, while a
                            // cached leaf parent is returned as it is.
                            resObj = null;
                        }
                    }
                }
            }
        }else{
            if (isResourceCached(mTreeCode)){
                LOG.D(TAG, "tree code: " + mTreeCode + " is cached!!");
                // In own-code mode any cached node is returned, whether or not its children are
                // cached; the branches below only log.
                resObj = new ResourceObject(mTreeCode, mContext);
                boolean haschild = false;
                if (!resObj.getResData().isLeaf()){
                    haschild = true;
                }

                if (haschild){
                    if (resObj.getAllChilds() != null && resObj.getAllChilds().size() > 0){
                        LOG.D(TAG, "tree code: "+mTreeCode+"'childs is cached!!");
                    }else{
                        LOG.D(TAG, "tree code: "+mTreeCode+"'childs do not cached!!");
                    }
                }else{
                    LOG.D(TAG,"tree code: " + mTreeCode + " hasn't childs");
                }
            }
        }

        return resObj;
    }


    @Override
    public void onProtocolResult(int requestType, Response response, String extra) {
        //处理错误码
        covertErrorCode(response.mError);

        //缓存数据
        ResourceObject resObject = mWinProtocol393.getResouceObject();

        // While ResourceUpdater is busy the response is not written to the database or the tags,
        // but it is still delivered below.
        boolean isUpdating = ResourceUpdater.getUpdater(mContext).isUpdating();
        if (resObject != null && !isUpdating){
            resObject.saveResourceObjToDB();
            updateResourceTag(resObject);
        }else{
            LOG.D(TAG, "updating now or request failed,so will not cache...");
        }

        if (resObject == null){//有可能请求失败,从本地加载数据.
            // A failed or empty response falls back to whatever is cached locally.
            resObject  = loadResObjFromLocal();
        }

        //错误码处理
        if (resObject != null){
            // Any usable object, from the network or the cache, turns the result into 0, the
            // initial value of RESULT_OK, whatever error the server returned.
            mErrCode = 0;
        }

        //回调报错
        if (mHasTreecode){
            if (mCallback != null){
                handleResult(mErrCode, resObject);
            }

            mState = FINISH;
        }else{
            // Parent mode picks the first child from the response and switches to own-code mode,
            // so a later load asks for that child directly.
            if (resObject != null && resObject.getAllChilds() != null && resObject.getAllChilds().size() > 0){
                ResourceObject resObj = resObject.getChild(0);
                mTreeCode = resObj.getTreeCode();
                mHasTreecode = true;
                if (mCallback != null){
                    handleResult(mErrCode, resObj);
                }
                mState = FINISH;
            }else{
                if (mCallback != null){
                    // A null or childless parent result is passed on unchanged with the current
                    // error code.
                    handleResult(mErrCode, resObject);
                }
                mState = FINISH;
            }
        }
    }

    /**
     * Set call back
     * @param callback the real set callback
     */
    public void setCallback(ResourceDownloaderCallback callback){
        // Must be set before loadResourceObject, since cached paths skip both the callback and the
        // FINISH state when it is null.
        mCallback = callback;
    }


    /**
     * Remove call back
     */
    public void removeCallback(){
        // After removal, handleResult returns early and a pending check runnable finishes without
        // reporting.
        mCallback = null;
    }
}
