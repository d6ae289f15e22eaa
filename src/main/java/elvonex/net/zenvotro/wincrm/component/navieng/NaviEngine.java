/*
 * Turns a resource object's action into navigation. doAction plays the resource's media and then
 * handles one of the two tree-code referral codes. Otherwise it dispatches on the action type to
 * an add-on launch or download, a normal activity looked up by function code, a web activity, or a
 * NaviExecutor run. Every activity jump carries a bundle built from the resource and parent fields
 * plus optional extra params, and goes through the static helpers that pair startActivity or
 * finish with a transition. Normal jumps can instead embed the activity through a
 * LocalActivityManager when the bundle asks for it, which needs setDecorViewListener to have been
 * called first.
 */
package elvonex.net.zenvotro.wincrm.component.navieng;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.audio.AudioPlayManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.installer.AppInstaller;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjAction;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.frame.common.WebActionCommonActivity;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.FC_4210_ContentMgrActivity;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class NaviEngine {
	/**
	 * Animation codes read by jumpAnimation; any other value leaves the platform's default
	 * transition in place.
	 */
	public static final int NAVI_ANIMATION_FADE	  			= 0;
	public static final int NAVI_ANIMATION_FLIP_FROM_LEFT	= 1;
	public static final int NAVI_ANIMATION_FLIP_FROM_RIGHT	= 2;
	/**
	 * Bundle key whose true value makes doJumpToNormal embed the activity and hand its decor view
	 * to the listener instead of starting it.
	 */
	public static final String ACTIVITY_DECTOR_VIEW = "dectorView";

    /** 持有该引用的父activity，将继承其LocalActivityManager 获取decorview*/
    protected LocalActivityManager mLocalActivityManager = null;

	public static final String TAG = NaviEngine.class.getSimpleName();
	
	private ResourceObject mResObj;
	private ResourceObject mParentResObj;
	private ResourceObjAction mAction;
	
	private Activity mParentActivity;

    private NaviDecorView decorViewListener;
    
	/**
	 * Optional string copied into every built bundle under WINCRM_EXTRA_PARAMS when non-empty; set
	 * through setExtraParams before a jump.
	 */
	private String mBundleExtraParams = null;
	private FcFvXMLManager mFcfvManager;
	
	private executeListener mExecuteListener;
	/**
	 * Callback handed to NaviExecutor for execute-type actions; it stays null unless
	 * setExecuteListener was called.
	 */
	public interface executeListener {
		public void execute(ResourceObject resobj);
	}
	
	public void setExecuteListener(executeListener listener) {
		mExecuteListener = listener;
	}
	
	public void removeExecuteListener() {
		mExecuteListener = null;
	}
	
	public void doAction(Bundle localbundle) {
        // This check guards only this entry point; doActionForResult calls the private method
        // directly, where the referral codes still work without an action and the type dispatch is
        // skipped.
        if (null != mAction ) {
		    doAction(localbundle, -1);
        }
	}
	
	/**
	 * A requestCode of -1 means a plain startActivity; any other value starts the target for a
	 * result with that code.
	 */
	private void doAction(Bundle localbundle, int requestCode) {

        // Media plays before, and regardless of, the navigation chosen below.
        if (!StringUtils.isBlank(mResObj.getResData().getMedia())) {
            AudioPlayManager audioPlayer = AudioPlayManager.getInstance(mParentActivity);
            audioPlayer.play(mResObj.getResData().getMedia());
        }

		if ( "FC_REFER".equalsIgnoreCase(mResObj.getFCCode())) {
			String treecode = mResObj.getResData().getSapCode();
			NaviTreecodeJump ntjump = new NaviTreecodeJump(mParentActivity);
			ntjump.doJump(treecode);
		} else if ("FC_REFER_CON".equalsIgnoreCase(mResObj.getFCCode())) {
			// The city code is appended to the resource's tree code, e.g. tree code "A1" and city
			// code "C9" jump to "A1C9".
			String treecode = mResObj.getTreeCode()+WinCRMApp.getCityCode();
			NaviTreecodeJump ntjump = new NaviTreecodeJump(mParentActivity);
			ntjump.doJump(treecode);
		} else if ( null != mAction ) {
			
			if ( ResourceObjAction.ADD_ON_TYPE == mAction.getType() ) {
				WinStatUtils.AddClickEvent(mParentActivity, mAction.getTarget(), mAction.getName());
				doJumpToAddOn(localbundle);
			} else if ( ResourceObjAction.NORMAL_TYPE == mAction.getType() ) {
            	doJumpToNormal(localbundle, requestCode);
            } else if ( ResourceObjAction.WEB_TYPE == mAction.getType() ) {
            	doJumpToWeb(localbundle, requestCode);
            }else if ( ResourceObjAction.EXECUTE_TYPE == mAction.getType() ) {
				WinStatUtils.AddClickEvent(mParentActivity, mResObj.getFCCode(), mResObj.getResData().getName());
            	new NaviExecutor(mParentActivity, mResObj, mExecuteListener).execute();
            }
		}
	}
	
	public void doAction() {
		doAction(null);
	}
	
	public void doActionForResult(int requestCode) {
		doAction(null, requestCode);
	}
	
	/**
	 * Same as doAction(Bundle), so it also does nothing when there is no action.
	 */
	public void doJump(Bundle localbundle, int animations) {
		doAction(localbundle);
	}
	
	public void doJump(int animations) {
		doAction();
	}
	
	public NaviEngine(ResourceObject parentobj, ResourceObject resobj, Activity acvt) {
		mParentResObj = parentobj;
		mResObj = resobj;
		mParentActivity = acvt;
		mFcfvManager = FcFvXMLManager.getInstance(acvt);
		
		// A resource with no action of its own inherits its parent's action; buildBundle and the
		// dispatch then use it.
		mAction = mResObj.getAction();
		
		if ( mAction == null && mParentResObj != null ) {
			mAction = mParentResObj.getAction();
		}
	}
	
	private void doJumpToAddOn(Bundle localbundle) {
		String packageName = mAction.getTarget();
		if (!TextUtils.isEmpty(packageName)) {
            boolean bInstall = false;
            String andPkgName = "";
            // Example: target "com.a|com.b" with only com.b installed launches com.b; if neither
            // is installed, NaviAddon resolves a download.
            String[] packages = packageName.split("\\|");
            if (packages != null && packages.length > 0) {
                for (String p : packages) {
                    bInstall = AppInstaller.isInstall(mParentActivity.getPackageManager(), p);
                    if (bInstall) {
                        andPkgName = p;
                        break;
                    }
                }
            }
            if (bInstall) {
                PackageManager pack = mParentActivity.getPackageManager();
                Intent intent = pack.getLaunchIntentForPackage(andPkgName);
                // A package without a launch entry yields a null intent, and then nothing is
                // started.
                if (intent != null) {
				    Bundle bundle = localbundle;
				    if ( bundle == null ) {
					    bundle = new Bundle();
				    }
                    bundle = buildBundle(bundle);
				    intent.putExtra("fromCRM", true);
                    intent.putExtra(WinCRMConstant.WINCRM_BUNDLE, bundle);
                    intent.setAction(Intent.ACTION_VIEW);
                    // NEW_TASK starts the other app in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NaviEngine.doJumpForward(mParentActivity, intent, NaviEngine.NAVI_ANIMATION_FLIP_FROM_RIGHT);
                }
            } else  {
                NaviAddon iNaviAddon = new NaviAddon(mParentActivity, mResObj);
                iNaviAddon.doDownloadAddon();
            }
		} else {
			// An add-on with an empty target falls back to a normal jump with request code 0,
			// which starts the activity for a result rather than plainly.
			doJumpToNormal(localbundle, 0);
		}
	}
	
	/**
	 * Writes into and returns the same bundle it is given; it reads mAction's type and the
	 * resource's title, so both must be present.
	 */
	private Bundle buildBundle(Bundle localbundle) {
		localbundle.putString(WinCRMConstant.WINCRM_TREE_CODE, mResObj.getTreeCode());
		localbundle.putString(WinCRMConstant.WINCRM_TITLE, mResObj.getTitle().getCenterTitle());
		localbundle.putString(WinCRMConstant.WINCRM_FC, mResObj.getFCCode());
		localbundle.putString(WinCRMConstant.WINCRM_FV, mResObj.getFVCode());

        //如果是debug模式，都改为可store的cache
        String cache;
        // When the shared debug flag is "1", the cache value is forced to "1" whatever the
        // resource holds.
        if ("1".equals(WinBaseShared.getShared(mParentActivity, WinCRMConstant.WINCRM_DEBUG_FLAG))) {
            cache = "1";
        } else {
            cache = mResObj.getCache();
        }

        localbundle.putString(WinCRMConstant.WINCRM_CACHE, cache);
		localbundle.putInt(WinCRMConstant.WINCRM_ACTION, mAction.getType());
		if ( mParentResObj != null ) {
			localbundle.putString(WinCRMConstant.WINCRM_PTREECODE, mParentResObj.getTreeCode());
			localbundle.putString(WinCRMConstant.WINCRM_PFC, mParentResObj.getFCCode());
		}
		if ( !TextUtils.isEmpty(mBundleExtraParams) ) {
			localbundle.putString(WinCRMConstant.WINCRM_EXTRA_PARAMS, mBundleExtraParams);
		}
		return localbundle;
	}

	private void doJumpToNormal(Bundle localbundle, int requestCode){
		// The function code maps to an activity class name; an unknown code or a name that cannot
		// be loaded throws and lands in the catch below.
		String activityname = mFcfvManager.getOneFC(mResObj.getFCCode());
		Intent it;
		try {
			it = new Intent(mParentActivity,NaviEngine.class.getClassLoader().loadClass(activityname));
		} catch (Exception e) {
				// Only children of an FC_4200 parent have a fallback activity; every other failure
				// logs and abandons the jump.
				if ( null != mParentResObj && null != mParentResObj.getFCCode() &&  mParentResObj.getFCCode().equals("FC_4200") ) {
					it = new Intent(mParentActivity, FC_4210_ContentMgrActivity.class);
				} else {
					LOG.D(TAG, "can not found activity for " + mResObj.getFCCode());
					return;
				}
			}
		
		Bundle bundle = localbundle;
		if ( bundle == null ) {
			bundle = new Bundle();
		}
		bundle = buildBundle(bundle);
        it.putExtra(WinCRMConstant.WINCRM_BUNDLE, bundle);
        // Embedding needs the LocalActivityManager given to setDecorViewListener; without it this
        // throws instead of starting the activity normally.
        if (bundle.containsKey(ACTIVITY_DECTOR_VIEW) && bundle.getBoolean(ACTIVITY_DECTOR_VIEW)) {
            if (null == mLocalActivityManager) {
                throw new NullPointerException("mLocalActivityManager is null");
            }
            View view = mLocalActivityManager.startActivity("crm_decorview", it).getDecorView();
            if (null != decorViewListener) {
                decorViewListener.setDecorView(view);
            }
        } else {
            if (-1 == requestCode) {
                NaviEngine.doJumpForward(mParentActivity, it, NaviEngine.NAVI_ANIMATION_FLIP_FROM_RIGHT);
            } else {
                NaviEngine.doJumpForwardWithResult(mParentActivity, it, requestCode, NaviEngine.NAVI_ANIMATION_FLIP_FROM_RIGHT);
            }
        }
	}

	/**
	 * 处理web_action
	 * @param localbundle 传送bundle
	 * @param requestCode requestCode
	 */
	private void doJumpToWeb(Bundle localbundle, int requestCode) {
		Bundle bundle = localbundle;
		if ( bundle == null ) {
			bundle = new Bundle();
		}
		bundle = buildBundle(bundle);

        Intent it = new Intent(mParentActivity, WebActionCommonActivity.class);
        it.putExtra(WinCRMConstant.WINCRM_BUNDLE, bundle);
        if (-1 == requestCode) {
            NaviEngine.doJumpForward(mParentActivity, it, NaviEngine.NAVI_ANIMATION_FLIP_FROM_RIGHT);
        } else {
            NaviEngine.doJumpForwardWithResult(mParentActivity, it, requestCode, NaviEngine.NAVI_ANIMATION_FLIP_FROM_RIGHT);
        }
    }
	
	/**
	 * The activity is started first because overridePendingTransition applies to the transition
	 * just requested by startActivity or finish.
	 */
	public static void doJumpForwardWithResult(Activity activity, Intent intent, 
												int requestCode, int animations) {
		activity.startActivityForResult(intent, requestCode);
		jumpAnimation(activity, animations);
	}
	
	public static void doJumpForwardWithResult(Activity activity, Intent intent, 
            									int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		jumpAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}
	
	public static void doJumpForward(Activity activity, Intent intent, 
										int animations) {
		activity.startActivity(intent);
		jumpAnimation(activity, animations);
	}
	
	public static void doJumpForward(Activity activity, Intent intent) {
		activity.startActivity(intent);
		jumpAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}
	
	/**
	 * Finishes the caller after starting the next activity, then sets the transition for that
	 * combined change.
	 */
	public static void doJumpForwardFinish(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
		jumpAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}
	
	/**
	 * Back navigation defaults to sliding in from the left, the reverse of the forward default
	 * from the right.
	 */
	public static void doJumpBack(Activity activity) {
		activity.finish();
		jumpAnimation(activity, NAVI_ANIMATION_FLIP_FROM_LEFT);
	} 
	
	public static void doJumpBack(Activity activity, int animations) {
		activity.finish();
		jumpAnimation(activity, animations);
	} 
	
	/**
	 * Casts the context, so it must be an Activity; each caller here passes the Activity it was
	 * given.
	 */
	private static void jumpAnimation(Context context, int animation){
		switch(animation){
		case NAVI_ANIMATION_FADE:
			((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case NAVI_ANIMATION_FLIP_FROM_LEFT:
			((Activity)context).overridePendingTransition(android.R.anim.slide_in_left,  
				   											android.R.anim.slide_out_right);
			break;
		case NAVI_ANIMATION_FLIP_FROM_RIGHT:
			((Activity)context).overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
			default:
				break;
		}
	}

    /**
     * Must be called before any jump whose bundle sets ACTIVITY_DECTOR_VIEW; both values are kept
     * for later jumps.
     */
    public void setDecorViewListener(NaviDecorView decorViewListener,LocalActivityManager localActivityManager) {
        this.decorViewListener = decorViewListener;
        mLocalActivityManager = localActivityManager;
    }

	public void setExtraParams(String params) {
		mBundleExtraParams = params;
	}

}
