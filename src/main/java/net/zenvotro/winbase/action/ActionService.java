package net.zenvotro.winbase.action;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.stat.uploader.WinStatEventUploader;
import net.zenvotro.winbase.sync.SyncHandler;
import net.zenvotro.winbase.utils.Utils;

/**
 * Runs one scheduled action, started by ActionReceiver with the extras type, action, actionId and
 * hash. The item is loaded from ActionTable by hash and handed to the ActionProcess classes
 * ActionHolder has for its type, highest priority first, until one handles it. Otherwise a get
 * item (action 0) is requested from the query server with SyncHandler as listener and a post item
 * (action 1) uploads its statistics. The row's exe is then raised by one.
 */
public class ActionService extends IntentService {

	private static final String TAG = ActionService.class.getSimpleName();

	/**
	 * get => 0; post => 1; action => 2
	 */
	private static final int GET_ACTION = 0;
	private static final int POST_ACTION = 1;

	/**
	 * Replies to the get requests go to SyncHandler under this request code.
	 */
	private static int sReqCode = -1;

	public ActionService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// start loading the action classes as early as possible
		ActionHolder.getInstance(getApplicationContext());
		synchronized (ActionService.class) {
			if (-1 == sReqCode) {
				sReqCode = ParserManager.getReqCode();
				ParserManager.getInstance(this).addListener(sReqCode, SyncHandler.getHandler(this));
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String hash = null == intent ? null : intent.getStringExtra("hash");
		if (TextUtils.isEmpty(hash)) {
			return;
		}
		int action = intent.getIntExtra("action", -1);
		BaseDBOperator dbOperator = BaseDBOperator.getInstance(this);
		List<ActionItemModel> items = dbOperator.getActionItemModels("hashcode=?",
				new String[] {hash}, null, null, null, 1);
		if (Utils.isEmpty(items)) {
			Log.d(TAG, "no action stored for hash: " + hash);
			return;
		}
		ActionItemModel item = items.get(0);
		Log.d(TAG, "execute action:" + action + " type:" + item.mType + " hash:" + hash);

		if (!processAction(item)) {
			switch (action) {
			case GET_ACTION:
				doGetAction(item);
				break;
			case POST_ACTION:
				WinStatEventUploader.doUpLoader(getApplicationContext(), item.mType, item.mStringExtras);
				break;
			default:
				break;
			}
		}

		ContentValues values = new ContentValues();
		values.put("exe", item.mExe + 1);
		dbOperator.updateActionRecord(values, "_id=?", new String[] {String.valueOf(item.mRowId)});
	}

	/**
	 * True when one of the ActionProcess classes for the type handled the item.
	 */
	private boolean processAction(ActionItemModel item) {
		List<Class<?>> classes = ActionHolder.getInstance(getApplicationContext())
				.getActionProcessClass(processType(item.mType));
		if (null != classes) {
			for (Class<?> cls : classes) {
				try {
					ActionProcess process = (ActionProcess) cls.newInstance();
					if (process.processAction(item.mType, item, null)) {
						return true;
					}
				} catch (Exception e) {
					Log.e(TAG, "failed to run " + cls.getName(), e);
				}
			}
		}
		return false;
	}

	/**
	 * The type an ActionProcess registers for: 502 and 503 are notifications of 501's process,
	 * 505 and 506 alerts of 504's (Action501502503Process, Action504505506Process).
	 */
	private static int processType(int type) {
		if (type > ParserConstants.ACTION_TYPE_501_NTF_SILENT && type <= ParserConstants.ACTION_TYPE_503_NTF_VIB_AUDIO) {
			return ParserConstants.ACTION_TYPE_501_NTF_SILENT;
		}
		if (type > ParserConstants.ACTION_TYPE_504_DLG_SILENT && type <= ParserConstants.ACTION_TYPE_506_DLG_VIB_AUDIO) {
			return ParserConstants.ACTION_TYPE_504_DLG_SILENT;
		}
		return type;
	}

	/**
	 * A 398 item asks for each category in its extras ("a|b" sends two requests), like the
	 * download screens do; any other type sends its extras as the request info.
	 */
	private void doGetAction(ActionItemModel item) {
		ParserManager parserManager = ParserManager.getInstance(this);
		String url = NaviHelper.getInstance(this).getQueryUrl();
		if (ParserConstants.GET_TYPE_398_DOWNLOAD == item.mType) {
			String category = item.mExtras.get("category");
			if (!TextUtils.isEmpty(category)) {
				String ver = String.valueOf(DownloadSharedHelper.getDownloadVersion(this));
				for (String cate : category.split("\\|")) {
					parserManager.getInfo(sReqCode, ParserConstants.GET_TYPE_398_DOWNLOAD, url,
							ParserUtils.getDownloadInfo(cate, ver, null, null), true);
				}
			}
		} else {
			String info = TextUtils.isEmpty(item.mStringExtras) ? ParserUtils.getEmptyInfo() : item.mStringExtras;
			parserManager.getInfo(sReqCode, item.mType, url, info, true);
		}
	}
}
