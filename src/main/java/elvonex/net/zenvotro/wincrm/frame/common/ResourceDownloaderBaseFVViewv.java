/*
 * Builds list views whose screen comes from a downloaded resource object. onCreate reads the tree,
 * FC and FV codes from the arguments, creates a ResourceDownloaderBaseCore with the callback
 * below, then sets up image options and a view-statistics event. onResume asks the core for its
 * loading state and then starts a download, shows progress, or rebuilds the title bar and
 * refreshes. Core callbacks come back into this class: a finished download is posted to the core's
 * update handler, and the success path stores the object, builds the title bar and background, and
 * calls the subclass hook. Image-job results end in updateCurrentView, and onShow and
 * onHide/onPause time the statistics event.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol126;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.fvview.ListFVView;
import elvonex.net.zenvotro.wincrm.frame.main.BaseTabActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2300_QueryScore;

/**
 * UI需要下载资源包才能展示界面的FVView  
 * 流程 : (onCreate  初始数据， 包括fccode，  treecode,  并且调用doInit)
 *       (onResume  根据加载状态进行下载，或刷新界面；下载结果通过 ResourceDownLoaderBaseCoreCallback 回调)
 */
public abstract class ResourceDownloaderBaseFVViewv extends ListFVView   {

    /**
     * Used only to log a background colour that fails to parse.
     */
    private static final String TAG = ResourceDownloaderBaseFVViewv.class.getSimpleName();
	/**
	 * 所在Activity
	 */
	public ResourceDownloaderBaseActivity mActivity;
	/**
	 * 资源管理核心类
	 */
	protected ResourceDownloaderBaseCore mResDownCore;
	/**
	 * 资源对象
	 */
	protected ResourceObject mResObj;
	/**
	 * 标题
	 */
	protected String mTitle;
	/**
	 * TreeCode
	 */
	protected String mTreeCode;
	/**
	 * 父TreeCode
	 */
	protected String mPTreeCode;
	/**
	 * 标题栏
	 */
	protected TitleBarView mTitleBarView;
	/**
	 * FVCode
	 */
	protected String mFvCode;
	/**
	 * FCCode
	 */
	protected String mFcCode;
	/**
	 * 图片加载配置，供子类用
	 */
	protected DisplayImageOptions mLoadImageOptions;
	/**
	 * Update 处理器
	 */
	protected Handler mUpdateHandler; 
	/**
	 * 图片宽度
	 */
	protected int mLoadImageWidth;
	/**
	 * 图片高度
	 */
	protected int mLoadImageHeight;
	/**
	 * 加载那种图片
	 */
	protected int mLoadImageType;
	/**
	 * 屏幕宽度
	 */
	protected int mScreenWidth;
	/**
	 * 背景图片加载器
	 */
	private ResourceImageLoader mBgImageLoader;
		
	/**
	 * View-statistics event created in onCreate; setPageInfo fills in its ids, onShow stamps the
	 * start time and onHide/onPause stamp the end time.
	 */
	private WinStatEvent mEvent;  
	
	/**
	 * The event is sent only once this is true. onCreate always reaches setPageId through
	 * setPageInfo, so it is set unless a subclass overrides those methods.
	 */
	private boolean mSetPageIdCalled = false;
	
