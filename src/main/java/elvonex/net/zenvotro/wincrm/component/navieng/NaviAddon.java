/*
 * Finds and delivers an add-on app. The action target, a list of ids separated by '|', is matched
 * against the app catalogue stored in the info table as the 388 apps-management record. A matching
 * item's URL becomes a download, reused from the download manager or its table when one already
 * exists; it is then opened when complete or shown in a progress dialog. Without a catalogue
 * match, the action's own download URL is opened in a viewer through NaviEngine.
 */
package elvonex.net.zenvotro.wincrm.component.navieng;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.db.BaseDBColumns;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.model.AppMgrItemModel;
import net.zenvotro.winbase.parser.model.G388AppsMgrModel;

import elvonex.net.zenvotro.wincrm.component.installer.AppInstaller;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjAction;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinDownloadProgress;

public class NaviAddon {
	private Activity mOwnerActivity;
	private BaseDBOperator mBaseDBOperator;
	private DownloadDBOperator mDownloadDBOperator;
	private ResourceObject mResObj;
	private DownloadManager mDownloadManager;
	
	public NaviAddon(Activity acvt, ResourceObject resObj) {
		mOwnerActivity = acvt;
		mResObj = resObj;
		mBaseDBOperator = BaseDBOperator.getInstance(acvt);
		mDownloadDBOperator = DownloadDBOperator.getDownloadDBOperator(acvt);
		mDownloadManager = DownloadManager.getDownLoadManager(acvt.getApplicationContext());
	}
	
	public void doDownloadAddon() {
		String packageName = mResObj.getAction().getTarget();
		String realUrl = null;
		String[] pkgs = null;
		if ( null != packageName ) {
			// Example: " com.a|com.b " trims to two candidate ids, "com.a" and "com.b"; whitespace
			// around the separator is kept.
			pkgs = packageName.trim().split("\\|");
			String selection = "type=?";
			String[] selectionArgs = {String.valueOf(ParserConstants.GET_TYPE_388_APPS_MANAGEMENT) };
			Cursor c = mBaseDBOperator.getInfoRecord(BaseDBColumns.INFO_TABLE_ALL_COLUMNS, selection, selectionArgs, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					String content = c.getString(c.getColumnIndex("content"));
					if ( null != content ) {
						G388AppsMgrModel model = new G388AppsMgrModel();
						model.instance(content);
						// Catalogue order decides the winner: the first item whose id equals any
						// candidate supplies the URL, even if its id is not the first candidate.
						for (AppMgrItemModel item: model.mItems ) {
							for (String pkg: pkgs) {
								if ( pkg.equals(item.mId) ) {
									realUrl = item.mUrl;
									break;
								}
							}
							if ( null != realUrl ) {
								break;
							}
						}
					}
				} 
				c.close();
			}
		}
		
		if (realUrl != null) {
			// Lookup order is a request the manager holds in memory, then a row in the download
			// table, then a new immediate task; only the in-memory case is passed to
			// startDownloadRequest.
			DownloadRequest req = mDownloadManager.getDownloadRequestByUrl(realUrl);
			if (req == null) {
				Cursor c = mDownloadDBOperator.getDownloadItem(realUrl);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						req = mDownloadDBOperator.mappingToRequest(c);
					}
					c.close();
				}
				if ( null == req ) {
					req = mDownloadManager.startImmediateTask(realUrl, 10, DirConstants.DEFAULT_APP_DIR);
				}
			} else {
				mDownloadManager.startDownloadRequest(req, true);
			}
			// A nonzero total equal to the completed bytes means the file is fully downloaded,
			// e.g. 2048 of 2048 opens it, while a total of 0 always shows the progress dialog.
			if (req.getSizeTotal() != 0 && req.getSizeTotal() == req.getByteCompleted()) {
                FileHelper.openFile(mOwnerActivity, req.getStoredFilePath());
            } else {
                new WinDownloadProgress(mOwnerActivity, req).show();
            }	
		} else {
			// Reached when the target is null, the catalogue record is absent, or no item matched;
			// if the target is installed, nothing more happens.
			if (null != pkgs && pkgs.length > 0) {
				boolean bInstall = AppInstaller.isInstall(mOwnerActivity.getPackageManager(), packageName);
				if (bInstall == true) {
					return;
				}
			}
			ResourceObjAction action = mResObj.getAction();
			String downloadurl = action.getDownloadUrl();
	   		// The fallback runs only for a non-empty download URL; otherwise the call ends with no
	   		// visible effect.
	   		if (downloadurl != null && !downloadurl.equals("")) {
				Uri uri = Uri.parse(downloadurl);
				Intent it  = new Intent(Intent.ACTION_VIEW, uri);
				NaviEngine.doJumpForward(mOwnerActivity, it);
			}
		}
	}
}
