/*
 * Keeps user point records queued as JSON strings in a persistent SerialSet table and sends them
 * to the server in one protocol 429 request. Records are added with addUploadTask and removed one
 * by one or in bulk after a successful sync.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import java.util.List;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.sql.SerialSet;

import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol429;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429Result;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429UserPoint;

public class PointsUploader {

	private static final String DB = "points";
	private static final String TAB_TASK = "points_task";

	private static SerialSet taskSet;

	static {
		if (taskSet == null) {
			taskSet = new SerialSet(WinBase.getApplication(), DB, TAB_TASK);
		}
	}

	public static void addUploadTask(M429UserPoint p) {
		taskSet.useTable(TAB_TASK);
		// Removal matches on the JSON text, so toJson must give identical output for the same
		// record.
		taskSet.add(p.toJson());
	}

	public static void removeTask(M429UserPoint p) {
		taskSet.useTable(TAB_TASK);
		taskSet.remove(p.toJson());
	}

	public static int count() {
		taskSet.useTable(TAB_TASK);
		List<String> all = taskSet.getAll();
		return all.size();
	}

	/**
	 * 此函数执行一个网络请求同步所有积分。同步成功后从本地队列移除已上传的积分。
	 */
	public static void uploadAllTasks(final SyncCallback callback) {
		taskSet.useTable(TAB_TASK);
		// Snapshot of the queue; only these entries are sent and later removed.
		final List<String> all = taskSet.getAll();
		if (all.isEmpty()) {
			LOG.d("no points need sync.");
			if (callback != null) {
				// With an empty queue no request is made and the callback gets success with an
				// empty message.
				callback.onResult(true, "");
			}
			return;
		}

		final WinProtocol429 proto = new WinProtocol429();
		for (String s : all) {
			M429UserPoint p = new M429UserPoint();
			p.fromJson(s);
			proto.addPoint(p);
		}

		proto.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int protocolType, Response response,
					String extra) {
				M429Result result = proto.getResult();
				LOG.d("sync points result ", result.success);
				if (result.success) {
					taskSet.useTable(TAB_TASK);
					// On failure nothing is removed, so the records stay queued for the next call;
					// records added after the snapshot are kept either way.
					for (String s : all) {
						taskSet.remove(s);
					}
				}
				if (callback != null) {
					callback.onResult(result.success, extra);
				}
			}
		});
		proto.sendRequest(true);
	}

	public interface SyncCallback {
		void onResult(boolean success, String msg);
	}
}
