/*
 * Shows how many point records have been synced and how many still wait, and uploads all pending
 * ones on request. The button checks the network first, then shows a progress dialog and calls
 * PointsUploader.uploadAllTasks. Its callback is posted to the foreground thread before the dialog
 * closes and a toast reports the outcome. The labels are filled once in onCreate and are not
 * refreshed after a sync.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.os.Bundle;
import android.view.View;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.utils.TaskUtil;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol429;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.PointsUploader;

public class FC_2325SyncPointsActivity extends ResourceDownloaderBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_sync_points);
		initData();
		setOnClickListener(R.id.sync_points_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkConnected(WinBase
						.getApplication())) {
					showProgressDialog();
					sync();
				} else {
					showMsgDialog(
							getString(R.string.server_err_nw_failed), false);
				}
			}
		});
	}

	private void sync() {
		PointsUploader.uploadAllTasks(new PointsUploader.SyncCallback() {
			@Override
			public void onResult(final boolean success, final String msg) {
				// The result is moved onto the foreground thread because handling it closes a
				// dialog and shows a toast.
				TaskUtil.fore(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						onSyncResult(success, msg);
					}
				});
			}
		});
	}

	private void onSyncResult(boolean success, String msg) {
		if (success) {
			toast("同步成功!");
		} else {
			toast("同步失败: " + msg);
		}
	}

	private void initData() {
		long syncTime = WinProtocol429.getSyncTime();
		int syncCount = WinProtocol429.getTotalSyncCount();
		String timeStr = null;
		// A sync time of 0 is treated as no sync yet; otherwise the formatted time is paired with
		// the total synced count.
		if (syncTime == 0) {
			timeStr = "没有同步记录";
		} else {
			String time = Utils.formatDate(syncTime, "yyyy年MM月dd日 HH:mm");
			timeStr = "上次同步时间:" + time + "\n共计同步" + syncCount + " 笔资料";
		}
		setText(R.id.sync_time, timeStr);

		int taskCount = PointsUploader.count();
		String countStr = "您尚有" + taskCount + "笔资料需要同步";
		// With no pending tasks the count sentence is replaced by a plain message.
		if (taskCount == 0) {
			countStr = "没有要同步的资料";
		}
		setText(R.id.sync_count, countStr);
	}

	@Override
	public void updateCurrentView() {
	}

	@Override
	protected void onResourceDownloadSuccess() {
		hideProgressDialog();
	}
}
