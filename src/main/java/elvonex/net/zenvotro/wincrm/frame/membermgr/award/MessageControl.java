/*
 * Opens a piece of content (video, picture or document) in its viewer and, once a read-finished
 * notice arrives, rewards the read. intentForDirect stores the content id and uri in the shared
 * singleton fields and registers the MsgCenter listener. The listener calls notice, which shows a
 * dialog unless this user's table already marks the content as read. A click on the dialog posts
 * ALEART to the handler, which closes the viewer and uploads a read point through WinProtocol429;
 * the callback records the result per status. intentForDirect must run first, because the handler
 * reads mUri and mContentId.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.msg.MsgListener;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.sql.KvDb;
import net.zenvotro.winbase.utils.sql.RowItem;
import net.zenvotro.winbase.utils.sql.Table;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol429;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429ResponseItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429UserPoint;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.TempData;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.ImageViewActivity;
import elvonex.net.zenvotro.wincrm.frame.contentmgr.activity.VideoPlayerManagerActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.PointsUploader;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrPointDbOperation;

public class MessageControl {
	
	private Context mContext;
	
	private static final String DBNAME="kvdihonet.db";
	
	/**
	 * Suffix for a second key per content: for content id "c42" the read time is stored under
	 * "c42_readTime" in yyyy-MM-dd HH:mm:ss form.
	 */
	private static final String READTIME = "_readTime";
	
	private KvDb mDb;
	
	private MmbrPointDbOperation mMmbrDboper;

	private String mUserId = "";
	
	/**
	 * Singleton: the context passed to the first getInstance call is kept and reused for every
	 * later caller.
	 */
	private static MessageControl sMessageControl;
	/**
	 * Set by intentForDirect; the handler uploads only its last path segment as the file name.
	 */
	private String mUri="";
	
	/**
	 * Message codes for mHandler; ALEART starts the point upload and TOAST shows mTips.
	 */
	private static final int ALEART = 4;
	private static final int TOAST = 5;
	
	/**
	 * Holds the tips of the latest status "2" item until the TOAST message shows them; a newer
	 * item overwrites it.
	 */
	private String mTips="";
	
	private Table mTab;
	
	/**
	 * Content most recently opened through intentForDirect; the listener and isNeedNotification
	 * act on this id, not on the sender.
	 */
	private String mContentId;
	
	private MessageControl(Context context){
		mContext = context;
		mDb = new KvDb(mContext,DBNAME);
		mUserId = UserManager.getUserManager(mContext).getUserInfo().getMobileNum();
		// One table per mobile number. It is resolved again whenever the current user changes.
		mTab = mDb.tab("db_"+mUserId);
		initDb();
	}
	
	public static synchronized MessageControl getInstance(Context context){
		if(sMessageControl==null){
			sMessageControl = new MessageControl(context);
		}
		return sMessageControl;
	}
	
	private void initDb(){
		mMmbrDboper = MmbrPointDbOperation.getInstance();
	}
	
	/**
	 * Switches tables only when a logged-in user's number differs from mUserId. For example, with
	 * user A logged in it returns "db_A"; after B logs in it returns "db_B"; after logout it stays
	 * on "db_B".
	 */
	private Table currentTab(){
		UserManager userMgr = UserManager.getUserManager(mContext);
		String userId = userMgr.isLogin() ? userMgr.getUserInfo().getMobileNum() : mUserId;
		if(!TextUtils.equals(userId, mUserId)){
			mUserId = userId;
			mTab = mDb.tab("db_"+mUserId);
		}
		return mTab;
	}
	
	/**
	 * Created with no Looper argument, so messages run on the looper of the thread that first
	 * builds the singleton.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message m){
			switch(m.what){
			case ALEART:
				final Context context = (Context) m.obj;
				
				removeStackContext(context);
				
				// Copies the id into a final local so the asynchronous callback marks the item
				// that was reported, even if another item is opened meanwhile.
				final String reportedContentId = mContentId;
				final WinProtocol429 protocol429 = new WinProtocol429();
                
                String md5 = TempData.getString("dihonet.file.md5", "");
                String[] segments = mUri.split("/");
				String filename = segments[segments.length-1];
                
                WinStatUtils.AddClickEvent(mContext, "FC-4210-ReadFinish", filename);
                
                final M429UserPoint m429UserPoint = new M429UserPoint("2",md5 ,filename);
                
                protocol429.addPoint(m429UserPoint);
                protocol429.setCallback(new WinProtocolBase.onResultCallback() {
                    
                    @Override
                    public void onProtocolResult(int id, Response response, String error) {
                        // mError 0 means the request succeeded. Status "0" saves the coupon and
                        // marks the read, "1" only marks it, "2" shows the item's tips, and any
                        // other status only saves the coupon.
                        if (response.mError == 0) {
                            ArrayList<M429ResponseItem> items = protocol429.getResult().items;
                            
                            for(M429ResponseItem m429ResponseItem:items){
                                if(m429ResponseItem.status.equals("0")){
                                	mMmbrDboper.saveCouponDetail(m429ResponseItem);
                                	// The content id is taken when the upload is sent, so the
                                	// reported item is the one marked.
                                	pointRecoderToDB(reportedContentId,true);
                                }else if(m429ResponseItem.status.equals("1")){
                                	pointRecoderToDB(reportedContentId,true);
                                }else if(m429ResponseItem.status.equals("2")){
                                	sendMsgToHandler(context,m429ResponseItem);
                                }else{
                                	mMmbrDboper.saveCouponDetail(m429ResponseItem);
                                }
                            }
                            
                        } else {
                            // upload failed, queue the point for a later retry
                            PointsUploader.addUploadTask(m429UserPoint);
                        }
                    }
                });
                
                protocol429.sendRequest(true);
				break;
			// Any exception from showing the toast is caught, so a bad context does not stop the
			// handler.
			case TOAST:
				try{
					Context toastContext = (Context) m.obj;
					Toast.makeText(toastContext, mTips, Toast.LENGTH_LONG).show();
				}catch(Exception e){
					
				}
			}
		}
	};
	
	private void addListener(){
		MsgCenter.addListener(MsgID.DIHONET_NOTICE_MSG, listener);
	}

	/**
	 * Types 1, 3 and 5 open a viewer and register the listener. Any other type opens nothing, but
	 * still replaces mContentId and mUri. An exception from building or starting the intent is
	 * reported with a toast on mContext.
	 */
	public void intentForDirect(Activity context,int reqId, String uri, String contentId, int type,
			String titleName) {
		try {
		    mContentId = contentId;
			mUri = uri;
			switch (type) {
			// video
			case 1:
			    Intent intent = new Intent(context, VideoPlayerManagerActivity.class);
			    intent.putExtra("uri", uri);
			    intent.putExtra("contentId", mContentId);
			    intent.putExtra("contentName", titleName);
			    NaviEngine.doJumpForwardWithResult(context, intent,reqId);
			    addListener();
				break;

			// pic
			case 3:
			    Intent imageIntent = new Intent(context, ImageViewActivity.class);
			    imageIntent.putExtra("uri", uri);
			    imageIntent.putExtra("contentName", titleName);
			    NaviEngine.doJumpForwardWithResult(context, imageIntent,reqId);
			    addListener();
				break;

			// doc
			case 5:
			    Intent openIntent = FileHelper.getOpenIntent(context, uri);
				openIntent.putExtra("title", titleName);
				openIntent.putExtra("contentId",mContentId);
				openIntent.putExtra("contentName", titleName);
				NaviEngine.doJumpForwardWithResult(context, openIntent,reqId);
				addListener();
				break;

			default:
				break;
			}
			
		} catch (Exception e) {
			Toast.makeText(mContext, "can't open this file", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Casts the sender to Activity; the handler later finishes that same activity when the dialog
	 * button is pressed.
	 */
	private MsgListener listener = new MsgListener() {

		@Override
		public void onMsg(Object sender, int msg, Object... args) {
			if (msg == MsgID.DIHONET_NOTICE_MSG) {
			    notice(mContentId,(Activity)sender);
			}
		}
	};

	private void notice(final String contentId ,final Context context) {
	    boolean isNoticed = isNeedNotification();
	    if (!isNoticed) {
	        final WinCrmDialog dialog = new WinCrmDialog(context, 1);
		    dialog.setMessage(context.getString(R.string.member_read_fininsh_dialog));
		    dialog.setButtonOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	dialog.dismiss();
				    Message msg = Message.obtain();
				    msg.what = ALEART;
				    msg.obj = context;
				    mHandler.sendMessage(msg);
		        }
		    });
		    dialog.show();
	     }
	}

	/**
	 * Returns true only if some row's key equals mContentId and its value is "true". A null or
	 * empty table, or a row with any other value, gives false, so the dialog is shown.
	 */
	private boolean isNeedNotification() {
	    boolean flag = false;
	    
	    List<RowItem> list = currentTab().queryAll();
	    if (list != null && list.size() > 0) {
	        for (RowItem rowItem : list) {
	            if (rowItem.key.equals(mContentId)) {
	            	if(rowItem.value.equals("true")){
	                flag = true;
	            	}
	            }
	        }
	    }
        return flag;
    }
	
	/**
	 * Stores two keys: the read flag under the content id, and the current time under the id plus
	 * READTIME.
	 */
	private void pointRecoderToDB(String contentId, boolean flag) {
	    Table tab = currentTab();
	    tab.putBool(contentId, flag);
	    tab.put(contentId+READTIME,Utils.getDateString("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * The context must be an Activity; the cast fails for any other Context.
	 */
	private void removeStackContext(Context context) {
		((Activity)context).finish();
		
	}

	/**
	 * Hands the tips to the handler through the shared mTips field. The context travels in msg.obj
	 * so the toast is shown on that activity.
	 */
	private void sendMsgToHandler(Context context,
			M429ResponseItem m429ResponseItem) {
		mTips = m429ResponseItem.tips;
		Message msg = Message.obtain();
	    msg.what = TOAST;
	    msg.obj = context;
	    mHandler.sendMessage(msg);
	    
	}
}
