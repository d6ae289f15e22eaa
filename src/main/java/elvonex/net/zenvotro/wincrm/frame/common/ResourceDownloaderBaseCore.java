/*
 * Loads a resource node tree for a ResourceDownloaderBaseActivity and shows its results through a
 * ResourceDownLoaderBaseCoreCallback supplied by the caller. A ResourceLoader fetches the tree.
 * One ResourceImageLoader fetches node images, and a second fetches the title-bar action icons.
 * Tree and image results come back to this core and are forwarded to the callback; title-icon
 * completion instead updates the title bar directly. UpdateHandler turns message codes into
 * callback calls, dialogs or a busy indicator. initData must run before loading, querying state or
 * release, and handleLeftActions/handleRightObjs must run before loadAllTitleActionImage so there
 * are action objects to load.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.MenuDropDownView;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;

/**
 * <p>
 * Description: 根据项目树编号，采用树形结构下载并展现子项目树列表
 * </p>
 * 
 */
public class ResourceDownloaderBaseCore implements ResourceImageLoader.ImageLoaderCallback, ResourceLoader.ResourceDownloaderCallback {

    /**
     * Message what codes dispatched by UpdateHandler; the value 2 is not handled here, so a
     * message with what 2 reaches onUnhandledMsg.
     */
    public static final int RESOURCE_DOWNLOAD_SUCCESS = 0;
    public static final int RESOURCE_DOWNLOAD_FAILED = 1;
    public static final int CHECK_IN_SUCCESS_DIALOG = 3;
    public static final int CHECK_IN_FAIL_DIALOG = 4;
    public static final int CHECK_IN_LOADING = 5;

    /**
     * Created in initData, so getUpdateHandler returns null before that call.
     */
    private UpdateHandler mUpdateHandler;

    /**
     * Built by initData with a parent tree code, or replaced by renewResLoader without one;
     * loadResourceObject, getLoadingState and release all dereference it.
     */
    private ResourceLoader mResLoader;
    /**
     * Created lazily by whichever showProgressDialog overload runs first and set back to null by
     * hideProgressDialog, so the message of the first creator stays until the next hide.
     */
    private WinCrmProgressDialog mProgressDialog;

    /**
     * 菜单栏
     */
    private TitleBarView mTitleBarView;

    /**
     * Loads list and node images; its callbacks are this object's
     * onLoadImageComplete/onLoadJobComplete, which forward to mCallback.
     */
    private ResourceImageLoader mResourceImageLoader;

    /**
     * 大图加载大小Map
     */
    private SparseArray<ImageSize> mImageSizeMap;

    /**
     * 左右操作按钮图片下载器
     */
    private ResourceImageLoader mTitleImageLoader;

    /**
     * Set only when the title has exactly one left action; read when the left button is clicked
     * and when title icons finish loading.
     */
    private ResourceObject mTitleLeftObj;

    /**
     * Set only for a single right action, and possibly moved down to a descendant node by
     * handleRightObjs.
     */
    private ResourceObject mTitleRigthObj;

    /**
     * The constructor casts the Activity, so passing any other Activity type throws
     * ClassCastException.
     */
    private ResourceDownloaderBaseActivity mActivity;

    private ResourceDownLoaderBaseCoreCallback mCallback;

    /**
     * When false, loadResourceObject bypasses the cache; false by default.
     */
    private boolean mUseCache = false;

    /**
     * 是否允许弹框
     */
    private boolean mIsShowing = false;

    /**
     * 是否使用左按钮图标
     */
    private boolean mLeftIcon = false;

    /**
     * 是否使用右按钮图标
     */
    private boolean mRightIcon = false;

    /**
     * <p>
     * Description: 资源下载回调
     * </p>
     * 
     */
    public interface ResourceDownLoaderBaseCoreCallback {

        /**
         * 单个节点资源预处理
         * 
         * @param downloadTask
         *            资源节点
         */
        public void onResDownloadSuccessPre(ResourceObject downloadTask);