	//自动动作处理
	private NaviEngine.executeListener mExecutor = new NaviEngine.executeListener() {

		// Every NaviEngine built in this class gets this listener, so actions the engine executes
		// itself end in onExecuteAction.
		@Override
		public void execute(ResourceObject resobj) {
			onExecuteAction(resobj);
			
		}
	};
	//返回按钮
    private View.OnClickListener leftBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Inside a tab activity, a show-home broadcast replaces back navigation, because the
            // tab host has nothing to pop.
            if (mActivity instanceof BaseTabActivity) {
                Intent intent = new Intent();
                intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_HOME");
                mActivity.sendBroadcast(intent);
            } else {
                NaviEngine.doJumpBack(mActivity);
            }
        }
    };
    /**
	 * 背景图片监听
	 */
	private ResourceImageLoader.ImageLoaderCallback mBgImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback() {
		
		// Only one background image is requested, so the job-level result is not needed.
		@Override
		public void onLoadJobComplete(int resultcode) {
			//do nothing
			
		}

		@Override
		public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
			//成功，设置背景图片，否则，设置背景颜色
			if (resultcode == ResourceImageLoader.RESULT_LOAD_IMAGE_SUCCESS) {
				BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), loadedImage);
				getLayoutView().setBackgroundDrawable(drawable);
			} else {
				setBgColor();
			}
		}
	};
	/**
	 * 资源下载管理类回调
	 */
	private ResourceDownloaderBaseCore.ResourceDownLoaderBaseCoreCallback mResDownCoreCallback = new ResourceDownloaderBaseCore.ResourceDownLoaderBaseCoreCallback() {
		
		// No dialog is shown from these hooks; the download outcome reaches the view through
		// onResourceDownloadFinish.
		@Override
		public void showSuccessDialog() {
			//Empty implement
		}
		
		@Override
		public void showFailDialog() {
			//Empty implement
		}
				
		@Override
		public void onUnhandledMsg(Message msg) {
			// Messages that the core's handler does not process are forwarded to the overridable
			// onUnhandledMessage.
			onUnhandledMessage(msg);
			
		}
		
		@Override
		public void onTitleRigthBtnClicked(ResourceObject obj) {
			// A blank FC code skips the click statistic. FC_4300 is recorded under a fixed event
			// name with a label looked up by that name; other codes are recorded under the code
			// itself. Navigation then runs with the clicked object as both source and target.
			if (!StringUtils.isBlank(obj.getFCCode())) {
				if ("FC_4300".equals(obj.getFCCode())) {
					WinStatUtils.AddClickEvent(mActivity, "FC-4210-ClickShare",AppUtils.getStringByName(mActivity, "FC-4210-ClickShare"));
				} else {
					WinStatUtils.AddClickEvent(mActivity, obj.getFCCode());
				}
			}
			NaviEngine navieng = new NaviEngine(obj, obj, mActivity);
			navieng.setExecuteListener(mExecutor);
			navieng.doAction();
			
		}
		
		@Override
		public void onTitleLeftBtnClicked(ResourceObject resobj) {
			// Unlike the right button, the current page object mResObj is the source and the
			// clicked object is the target.
			NaviEngine naviEngine = new NaviEngine(mResObj, resobj, mActivity);
			naviEngine.setExecuteListener(mExecutor);
			naviEngine.doAction();
		}

		@Override
		public void onResDownloadSuccessPre(ResourceObject obj) {
			// The object must be stored before the success path runs, because that path and
			// subclass hooks read mResObj.
			mResObj = obj;
			ResourceDownloaderBaseFVViewv.this.onResourceDownloadSuccessPre();
			
		}
		
		@Override
		public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
			ResourceDownloaderBaseFVViewv.this.onLoadImageComplete(resultcode, imageUri, loadedImage);
		}

		@Override
		public void onLoadJobComplete(int resultcode) {
			ResourceDownloaderBaseFVViewv.this.onLoadJobComplete(resultcode);
		}

		@Override
		public void onDropMenuClicked(ResourceObject obj) {
			// Unlike the right button, a blank FC code still falls through to the else branch and
			// is passed to AddClickEvent.
			if (!TextUtils.isEmpty(obj.getFCCode()) && "FC_4300".equals(obj.getFCCode())) {
				WinStatUtils.AddClickEvent(mActivity, "FC-4210-ClickShare", AppUtils.getStringByName(mActivity, "FC-4210-ClickShare"));
			} else {
				WinStatUtils.AddClickEvent(mActivity, obj.getFCCode());
			}
			NaviEngine navieng = new NaviEngine(obj, obj, mActivity);
			navieng.setExecuteListener(mExecutor);
			navieng.doAction();
		}

		@Override
		public void onResourceDownloadFinish(int errcode, ResourceObject result) {
			ResourceDownloaderBaseFVViewv.this.onResourceDownloadFinish(errcode, result);
			
		}
	};
	
	
    @Override
    public void onCreate(Activity activity, Bundle args) {
        super.onCreate(activity, args);
        // The cast requires the host to be a ResourceDownloaderBaseActivity; any other activity
        // throws ClassCastException here.
        mActivity =  (ResourceDownloaderBaseActivity) activity;
        mEvent = new WinStatEvent(1);
        
        // A missing key leaves the field null, and that null is passed on to the core and to the
        // statistics event.
        if (args.containsKey("treecode")) {
            mTreeCode = args.getString("treecode");
        }

        if (args.containsKey("fccode")) {
            mFcCode = args.getString("fccode");
        }
        
        if (args.containsKey("fvcode")) {
        	mFvCode = args.getString("fvcode");
        }

        if (args.containsKey("ptreecode")) {
            mPTreeCode = args.getString("ptreecode");
        }
        
        // FV_1ROUTE 时扩展 treecode
        if ("FV_1ROUTE".equals(mFvCode)) {
        	makeUpTreeCode(args);
        }
        
        // The core must exist before initData, which takes its update handler and sets its cache
        // flag. doInit runs after initData, so subclasses already see the handler, screen width
        // and image options.
        mResDownCore = new ResourceDownloaderBaseCore(mActivity, mResDownCoreCallback);
        mResDownCore.initData(mTreeCode, mPTreeCode);
        initData();
        doInit();
        setPageInfo(mFcCode, mTreeCode, mPTreeCode);
    }
    
    private void makeUpTreeCode(Bundle args) {
    	// Appends a two-letter suffix taken from stored preferences. For example, userid "u123",
    	// group "C7" and tree code "T_1" give userid "u", group "A" and tree code "T_1_uA". If
    	// either stored value is empty, the tree code is unchanged.
    	SharedPreferences preferences = mActivity.getSharedPreferences("user_information", Context.MODE_PRIVATE);
		String userid = preferences.getString("audia_userid", "");
		String groupid = preferences.getString("placeGroupNo", "");
		if (!TextUtils.isEmpty(userid)) {
			userid = userid.substring(0, 1);
		}
		
		if (!TextUtils.isEmpty(groupid)) {
			// Compares the character code, so first letters 'A' through 'I' map to "A". 'J' and
			// later letters, lowercase letters and digits map to "I".
			int groupInitial = groupid.charAt(0);
			if (groupInitial >= 'A' && groupInitial < 'J') {
				groupid = "A";
			} else {
				groupid = "I";
			}
		}
		
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(groupid)) {
			mTreeCode = mTreeCode + "_" + userid + groupid;
		}
    }
    
    protected void setPageInfo(String pageid, String tc, String ptc) {

        // The page id is the FC code, and the tree and parent tree codes identify the page in the
        // statistics event.
        setPageId(pageid);
        mEvent.setTc(tc);
        mEvent.setPtc(ptc);
    }


    protected void setPageId(String id) {
        mSetPageIdCalled = true;
        mEvent.setObjId(id);
    }
    
    
    //视图显示统计
    private void onViewShow() {
    	mEvent.setEventStartTime(System.currentTimeMillis());
    }
    
  //视图隐藏统计
    private void onViewHide() {
    	mEvent.setEventEndTime(System.currentTimeMillis());
    	// A view event is recorded on every hide or pause once a page id exists; onPause and
    	// onHide can each trigger one.
    	if(mSetPageIdCalled)
    		WinStatUtils.AddViewEvent(mActivity, mEvent);
    }
	

	/**
	 * Init
	 */
	public void doInit(){
		//empty implements
	}

	/**
	 * 加载图片完成后回调此方法
	 * @param resultcode 结果
	 * @param imageUri  图片URI
	 * @param loadedImage bitmap
	 */
	protected void onLoadImageComplete(int resultcode,String imageUri,Bitmap loadedImage){
		//Empty implement
	}
	
	/**
	 * 图片加载任务完成后回调
	 * @param resultcode 结果
	 */
	protected void onLoadJobComplete(int resultcode) {
		// The progress dialog is closed first. A busy loader goes to onLoaderBusy, and every other
		// code, including failures, goes on to refresh the view.
		hideProgressDialog();
		if ( resultcode == ResourceImageLoader.RESULT_LOAD_LOADER_BUSY) {
			onLoaderBusy();
		} else {
			onLoadJobComplete();
		}
	}
	
	/**
	 * 图片加载器Busy，可以在此时刷新界面
	 */
	protected void onLoaderBusy() {
		//Empty implement
	}
	
	
	
	/**
	 * 图片加载任务完成后回调，刷新界面
	 */
	protected void onLoadJobComplete() {
		updateCurrentView();
	}
	
	/**
	 * 初始化标题栏
	 * @param title 资源数据对象
	 */
	protected void initTitleBar(ResourceObjTitle title) {
		// A null title clears the text and hides both buttons, so stale buttons from an earlier
		// object do not stay visible.
		if (title == null) {
			mTitleBarView.setTitle("");
			mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
			mTitleBarView.setRightBtnVisiable(View.INVISIBLE);
		} else {
			// A null centre title leaves whatever text the bar already shows.
			if (title.getCenterTitle() != null) {
				mTitleBarView.setTitle(title.getCenterTitle());
			}	
			//左边动作按钮的显示和监听
			int leftAction = title.getLeftAction();
			// The left action code picks the button. Codes 0 and 1 behave alike: back button,
			// leftBtnClick and the left title. Codes 2 and 3 are set up by the core. Code 4 shows
			// a drawer-style button that broadcasts a show-left-tab action. Any other value hides
			// the button.
			switch (leftAction) {
			case 0:
				mTitleBarView.setBackBtnVisiable(View.VISIBLE);
				mTitleBarView.setBackListener(leftBtnClick);
				mTitleBarView.setBackTitle(title.getLeftTitle());
				break;
			case 1:
				mTitleBarView.setBackBtnVisiable(View.VISIBLE);
				mTitleBarView.setBackListener(leftBtnClick);
				mTitleBarView.setBackTitle(title.getLeftTitle());
				break;
			case 2:
			case 3:	
				handleLeftActions(title);
				break;
			case 4:
			    View.OnClickListener listener = new View.OnClickListener() {
			        @Override
                    public void onClick(View v) {
                          Intent intent = new Intent();
			              intent.setAction("elvonex.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB");
			              mActivity.sendBroadcast(intent);
                    }
			    };
                mTitleBarView.setBackBtnVisiable(View.VISIBLE);
                mTitleBarView.setBackListener(listener);
                mTitleBarView.setBackTitle("");
                // Code 4 has an empty title and its own background drawable, so it looks different
                // from the back button.
                mTitleBarView.setBackBackgroud(R.drawable.selector_btn_cmmn_draw_right);

			    break;	
			default:
				mTitleBarView.setBackBtnVisiable(View.INVISIBLE);
				break;
			}
			//右边动作按钮的显示和监听
			handleRightObjs(title);
		}
	}
	
	/**
	 * 处理标题栏左按钮FV/FC 场景
	 * @param title
	 */
	protected void handleLeftActions(ResourceObjTitle title) {
		// Protected, so subclasses can replace how codes 2 and 3 are wired.
		mResDownCore.handleLeftActions(title, mTitleBarView);
	}
	
	/**
	 *处理标题栏右按钮
	 */
	private void handleRightObjs(ResourceObjTitle title) {
		mResDownCore.handleRightObjs(title, mTitleBarView);
	}
	
	
	/**
	 * 自动动作响应执行
	 */
	protected void onExecuteAction(ResourceObject obj) {
		//进入FC-2180 直接调用  协议126
		if ("FC_2180".equals(obj.getFCCode())) {
			// FC_2180 sends protocol 126 for the current user id, so the user manager must already
			// hold user info.
			WinProtocol126 protocol126 = new WinProtocol126(mActivity, UserManager.getUserManager(mActivity).getUserInfo().getId());
			protocol126.setCallback(new WinProtocolBase.onResultCallback() {
				
				@Override
				public void onProtocolResult(int resultCode, Response response, String message) {
					// mError 0 means success. Success shows a two-button dialog whose listener
					// opens FC_2300_QueryScore with a flip animation and then closes the dialog.
					// Any other value shows a plain failure dialog.
					if (response.mError == 0) {
						final WinCrmDialog dialog = new WinCrmDialog(mActivity, 2);
						dialog.setMessage(mActivity.getString(R.string.checkin_success));
						dialog.setOkBtnTitle(mActivity.getString(R.string.query));
						dialog.setCancelBtnTitle(mActivity.getString(R.string.ok));
						dialog.setButtonOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mActivity, FC_2300_QueryScore.class);
								NaviEngine.doJumpForward(mActivity, intent, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						final WinCrmDialog dialog = new WinCrmDialog(mActivity);
						dialog.setMessage(mActivity.getString(R.string.checkin_failed));
						dialog.show();
					}
					
				}
			});
			protocol126.sendRequest(true);
		} else {
			// Any other FC code only shows a short toast and runs no action.
			Toast.makeText(mActivity, "please add this execution in ResourceDownloaderBaseFVViewv # file: onExecuteAction method.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 获得Title颜色
	 */
	protected int getTitleColor(ResourceObject resobj) {
	    // Colour rules live in the core; these wrappers let subclasses read them without holding
	    // the core.
	    return  mResDownCore.getTitleColor(resobj);
	}
	
	/**
	* 获得Title按钮颜色
	*/
     protected int getTitleBtnColor(ResourceObject resobj) {
	    return  mResDownCore.getTitleBtnColor(resobj);
    }
	

	/**
	 * 资源下载结束后回调
	 */
	protected void onResourceDownloadFinish(int errcode, ResourceObject result) {
		Message msg;
		// Success needs both RESULT_OK and a non-null object, which travels in msg.obj. The core's
		// handler then handles the result on the handler's thread.
		if (errcode == ResourceLoader.RESULT_OK && result != null) {
			msg = mUpdateHandler.obtainMessage(ResourceDownloaderBaseCore.RESOURCE_DOWNLOAD_SUCCESS);
			msg.obj = result;
		} else {
			msg = mUpdateHandler.obtainMessage(ResourceDownloaderBaseCore.RESOURCE_DOWNLOAD_FAILED);
		}
		mUpdateHandler.sendMessage(msg);
	}
	
	
	/**
	 * 数据初始化
	 */
	private void initData() {
	    // The handler belongs to the core, so this must run after mResDownCore is created.
	    mUpdateHandler = mResDownCore.getUpdateHandler();
		setScreenWidth();
		setDefaultImageLoadConfig();	
	}
	
	/**
	 * 初始化图片加载配置
	 */
	private void setDefaultImageLoadConfig() {	
		// Images default to screen width with height 0, and subclasses can change both before
		// loading. Options come from the getImageLoaderOptions hook.
		mLoadImageWidth = mScreenWidth;
		 mLoadImageHeight = 0;
		 mLoadImageOptions = getImageLoaderOptions();
		 mLoadImageType = ResourceUtils.RES_IMAGE_TYPE_RES;
		 // An argument "cache" equal to "1" turns the cache off; a missing key or any other value
		 // leaves it on.
		 String cache = getBundleArgs().getString("cache");
		 mResDownCore.setUseCache(!"1".equals(cache));
	}
	
	
	public ResourceImageLoader getResourceImageLoader() {
	    return mResDownCore.getResourceImageLoader();
	}
	
	/**
	 * 是否使用缓存
	 * @param usecache true，使用 fase ，不使用
	 */
	protected void setUseCache(boolean usecache) {
	    mResDownCore.setUseCache(usecache);
	}
	

	@Override
    public void onShow() {
        super.onShow();
        // Marks the start of the view-statistics interval.
        onViewShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Closes the interval and may record the event.
        onViewHide();
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The core is told the view is visible before any load starts, and onPause clears the flag
	    // again.
	    mResDownCore.setIsShowing(true);
	    int loadingstate = mResDownCore.getLoadingState();
	    // IDLE starts a download, LOADING only shows progress, and FINISH rebuilds from the object
	    // already held.
	    if(loadingstate == ResourceLoader.IDLE){
	        mResDownCore.loadResourceObject();
	      
	    } else if(loadingstate == ResourceLoader.LOADING) {
	        showProgressDialog();
	    } else if(loadingstate == ResourceLoader.FINISH){
	    	initTitleBar(mResObj.getTitle());
	    	boolean reload = false;
	    	//存在不属于当前对象、且不以城市代码结尾的Child时，重新下载
	    	ArrayList<ResourceObject> childs = mResObj.getAllChilds();
	    	if (childs != null && childs.size() > 0) {
				for (ResourceObject obj : childs) {
					// A child forces a reload when its parent tree code is not this object's tree
					// code and its tree code does not end with the city code. For example, with
					// object "T1", child parent "T0", child code "T0_X" and city code "021", a
					// reload starts.
					if (!obj.getParentTreeCode().equals(mResObj.getTreeCode())
							&& !obj.getTreeCode().endsWith(WinCRMApp.getCityCode())) {
						reload = true;
						break;
					}
				}
				if (reload) {
					mResDownCore.loadResourceObject();
				}
			} 
	    	// The view is refreshed only when no reload was started; after a reload, the download
	    	// callbacks refresh it.
	    	if(!reload){
	    		updateCurrentView();
	    	}
	    }
	}
	
	@Override
    public void onPause() {
	    super.onPause();
	    mResDownCore.setIsShowing(false);
        // Pausing also ends the view interval, so leaving the activity records the event even
        // without onHide.
        onViewHide();
	}
	
	/**
	 * 设置desp
	 * @param desp
	 */
	private void setPageDesp(String desp) {
		mEvent.setDescription(desp);
	}
	


	/**
	 * 对未处理的消息进行回调
	 * @param msg
	 */
	protected void onUnhandledMessage(Message msg) {
		//Eepty implement
	}
	
	/**
	 * 资源下载成功前回调
	 */
	private void onResourceDownloadSuccessPre() {	
		// The description comes from the centre title. The steps run in order: title bar, subclass
		// success hook, title action images, then background.
		if (mResObj.getTitle() != null) {
			setPageDesp(mResObj.getTitle().getCenterTitle());
		}
		initTitleBar(mResObj.getTitle());
		onResourceDownloadSuccess();
		mResDownCore.loadAllTitleActionImage(mLoadImageOptions);
		if (mResObj.getResData() != null) {
		    if (!StringUtils.isBlank(mResObj.getResData().getBgImage())) {
		    	// Created on first use and reused on later downloads, so the callback is attached
		    	// only once.
		    	if (mBgImageLoader == null) {
		    		mBgImageLoader = new ResourceImageLoader(mActivity);
		    		mBgImageLoader.setImageLoaderCallback(mBgImageLoadCallback);
		    	}	
		    	ArrayList<String> urls = new ArrayList<String>();
		    	urls.add(mResObj.getResData().getBgImage());
		    	// The background is requested at full screen size with no display options.
		    	mBgImageLoader.loadImageByUrl(urls, new ImageSize(AppUtils.getScreenWidth(mActivity), AppUtils.getScreenHeight(mActivity)), null);
		    } else {
		    	setBgColor();
		    }
		} else {
			// Without resource data, the background is plain white.
			setDefaultBgColor();
		}
		
	}
	
	/**
	 * 设置默认背景颜色
	 */
	private void setDefaultBgColor() {
		 getLayoutView().setBackgroundColor(Color.WHITE);
	}
	
	/**
	 *设置背景颜色
	 */
	private void setBgColor() {
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws for others
		// such as "#12"; the error is logged and the background becomes white.
		String colorTxt = mResObj.getResData().getBgColor();
		if(!StringUtils.isBlank(colorTxt)){		
			int color = 0;
	    	try {
				color = Color.parseColor(mResObj.getResData().getBgColor());
				getLayoutView().setBackgroundColor(color);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				setDefaultBgColor();
			}
		} else {
			setDefaultBgColor();
		}
	}
	
	/**
	 * 资源下载成功
	 */
	protected abstract void onResourceDownloadSuccess();
	/**
	 * 刷新界面
	 */
	public abstract void updateCurrentView();

	
	/**
	 * 资源下载失败回调
	 */
	protected void onResourceDownloadFailed() {
		// Closes progress, then shows the error text; false means dismissing the message does not
		// navigate back.
		hideProgressDialog();
		showMsgDialog(mActivity.getString(R.string.res_download_err_message), false);
	}
	
	/**
	 * 获得屏幕宽度
	 * @return
	 */
	public int getScreenWidth() {
		return mScreenWidth;
	}
	
	/**
	 * 设置屏幕宽度
	 */
	public int setScreenWidth() {
		// Read at call time from AppUtils, so calling it again after a rotation updates the value.
		mScreenWidth = AppUtils.getScreenWidth(mActivity);
		return mScreenWidth;
	}
	
	/**
	 * 设置加载图片的宽
	 * @param imagewidth 图片宽度
	 */
	public void setImageWidth(int imagewidth) {
		mLoadImageWidth = imagewidth;
	}
	/**
	 *获得加载图片的宽度
	 */
	public int getImageWidth() {
		return mLoadImageWidth;
	}
	
	/**
	 * 设置加载图片的高度
	 * @param imageheight
	 */
	public void setImageHeight(int imageheight) {
		mLoadImageHeight = imageheight;
	}
	/**
	 * 获得加载图片高度
	 */
	public int getImageHeight() {
		return mLoadImageHeight;
	}
	
	/**
	 *设置加载图片的类型
	 * @param loadimagetype
	 */
	public void setLoadImageType(int loadimagetype) {
		mLoadImageType = loadimagetype;
	}
	/**
	 *获得加载图片的类型
	 */
	public int getLoadImageType() {
		return mLoadImageType;
	}
	
	/**
	 * 设置IMAGE加载配置
	 * @return
	 */
	protected DisplayImageOptions getImageLoaderOptions() {
		// Hook for subclasses; the default null is passed on to every image-loading call that uses
		// mLoadImageOptions.
		return null;
	}
	
	protected void doUnInit() {
		//Empty implement
	}
	
	/**
	 * 加载当前对象 所有Childs图片
	 */
	protected void loadAllChildsImage() {
		// Size is built at call time, so setImageWidth and setImageHeight must be called before
		// this to take effect.
		ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
		mResDownCore.loadAllChildsImage(mResObj, mLoadImageType, imagesize, mLoadImageOptions);
	}
	
	/**
	 * 根据加载类型加载当前对象 图片
	 */
	protected void loadImageByType() {
		ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
		mResDownCore.loadImageByType(mResObj, mLoadImageType, imagesize, mLoadImageOptions);
	}
	
	/**
	 * 加载当前对象 所有图片
	 */
	protected void loadAllImage() {
		ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
		mResDownCore.loadAllImage(mResObj, imagesize, mLoadImageOptions);
	}
	
	/**
	 * 加载当前对象 child的动作图片
	 */
	protected void loadAllChildsActionImage() {
		// Child action images load with no size and no options, unlike the other loaders here.
		mResDownCore.getResourceImageLoader().loadAllChildsActionImage(mResObj, null, null);
	}
	
	/**
	 * 根据UriList加载图片
	 * @param urls urilist
	 */
	protected void loadAllImageByUrl(ArrayList<String> urls) {
		ImageSize imagesize = new ImageSize(mLoadImageWidth, mLoadImageHeight);
		// Uses the same width, height and options as the other loaders in this class.
		mResDownCore.getResourceImageLoader().loadImageByUrl(urls, imagesize, mLoadImageOptions);
	}
	
	/**
	 * 获得已加载的bitmap
	 * @param resobj 对象
	 * @param uritype URI类型
	 * @return
	 */
	protected Bitmap loadBitmapByType(ResourceObject resobj, int uritype) {
		// Only returns a bitmap the core has already loaded; nothing is fetched here.
		return mResDownCore.getLoadedBitmap(resobj, uritype);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The core is released before the subclass hook doUnInit runs.
	    mResDownCore.release();
	    doUnInit();
	}
	
	
	/**
	 * 显示信息
	 * @param message
	 * @param back 点击后是否返回
	 */
	protected void showMsgDialog(String message, boolean back) {
	    // Dialog and progress display are handled by the core, so the view and its callbacks share
	    // one progress dialog.
	    mResDownCore.showMsgDialog(message, back);
	}
	/**
	 * 显示进度条
	 */
	protected void showProgressDialog() {
	    mResDownCore.showProgressDialog();
	}
	
	/**
	 * 显示进度条
	 * @param context
	 * @param msg
	 */
	protected void showProgressDialog(Context context,String msg) {
	    mResDownCore.showProgressDialog(context,msg);
	}
	/**
	 * 隐藏进度条
	 */
	protected void hideProgressDialog(){
	    mResDownCore.hideProgressDialog();
	}
}
