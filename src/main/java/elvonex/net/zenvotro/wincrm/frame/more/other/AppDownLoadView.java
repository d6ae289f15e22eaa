/*
 * Lists the APK archives found in DirConstants.DEFAULT_APP_DIR and lets the user install or
 * uninstall each one. The first showCurrentPage call starts InstalledAppInfoTask, which collects
 * the installed package names. Its onPostExecute then starts LoadAppInofsTask, which parses each
 * archive off the main thread. Back on the main thread, that task flags the archives whose package
 * is installed and hands the list to AppDownLoadedAdapter. A tap sends an uninstall intent for a
 * flagged item and an install intent for the rest; noitifyDataSetChange reruns the same two-task
 * chain.
 */
package elvonex.net.zenvotro.wincrm.frame.more.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.mobileinfo.AppInfo;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class AppDownLoadView extends AbstractViewPager {

	private View mView;
	private ListView listView;

	private AppDownLoadedAdapter mAdapter = null;
	private TextView mEmptyView;
	/**
	 * Set by the first showCurrentPage call so later page switches do not rescan;
	 * noitifyDataSetChange does not check it.
	 */
	private boolean hasInit;
	/**
	 * Installed packages from the latest InstalledAppInfoTask run, assigned on the main thread;
	 * LoadAppInofsTask matches archives against it by package name.
	 */
	private ArrayList<AppInfo> appInstalledList;

	public AppDownLoadView(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void recycle() {
		super.recycle();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate must run before getView, because mView is only inflated here, using the
		// inherited mInflater and context.
		mView = mInflater.inflate(R.layout.acvt_cmmn_app_download_layout, null);
		listView = (ListView) mView.findViewById(R.id.listview);
		mAdapter = new AppDownLoadedAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(listClick);
		mEmptyView = (TextView) mView.findViewById(R.id.emptyview);
	}

	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			AppInfo item = (AppInfo) parent.getAdapter().getItem(position);
			// Here the sysApp flag means the archive's package is already installed, as set in
			// LoadAppInofsTask; unmatched archives keep false and are installed from their local
			// file path.
			if (item.isSysApp()) {
				uninstallApk(item.getPackageName());
			} else {
				installApk(item.getLocalFilePath());
			}
		}
	};

	private void installApk(String apkPath) {

		final File file = new File(apkPath);
		// A file that is gone, for example deleted after the list was built, only produces a
		// toast.
		if (!file.exists()) {
			Toast.makeText(context, R.string.app_file_notexist_label,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent in = new Intent();
			in.setAction(Intent.ACTION_VIEW);
			// The package-archive MIME type routes this file URI to the system package installer.
			in.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NaviEngine.doJumpForward((Activity)context, in);
		}
	}

	private void uninstallApk(String packageName) {

		// ACTION_DELETE with a "package:" URI, e.g. "package:com.example.app", asks the system to
		// uninstall that package.
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		NaviEngine.doJumpForward((Activity)context, uninstallIntent);
	}

	@Override
	public void showCurrentPage(Map<?, ?> deliverMapData) {
		// hasInit is set right after the task starts, so repeated calls while it runs start
		// nothing more.
		if(!hasInit){
			new InstalledAppInfoTask().execute();
			hasInit = true;
		}
	}

	private File[] listPath(String parentPath) {
		File[] files;

		File path = new File(parentPath);
		// Returns null when the path is not a directory, and listFiles itself returns null on an
		// I/O error; the caller checks both.
		if (path.isDirectory()) {
			files = path.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.getName().endsWith(".apk");
				}
			});
			return files;
		}
		return null;
	}

	private AppInfo getFileItem(File file) {
		AppInfo it = null;
		if (null == file) {
			it = null;
		} else {
			String path = file.getAbsolutePath();
			// Takes the text after the last separator, e.g. "/sdcard/apps/crm.apk" gives
			// "crm.apk", which becomes the name when no icon loads.
			String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
			it = getAppInfo(file, fileName);
		}

		return it;
	}

	private AppInfo getAppInfo(File file, String fileName) {
		AppInfo it = null;
		PackageManager pm = context.getPackageManager();
		// A file the PackageManager cannot parse gives null, and such files are dropped from the
		// list.
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		} else {
			it = new AppInfo();
		}

		ApplicationInfo appInfo = info.applicationInfo;
		// Pointing sourceDir and publicSourceDir at the archive lets loadIcon and loadLabel read
		// resources from the uninstalled file.
		appInfo.sourceDir = file.getAbsolutePath();
		appInfo.publicSourceDir = file.getAbsolutePath();
		if (null != appInfo.loadIcon(pm)) {
			it.setAppIcon(appInfo.loadIcon(pm));
			it.setAppName(appInfo.loadLabel(pm).toString());
			it.setPackageName(appInfo.packageName);
			it.setSysApp(false);
			it.setLocalFilePath(file.getAbsolutePath());
		} else {
			it.setAppIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
			it.setAppName(fileName);
		}

		return it;
	}

	@Override
	public void noitifyDataSetChange() {
		new InstalledAppInfoTask().execute();
	}

	/**
	 * Takes a single directory path; iconTexts is filled in doInBackground and read in
	 * onPostExecute, which AsyncTask runs in that order.
	 */
	class LoadAppInofsTask extends AsyncTask<String, Void, List<AppInfo>> {

		private ProgressDialog dialog;
		private List<AppInfo> iconTexts;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setTitle(R.string.bind_tips_title);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage(context.getString(R.string.fs_refresh_folder));
			dialog.show();
		}

		@Override
		protected List<AppInfo> doInBackground(String... params) {
			String path = params[0];
			iconTexts = new ArrayList<AppInfo>();
			if (null != path) {
				File[] listFiles = listPath(path);
				if (null != listFiles && listFiles.length > 0) {
					for (File file : listFiles) {
						AppInfo item = getFileItem(file);
						if (item != null) {
							iconTexts.add(item);
						}
					}
				}
			}
			return iconTexts;
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// No directory, no archives or no parseable archives all show the empty view and leave
			// the adapter's previous items in place.
			if (iconTexts.size() > 0) {
				// archives whose package is already installed are offered for uninstall
				if(appInstalledList != null && appInstalledList.size()>0){
					int len = iconTexts.size();
					for(int i = 0; i < len; i++){
						AppInfo temp = iconTexts.get(i);
						int s = appInstalledList.size();
						// One linear scan per archive, so the cost is archives times installed
						// packages; break stops at the first match.
						for(int j = 0; j < s; j++){
							if(temp.getPackageName().equals(appInstalledList.get(j).getPackageName())){
								temp.setSysApp(true);
								break;
							}
						}
					}
				}
				mEmptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The adapter keeps this list object itself, not a copy.
				mAdapter.setListItems(iconTexts);
				mAdapter.notifyDataSetChanged();
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Builds the installed list on a background thread and stores it in appInstalledList on the
	 * main thread. LoadAppInofsTask reads it on the main thread only after this task's onPostExecute.
	 */
	class InstalledAppInfoTask extends AsyncTask<Void, Void, List<AppInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			ArrayList<AppInfo> installed = new ArrayList<AppInfo>();
			// Flags 0 asks for basic package data only; each entry keeps just the package name and
			// version code.
			List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
			int len = list.size();
			for(int i = 0; i < len; i++) {
				PackageInfo temp = list.get(i);
				AppInfo ai = new AppInfo();
				ai.setPackageName(temp.packageName);
				ai.setVersionCode(temp.versionCode);
				ai.setSysApp(true);
				installed.add(ai);
			}
			return installed;
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			super.onPostExecute(result);
			// The cast holds because doInBackground returns an ArrayList.
			appInstalledList = (ArrayList<AppInfo>) result;
			String[] parmas = {DirConstants.DEFAULT_APP_DIR};
			new LoadAppInofsTask().execute(parmas);
		}
		
	}
}