        /**
         * 标题左侧按钮点击处理
         * 
         * @param resObj
         *            标题Action对象
         */
        public void onTitleLeftBtnClicked(ResourceObject resObj);

        /**
         * 标题右侧按钮点击处理
         * 
         * @param resObj
         *            标题Action对象
         */
        public void onTitleRigthBtnClicked(ResourceObject resObj);

        /**
         * 右侧菜单点击处理
         * 
         * @param resObj
         *            标题Action对象
         */
        public void onDropMenuClicked(ResourceObject resObj);

        /**
         * 解析完后进行显示
         * 
         * @param errcode
         *            错误码
         * @param result
         *            根节点
         */
        public void onResourceDownloadFinish(int errcode, ResourceObject result);

        /**
         * 图片加载完毕
         */
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage);

        /**
         * 界面图片加载完毕后的处理
         */
        public void onLoadJobComplete(int resultcode);

        /**
         * 处理未识别的消息
         * 
         * @param msg
         *            消息
         */
        public void onUnhandledMsg(Message msg);

        /**
         * 签到成功弹出框
         */
        public void showSuccessDialog();

        /**
         * 签到失败
         */
        public void showFailDialog();
    }

    /**
     * Holds the core weakly so a queued message does not keep it alive; the no-argument Handler
     * constructor binds to the creating thread's Looper, so initData must run on a Looper thread
     * such as the main thread.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<ResourceDownloaderBaseCore> mRefResCore;

        public UpdateHandler(ResourceDownloaderBaseCore resCore) {
            this.mRefResCore = new WeakReference<ResourceDownloaderBaseCore>(resCore);
        }

        @Override
        public void handleMessage(Message msg) {
            ResourceDownloaderBaseCore resCore = mRefResCore.get();
            // Once the core has been collected, every message is dropped silently.
            if (resCore != null)
                switch (msg.what) {
                // 展现下载内容列表
                case RESOURCE_DOWNLOAD_SUCCESS:
                    // For this code msg.obj must be a ResourceObject, otherwise the cast throws.
                    resCore.mCallback.onResDownloadSuccessPre((ResourceObject) msg.obj);
                    break;
                // 下载失败时处理
                case RESOURCE_DOWNLOAD_FAILED:
                    resCore.onResDownloadFailed();
                    break;

                case CHECK_IN_SUCCESS_DIALOG:
                    resCore.mCallback.showSuccessDialog();
                    break;
                case CHECK_IN_FAIL_DIALOG:
                    resCore.mCallback.showFailDialog();
                    break;
                // 签到且发消息显示签到中
                case CHECK_IN_LOADING:
                    resCore.showProgressDialog();
                    break;
                default:
                    // Any code not matched above, including 2, is passed to the callback
                    // unchanged.
                    resCore.mCallback.onUnhandledMsg(msg);
                }
        }
    }

    public ResourceDownloaderBaseCore(Activity activity, ResourceDownLoaderBaseCoreCallback callback) {
        this.mActivity = (ResourceDownloaderBaseActivity) activity;
        this.mCallback = callback;
        // Created here rather than in initData, so addImageSizeValue can be called before
        // initData.
        mImageSizeMap = new SparseArray<ImageSize>();
    }

    /**
     * Each call creates a new tree loader, handler and both image loaders; callbacks from the tree
     * loader arrive at onResourceDownloadFinish.
     */
    public void initData(String treeCode, String pTreeCode) {
        mResLoader = new ResourceLoader(mActivity.getApplicationContext(), treeCode, pTreeCode);
        mResLoader.setCallback(this);

        mUpdateHandler = new UpdateHandler(this);
        mResourceImageLoader = new ResourceImageLoader(mActivity);
        mResourceImageLoader.setImageLoaderCallback(this);

        // Kept separate from mResourceImageLoader so that finishing the title-icon job updates the
        // title bar instead of reaching mCallback.
        mTitleImageLoader = new ResourceImageLoader(mActivity);
        mTitleImageLoader.setImageLoaderCallback(titleImageLoaderCallback);
    }

    /**
     * Ignores per-image completions; only when the whole job ends with RESULT_LOAD_DOWNLOAD_FINISH
     * does it try to apply both icons.
     */
    private ResourceImageLoader.ImageLoaderCallback titleImageLoaderCallback = new ResourceImageLoader.ImageLoaderCallback() {
        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        }

        @Override
        public void onLoadJobComplete(int resultcode) {
            if (ResourceImageLoader.RESULT_LOAD_DOWNLOAD_FINISH == resultcode) {
                // The title bar is only known after handleLeftActions or handleRightObjs has
                // captured it; before that, finished icons are not applied.
                if (mTitleBarView != null) {
                    // 显示左侧按钮
                    setTitleActionImg(mTitleLeftObj, true);
                    // 显示右侧按钮
                    setTitleActionImg(mTitleRigthObj, false);
                }
            }
        }
    };

    /**
     * 设置左或右按钮图标
     * 
     * @param titleObj
     *            标题Action对象
     * @param isLeft
     *            是否左侧
     */
    private void setTitleActionImg(ResourceObject titleObj, boolean isLeft) {
        // 105: 普通状态图片, 106: 按下状态图片
        String nUrl = mTitleImageLoader.getImageUrl(titleObj, ResourceUtils.RES_IMAGE_TYPE_ACTION_NORMAL);
        // Each of the four checks returns early and leaves the button unchanged; both the normal
        // and the pressed image must be available and already loaded.
        if (StringUtils.isEmpty(nUrl)) {
            return;
        }

        String pUrl = mTitleImageLoader.getImageUrl(titleObj, ResourceUtils.RES_IMAGE_TYPE_ACTION_PRESSED);
        if (StringUtils.isEmpty(pUrl)) {
            return;
        }

        Bitmap bnormal = mTitleImageLoader.getLoadedImage(nUrl);
        if (bnormal == null) {
            return;
        }

        Bitmap bpressed = mTitleImageLoader.getLoadedImage(pUrl);
        if (bpressed == null) {
            return;
        }

        // The bitmaps are wrapped with the activity's Resources so the drawables use the screen
        // density.
        Drawable dnormal = new BitmapDrawable(mActivity.getResources(), bnormal);
        Drawable dpressed = new BitmapDrawable(mActivity.getResources(), bpressed);

        if (isLeft) {
            // Makes the button visible again, since handleLeftActions hides it when icon URLs
            // exist; mLeftIcon then stops later calls from replacing the icon with text.
            mTitleBarView.setBackBtnVisiable(View.VISIBLE);
            mTitleBarView.setBackBtnResource(titleObj.getAction().getName(), dnormal, dpressed);
            mLeftIcon = true;
        } else {
            // Same for the right button; mRightIcon suppresses the text title in later
            // handleRightObjs calls.
            mTitleBarView.setRightBtnVisiable(View.VISIBLE);
            mTitleBarView.setRightBtnResource(titleObj.getAction().getName(), dnormal, dpressed);
            mRightIcon = true;
        }

    }

    /**
     * 设置是否使用图片缓存
     * 
     * @param useCache
     *            true使用<br>
     *            false不使用
     */
    public void setUseCache(boolean useCache) {
        // Read by loadResourceObject only, so it must be set before loading starts.
        mUseCache = useCache;
    }

    public boolean isUseCache() {
        return mUseCache;
    }

    /**
     * 获取当前界面的图片加载器
     * 
     * @return 图片加载器
     */
    public ResourceImageLoader getResourceImageLoader() {
        return mResourceImageLoader;
    }

    /**
     * Gates every dialog this class shows; while false, messages and busy indicators are skipped.
     */
    public void setIsShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    /**
     * 获取加载器状态
     * 
     * @return 加载器状态
     */
    public int getLoadingState() {
        // Delegates to mResLoader, so initData or renewResLoader must have run first.
        return mResLoader.getLoadingState();
    }

    /**
     * 获取消息处理器
     * 
     * @return 消息处理器
     */
    public Handler getUpdateHandler() {
        return mUpdateHandler;
    }

    /**
     * Replaces only the tree loader, using no parent tree code; the handler and both image loaders
     * stay as they were.
     */
    public void renewResLoader(String treeCode) {
        mResLoader = new ResourceLoader(mActivity.getApplicationContext(), treeCode);
        mResLoader.setCallback(this);
    }

    public void addImageSizeValue(int key, ImageSize value) {
        // Only keys 100 to 103 inclusive are stored; for example key 104 is ignored silently, and
        // a repeated key overwrites its earlier size.
        if (key >= 100 && key <= 103) {
            mImageSizeMap.put(key, value);
        }
    }

    /**
     * 资源文件下载失败
     */
    private void onResDownloadFailed() {
        // The error dialog is shown with back false, so the activity stays open after it is
        // dismissed.
        hideProgressDialog();
        showMsgDialog(mActivity.getString(R.string.res_download_err_message), false);
    }

    @Override
    public void onResourceDownloadFinish(int errcode, ResourceObject result) {
        // Forwards the tree result unchanged; the busy indicator is not hidden here.
        mCallback.onResourceDownloadFinish(errcode, result);
    }

    @Override
    public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // Forwards each finished image unchanged to the callback.
        mCallback.onLoadImageComplete(resultcode, imageUri, loadedImage);
    }

    @Override
    public void onLoadJobComplete(int resultcode) {
        // The busy indicator shown by loadResourceObject is hidden when the image job completes,
        // not when the tree finishes.
        hideProgressDialog();
        mCallback.onLoadJobComplete(resultcode);
    }

    /**
     * 无网络情况下的处理:需要重新联网
     */
    public void onNoNetWorkConnect(boolean back) {
        // While Project.isAms() is true, no dialog is shown at all.
        if (!Project.isAms()) {
            showMsgDialog(mActivity.getString(R.string.server_err_nw_failed), back);
        }
    }

    /**
     * 显示信息对话框(退出当前画面)
     * 
     * @param message
     *            显示消息
     * @param back
     *            是否退出当前画面
     * */
    public void showMsgDialog(String message, final boolean back) {

        // When mIsShowing is false the message is discarded, not queued.
        if (mIsShowing) {

            // Dismisses before finishing so the dialog does not outlive its activity.
            final WinCrmDialog dialog = new WinCrmDialog(mActivity, 1);
            dialog.setMessage(message);
            dialog.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (back) {
                        mActivity.finish();
                    }
                }
            });
            dialog.show();

        }
    }

    /**
     * 显示忙等待圈
     */
    public void showProgressDialog() {
        // A new dialog is created only if none exists; any exception from show is swallowed, and
        // the next call retries with the same instance.
        if (mIsShowing) {
            if (mProgressDialog == null) {
                mProgressDialog = new WinCrmProgressDialog(mActivity, 0,
                        R.string.start_activity_waiting);
            }
            if (!mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.show();
                } catch (Exception e) {
                    // 忽略显示失败
                }
            }
        }
    }

    /**
     * 显示忙等待圈
     * 
     * @param resid
     *            提示信息
     */
    public void showProgressDialog(int resid) {
        // resid applies only when no dialog exists yet; unlike the no-argument overload,
        // exceptions from show propagate.
        if (mIsShowing) {
            if (mProgressDialog == null) {
                mProgressDialog = new WinCrmProgressDialog(mActivity, 0, resid);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 显示忙等待圈
     * 
     * @param aContext
     *            Activity的上下文
     * @param aMessage
     *            提示信息
     */
    public void showProgressDialog(Context aContext, String aMessage) {
        // The message applies only when a new dialog is created; an existing dialog keeps its
        // earlier text.
        if (mIsShowing) {
            if (mProgressDialog == null) {
                mProgressDialog = new WinCrmProgressDialog(mActivity, null, aMessage);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 隐藏忙等待圈
     */
    public void hideProgressDialog() {
        // Does nothing while the activity is finishing, and the reference is kept in that case;
        // otherwise the dialog is dismissed and dropped so the next show builds a fresh one.
        if ((null != mActivity) && !mActivity.isFinishing() && (null != mProgressDialog) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

    }

    /**
     * 下载资源文件
     */
    public void loadResourceObject() {
        // The busy indicator appears first; mUseCache selects whether the loader reads from the
        // cache.
        showProgressDialog();
        if (!mUseCache) {
            mResLoader.loadResourceObjectWithoutCache();
        } else {
            mResLoader.loadResourceObject();
        }
    }

    /**
     * 列表节点图片下载
     * 
     * @param resObj
     *            资源对象
     * @param loadImgType
     *            下载图片类型
     * @param imagesize
     *            下载图片大小
     * @param loadImgOpts
     *            下载图片选项
     */
    public void loadAllChildsImage(ResourceObject resObj, int loadImgType, ImageSize imagesize,
            DisplayImageOptions loadImgOpts) {
        // Delegates to the node image loader; completion arrives at
        // onLoadImageComplete/onLoadJobComplete.
        mResourceImageLoader.loadAllChildsImage(resObj, loadImgType, imagesize, loadImgOpts);
    }

    public void loadImageByType(ResourceObject resObj, int loadImgType, ImageSize imagesize, DisplayImageOptions loadImgOpts) {
        // Delegates one image type for the given node to the node image loader.
        mResourceImageLoader.loadImageByType(resObj, loadImgType, imagesize, loadImgOpts);
    }

    /**
     * 加载所有图片资源
     * 
     * @param resObj
     *            资源对象
     * @param imagesize
     *            下载图片大小
     * @param loadImgOpts
     *            下载图片选项
     */
    protected void loadAllImage(ResourceObject resObj, ImageSize imagesize, DisplayImageOptions loadImgOpts) {
        // Uses a single target size for every image of the node.
        mResourceImageLoader.loadAllImage(resObj, imagesize, loadImgOpts);
    }

    /**
     * 加载所有图片,回调的大小将以接收到的大小为标准<br>
     * 不会判断图片加载所需大小是否小于原尺寸
     * 
     * @param resObj
     *            资源对象
     * @param loadImgOpts
     *            下载图片选项
     */
    public void loadAllImageWithImageSize(ResourceObject resObj, DisplayImageOptions loadImgOpts) {
        // Uses the per-type sizes stored by addImageSizeValue instead of a single size.
        mResourceImageLoader.loadAllImage(resObj, mImageSizeMap, loadImgOpts);
    }

    /**
     * 加载操作按钮
     */
    public void loadAllTitleActionImage(DisplayImageOptions loadImgOpts) {
        if (mTitleImageLoader != null) {
            // Both title icons are requested at a fixed 90 by 60 size; only action objects already
            // recorded by the handle methods are loaded.
            ImageSize imageSize = new ImageSize(90, 60);
            if (mTitleLeftObj != null) {
                mTitleImageLoader.loadAllActionImage(mTitleLeftObj, imageSize, loadImgOpts);
            }

            if (mTitleRigthObj != null) {
                mTitleImageLoader.loadAllActionImage(mTitleRigthObj, imageSize, loadImgOpts);
            }
        }
    }

    /**
     * 获取指定节点已加载的图片
     * 
     * @param resobj
     *            节点
     * @param type
     *            图片类型
     * @return 已加载的图片，未加载时为null
     */
    public Bitmap getLoadedBitmap(ResourceObject resobj, int type) {
        // Returns null when the node has no URL for the type, or when that image has not been
        // loaded yet.
        Bitmap bmp = null;
        String url = mResourceImageLoader.getImageUrl(resobj, type);

        if (url != null && !url.equals("")) {
            bmp = mResourceImageLoader.getLoadedImage(url);
        }

        return bmp;
    }

    public int getColor(String color) {
        int ret = Color.WHITE;
        if (!TextUtils.isEmpty(color)) {
            // An empty or null string gives white; a value Color.parseColor cannot read, such as
            // "red1", throws IllegalArgumentException.
            ret = Color.parseColor(color);
        }
        return ret;
    }

    public int getTitleColor(ResourceObject resobj) {
        int tvColor = Color.WHITE;
        if (resobj != null) {
            // A null node gives white; a non-null node must have resource data, since getResData
            // is dereferenced without a check.
            String strColor = resobj.getResData().getTitleColor();
            if (!TextUtils.isEmpty(strColor)) {
                tvColor = Color.parseColor(strColor);
            }
        }

        return tvColor;
    }

    /**
     * 获取右侧按钮文字颜色
     * 
     * @param resobj
     *            当前对象
     * @return 字体颜色
     */
    public int getTitleBtnColor(ResourceObject resobj) {
        int tvColor = Color.WHITE;
        if (resobj != null) {
            // Same rule as getTitleColor, but reads the button color field.
            String strColor = resobj.getResData().getTitleBtnColor();
            if (!TextUtils.isEmpty(strColor)) {
                tvColor = Color.parseColor(strColor);
            }
        }

        return tvColor;
    }

    /**
     * 左侧显示操作按钮
     * 
     * @param title
     *            标题对象
     */
    public void handleLeftActions(ResourceObjTitle title, TitleBarView titleBarView) {

        // The title bar is captured only on the first call from either handle method; a different
        // view passed later is ignored.
        if (mTitleBarView == null) {
            this.mTitleBarView = titleBarView;
        }

        final List<ResourceObject> leftObjs = title.getLeftObjs();

        // A null or empty list leaves the left button exactly as it was.
        if (leftObjs != null && leftObjs.size() > 0) {

            mTitleBarView.setBackBtnVisiable(View.VISIBLE);

            if (leftObjs.size() == 1) {

                mTitleLeftObj = leftObjs.get(0);

                // 设置左按钮图标或图片
                String normal = mTitleLeftObj.getAction().getNormalUrl();
                String press = mTitleLeftObj.getAction().getPressedUrl();

                // With both icon URLs the button stays invisible until setTitleActionImg applies
                // the loaded icons; otherwise the default close selector is used.
                if (!TextUtils.isEmpty(normal) && !TextUtils.isEmpty(press)) {
                    // 当下载了图标的情况下，图片替换上后自动设置为能显示状态
                    mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
                } else {
                    mTitleBarView.setBackBackgroud(R.drawable.selector_btn_cmmn_close);
                }

                // 文字
                if (!mLeftIcon) {
                    mTitleBarView.setBackTitle(title.getLeftTitle());
                }
                mTitleBarView.setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mTitleLeftObj is read at click time, so a later handleLeftActions call
                        // changes what this listener reports.
                        mCallback.onTitleLeftBtnClicked(mTitleLeftObj);
                    }
                });

            } else {

                // With several left actions only the background changes; no listener is set and
                // mTitleLeftObj is not updated.
                mTitleBarView.setBackBackgroud(R.drawable.selector_btn_cmmn_draw_right);

            }
        }

    }

    /**
     * 判断右侧按钮个数
     * 
     * @param title
     *            标题对象
     */
    public void handleRightObjs(final ResourceObjTitle title, TitleBarView titleBarView) {

        if (mTitleBarView == null) {
            this.mTitleBarView = titleBarView;
        }
        final List<ResourceObject> rightObjs = title.getRightObjs();

        if (rightObjs != null && rightObjs.size() > 0) {

            mTitleBarView.setRightBtnVisiable(View.VISIBLE);

            if (rightObjs.size() == 1) {
                mTitleRigthObj = rightObjs.get(0);

                // 是否有可能是service的末节点
                while (!mTitleRigthObj.getResData().isLeaf()) {
                    String dk = mTitleRigthObj.getResData().getDefault();
                    String ignore = mTitleRigthObj.getResData().getIgnore();
                    boolean checkIgnore = false;
                    if (!TextUtils.isEmpty(dk)) {
                        if ("0".equals(dk)) {
                            // 默认为非
                            checkIgnore = true;
                        } else if ("1".equals(dk)) {
                            // 默认为是
                            checkIgnore = UserManager.getUserManager(mActivity).isLogin();
                        }
                    }

                    if (checkIgnore) {
                        if (!TextUtils.isEmpty(ignore)) {
                            if ("0".equals(ignore)) {
                                // 非登陆情况下不显示
                                break;
                            } else if ("1".equals(ignore)) {
                                // 登陆情况下不显示
                                if (mTitleRigthObj.getChild(0) != null)
                                    mTitleRigthObj = mTitleRigthObj.getChild(0);
                                else
                                    break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                if (!mRightIcon) {
                    // If no descent happened the title's right text is used; otherwise the name of
                    // the node reached is shown.
                    mTitleBarView.setRightBtnTitle(mTitleRigthObj == rightObjs.get(0)
                            ? title.getRightTitle() : mTitleRigthObj.getResData().getName());
                }
                // The listener captures the node reached now, not the field, so later changes to
                // mTitleRigthObj do not affect it.
                mTitleBarView.setRightBtnListener(new SingleRigthBtnClickListener(mTitleRigthObj));

                return;
            }

            // With several right actions the button opens a drop-down menu that is rebuilt on each
            // click from the same list.
            mTitleBarView.setRightBackground(R.drawable.selector_btn_cmmn_menu_more);
            mTitleBarView.setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuDropDownView mDropDownMenu = new MenuDropDownView(mActivity);
                    List<MenuDropDownView.ItemData> items = new ArrayList<MenuDropDownView.ItemData>();
                    int i = 0;
                    for (ResourceObject obj : rightObjs) {
                        MenuDropDownView.ItemData item = new MenuDropDownView.ItemData();
                        // Item IDs run 0 to n-1 in list order, matching the positions used by the
                        // click handler.
                        item.itemID = i++;
                        item.itemName = obj.getResData().getName();
                        items.add(item);
                    }
                    mDropDownMenu.setAdapterData(items);
                    mDropDownMenu.setListItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes rightObjs directly, which relies on items having
                            // been added in the same order.
                            mCallback.onDropMenuClicked(rightObjs.get(position));
                        }
                    });

                    mDropDownMenu.showAsDropDown(v);
                }
            });

            return;
        } else if (!TextUtils.isEmpty(title.getRightTitle())) {

            // With no right actions but a right title, a text-only button is shown without images
            // and without a listener set here.
            mTitleBarView.setRightBtnVisiable(View.VISIBLE);
            mTitleBarView.setRightBtnResource(title.getRightTitle(), null, null);
        }
    }

    /**
     * 右侧单个点击处理<br>
     * <br>
     */
    private class SingleRigthBtnClickListener implements View.OnClickListener {

        /**
         * The node reported on click, fixed when the listener is created.
         */
        ResourceObject resObj;

        public SingleRigthBtnClickListener(ResourceObject obj) {
            this.resObj = obj;
        }

        @Override
        public void onClick(View v) {
            mCallback.onTitleRigthBtnClicked(resObj);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Requires initData to have run, since mResLoader and mResourceImageLoader are not
        // null-checked; clearing the size map means sizes must be added again before reuse.
        mResLoader.removeCallback();
        mResourceImageLoader.release();
        if (mTitleImageLoader != null) {
            mTitleImageLoader.release();
        }
        mImageSizeMap.clear();
    }

}
