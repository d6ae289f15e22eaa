/*
 * Turns actions of types 501, 502 and 503 into system notifications that open the action's page
 * when tapped. processAction derives sound and vibration flags from the type, then resolves an
 * activity class for the page. The root tree code maps to StartActivity, and a cached resource
 * maps to a class name through FcFvXMLManager. An uncached resource is first downloaded by
 * ResourceLoader and saved, and then processAction runs again. notification then picks the target
 * by page type, builds the Intent with its extras and back stack, and posts the notification
 * through WinNotificationManager.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.action.ActionService;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.WinCRMConstant;
import elvonex.net.zenvotro.wincrm.component.contentshare.webcontent.WebContentActivity;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.frame.main.StartActivity;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.FcFvXMLManager;

public class Action501502503Process extends ActionProcess {
	
	/**
	 * Extra key under which the Intent of a tapped notification carries the action message.
	 */
	public static final String KEY_MSG = "key_msg";
	
	private static final String TAG = Action501502503Process.class.getSimpleName();
	
	private WinNotificationManager mNoficationManager;
	
	public Action501502503Process(){
		// The manager is fetched once per handler, using the application context.
		mNoficationManager = WinNotificationManager.getInstance(WinCRMApp.getApplication());
	}

	@Override
	public int getType() {
		// Only the 501 constant is reported here, yet processAction also handles the 502 and 503
		// types when they are passed in.
		return ParserConstants.ACTION_TYPE_501_NTF_SILENT;
	}

	@Override
	public boolean processAction(final int type, final ActionItemModel item, Object data) {
		boolean result = true;
		String msg = item.mMsg;
		String page = item.mPage;
		// A null message only marks the result false. Processing continues, so a notification may
		// still be posted with null text.
		if(msg == null){
			Log.d(TAG, "action without message, error");
			result = false;
		}
		if(TextUtils.isEmpty(page)) {
			page = WinCRMApp.getRootTreeCode();
		}
		// The flag bits are built by deliberate case fall-through: 501 gives 4, 502 gives 4|1 = 5,
		// and 503 gives 4|2|1 = 7. The value reaches createAlertNotification as its last argument.
		int notanyway = 4;
		switch (type) {
		case ParserConstants.ACTION_TYPE_503_NTF_VIB_AUDIO:
			notanyway = notanyway | 2;
		case ParserConstants.ACTION_TYPE_502_NTF_AUDIO:
			notanyway = notanyway | 1;
		case ParserConstants.ACTION_TYPE_501_NTF_SILENT:
			Log.i(TAG, "page==" + page);
			if(item.isPageTypeAppPage()){
				// page is not null here, because an empty page was replaced by the root tree code
				// above.
				if (page.equals(WinCRMApp.getRootTreeCode())) {
					notification(notanyway, msg, StartActivity.class, null, item);
				} else {
					ResourceObject resObj = new ResourceObject(page, WinCRMApp.getApplication());
					Class<?> fc = null;
					if(resObj.isCached()){
						if(item.isPageTypeAppPage()){
							FcFvXMLManager fcfvManger = FcFvXMLManager.getInstance(WinCRMApp.getApplication());
							// An empty class name falls back to StartActivity. A name that cannot
							// be loaded leaves fc null, and notification then returns without
							// posting unless the page type sets the class itself.
							String fcName = fcfvManger.getOneFC(resObj.getFCCode());
							if(TextUtils.isEmpty(fcName)){
								fc = StartActivity.class;
							} else {
								try {
									fc = ActionService.class.getClassLoader().loadClass(fcName);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									fc = null;
								}
							}
						}
						notification(notanyway, msg, fc, resObj, item);
					}else{
						// For an uncached page the download runs asynchronously, and this call
						// returns at once with result unchanged. A notification appears only if
						// the callback receives a usable resource.
						ResourceLoader loader = new ResourceLoader(WinCRMApp.getApplication(), page);
						loader.setCallback(new ResourceLoader.ResourceDownloaderCallback() {

							@Override
							public void onResourceDownloadFinish(int errCode, ResourceObject resObj) {
								// Both FC and FV codes must be present. The resource is saved
								// before the repeated processAction call so that call can treat
								// the page as cached instead of downloading again. On any other
								// outcome the action is dropped without a notification.
								if (ResourceLoader.RESULT_OK == errCode && resObj != null && !TextUtils.isEmpty(resObj.getFCCode()) && !TextUtils.isEmpty(resObj.getFVCode())) {
									resObj.saveResourceObjToDB();
									processAction(type, item, null);
								}
							}
						});
						loader.loadResourceObject();
					}
				}
			}else{
				// Non-app pages pass a null class and no resource, so notification picks the
				// activity from the page type alone.
				notification(notanyway, msg, null, null, item);
			}
			break;
		}
		return result;
	}

	private void notification(int notanyway, String msg, Class<?> fcName, ResourceObject resObj, ActionItemModel item) {
		// Resolves the target class. Web pages open WebContentActivity and no-action pages open
		// StartActivity. Content and all other types need the class found by processAction;
		// without it nothing is shown.
		if (item.isPageTypeWeb()) {
			fcName = WebContentActivity.class;
		} else if (item.isPageTypeContent()) {
			if (fcName == null) {
				return;
			}
		} else if (item.isPageTypeNOAction()) {
			fcName = StartActivity.class;
		} else if (fcName == null) {
			return;
		}

		Bundle para = new Bundle();
		Intent showPageIntent = new Intent(WinCRMApp.getApplication(), fcName);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the task and closes
		// the activities above it.
		showPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		showPageIntent.putExtra(KEY_MSG, item.mMsg);
		if (item.isPageTypeWeb()) {
			showPageIntent.putExtra("islocal", false);
			showPageIntent.putExtra("contenttitle", WinCRMApp.getApplication().getString(R.string.lookup_msg));
			showPageIntent.putExtra("contentdir", item.mPage);
		} else if (item.isPageTypeContent()) {
			
		} else if (item.isPageTypeNOAction()
				|| fcName.getSimpleName().equals(StartActivity.class.getSimpleName())) {

		} else {
			// Only pages that resolve to an activity other than StartActivity get the resource
			// Bundle. The StartActivity check also keeps buildBundle from receiving the null
			// resObj passed for the root page.
			buildBundle(resObj, para);
			showPageIntent.putExtra(WinCRMConstant.WINCRM_BUNDLE, para);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(WinCRMApp.getApplication());
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(fcName);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(showPageIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT, notifications that open the same activity
		// share one PendingIntent, and its extras are replaced by those of the latest
		// notification.
		PendingIntent showPagePendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Style value passed to createAlertNotification: 32 when Project.isLoreal() is true,
		// otherwise 16.
		int type = 32;
		
		if (!Project.isLoreal()) {
			type = 16;
		} else {
			type = 32;
		}
		
		
		Bitmap bm = BitmapFactory.decodeResource(WinCRMApp.getApplication().getResources(), R.drawable.ic_launcher);
		Notification ntf;
		// API 16 and later get the alert notification built with the back-stack PendingIntent.
		// Older releases get a plain notification built from the bare Intent with
		// FLAG_AUTO_CANCEL, so neither the parent stack nor the flag bits are used there.
		if (Build.VERSION.SDK_INT >= 16) {
			ntf = mNoficationManager.createAlertNotification(bm,
					R.drawable.ic_launcher, msg, 100L, WinBase.getAppnameString(), "", msg,
							WinBase.getAppnameString(), msg , showPagePendingIntent, type, notanyway);
		} else {
			ntf = mNoficationManager.createNotification(bm,
					R.drawable.ic_launcher, msg, 100L, WinBase.getAppnameString(), msg,
							showPageIntent, Notification.FLAG_AUTO_CANCEL);
		}
		
		// Type 32 also makes the manager refresh its static notification before this one is shown.
		if (type == 32) {
			mNoficationManager.updateStaticNotification();
		}
		
		mNoficationManager.showNotification(ntf);
	}

	/**
	 * Copies the resource's routing fields into bundle, so resObj must not be null. Title and
	 * action type are optional and are left out when absent.
	 */
	private void buildBundle(ResourceObject resObj, Bundle bundle) {
		bundle.putString(WinCRMConstant.WINCRM_TREE_CODE, resObj.getTreeCode());
		if (resObj.getTitle() != null) {
			bundle.putString(WinCRMConstant.WINCRM_TITLE, resObj.getTitle().getCenterTitle());
		}
		bundle.putString(WinCRMConstant.WINCRM_FC, resObj.getFCCode());
		bundle.putString(WinCRMConstant.WINCRM_FV, resObj.getFVCode());
		// When the debug shared-preference flag is "1", the cache field is forced to "1";
		// otherwise the resource's own cache value is used.
		bundle.putString(WinCRMConstant.WINCRM_CACHE,
				"1".equals(WinBaseShared.getShared(WinCRMApp.getApplication(), WinCRMConstant.WINCRM_DEBUG_FLAG))?"1":resObj.getCache());
		if(resObj.getAction() != null){
			bundle.putInt(WinCRMConstant.WINCRM_ACTION, resObj.getAction().getType());
		}
	}
	
	@Override
	public int getPriority() {
		return 50;
	}
}
