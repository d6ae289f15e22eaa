/*
 * Shows in a grid the APK archives from DirConstants.DEFAULT_APP_DIR whose package is currently
 * installed, and launches that package when tapped. Loading follows a two-step chain:
 * InstalledAppInfoTask gathers the installed package names, and its onPostExecute starts
 * LoadAppInofsTask. That task parses each archive in the background and keeps only the matches.
 * showCurrentPage starts the chain once; noitifyDataSetChange reruns it.
 */
package elvonex.net.zenvotro.wincrm.frame.more.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.mobileinfo.AppInfo;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextGridAdapter;

public class AppManagerView extends AbstractViewPager {

	private View mView;
	private GridView gridView;

	private IconTextGridAdapter mAdapter = null;
	private TextView mEmptyView;
	private boolean hasInit;
	/**
	 * Holds a fresh copy of each InstalledAppInfoTask result; LoadAppInofsTask captures it when
	 * built and clears it after matching.
	 */
	private ArrayList<AppInfo> appInstalledList;

	public AppManagerView(Context mContext) {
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
		// mView exists only after onCreate, so getView returns null before that.
		mView = mInflater.inflate(R.layout.acvt_cmmn_app_manager_layout, null);
		gridView = (GridView) mView.findViewById(R.id.gridview);
		mAdapter = new IconTextGridAdapter(context);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(itemClick);
		mEmptyView = (TextView) mView.findViewById(R.id.emptyview);
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			AppInfo info = (AppInfo) parent.getAdapter().getItem(position);
			PackageManager pack = context.getPackageManager();
			// A package with no launcher entry point gives a null intent, and the tap does
			// nothing.
			Intent intent = pack.getLaunchIntentForPackage(info.getPackageName());
			if (intent == null) {
				return;
			}
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NaviEngine.doJumpForward((Activity)context, intent);
		}
	};

	@Override
	public void showCurrentPage(Map<?, ?> deliverMapData) {
		// hasInit turns true as soon as the chain starts, so a second page switch never starts
		// another load.
		if(!hasInit){
			new InstalledAppInfoTask().execute();
			hasInit = true;
		}
	}

	private File[] listPath(String parentPath) {
		File[] files;

		File path = new File(parentPath);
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
			// Takes the text after the last separator, e.g. "/data/apk/sales.apk" gives
			// "sales.apk".
			String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
			it = getAppInfo(file, fileName);
		}

		return it;
	}

	private AppInfo getAppInfo(File file, String fileName) {
		// The AppInfo is created before parsing, yet an unparseable archive still returns null.
		AppInfo it = new AppInfo();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		}

		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = file.getAbsolutePath();
		appInfo.publicSourceDir = file.getAbsolutePath();
		// Icon, label and package name are set only when an icon loads; otherwise the item comes
		// back with those fields unset.
		if (null != appInfo.loadIcon(pm)) {
			it.setAppIcon(appInfo.loadIcon(pm));
			it.setAppName(appInfo.loadLabel(pm).toString());
			it.setPackageName(appInfo.packageName);
		}

		return it;
	}

	@Override
	public void noitifyDataSetChange() {
		new InstalledAppInfoTask().execute();
	}

	class LoadAppInofsTask extends AsyncTask<String, Void, List<AppInfo>> {

		private ProgressDialog dialog;
		private List<AppInfo> appInfos;
		/**
		 * Captured when the task object is built in InstalledAppInfoTask.onPostExecute, right
		 * after appInstalledList was replaced, so it is the current list.
		 */
		private ArrayList<AppInfo> installed = appInstalledList;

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
			appInfos = new ArrayList<AppInfo>();
			if (null != path) {
				File[] listFiles = listPath(path);
				if (null != listFiles && listFiles.length > 0) {
					for (File file : listFiles) {
						AppInfo item = getFileItem(file);
						if (item != null) {
							appInfos.add(item);
						}
					}
				}
			}
			return appInfos;
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// only archives whose package is currently installed are shown
			List<AppInfo> myInstalled = new ArrayList<AppInfo>();
			// installed.clear() also empties appInstalledList, since both refer to the same list,
			// so each InstalledAppInfoTask result is matched once.
			if (result.size() > 0) {
				if(installed != null && installed.size()>0){
					int len = appInfos.size();
					for(int i = 0; i < len; i++){
						AppInfo temp = appInfos.get(i);
						int s = installed.size();
						for(int j = 0; j < s; j++){
							// Example: an archive for "com.example.crm" is kept when any installed
							// entry has exactly that name; the break means one match is enough.
							if(temp.getPackageName().equals(installed.get(j).getPackageName())){
								myInstalled.add(temp);
								break;
							}
						}
					}
				}
				installed.clear();
			}
			// With no matches the grid is hidden, and its adapter keeps whatever items it last
			// had.
			if (myInstalled.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				mAdapter.setListItems(myInstalled);
				mAdapter.notifyDataSetChanged();
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
		}

	}
	
	
	class InstalledAppInfoTask extends AsyncTask<Void, Void, List<AppInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// Built on the background thread and published to appInstalledList in onPostExecute,
			// before LoadAppInofsTask is started.
			List<AppInfo> installed = new ArrayList<AppInfo>();
			// Only package name and version code are copied, and setSysApp(true) marks these
			// entries as installed.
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
			// The copy means the list LoadAppInofsTask clears later is not this task's result
			// object.
			appInstalledList = new ArrayList<AppInfo>(result);
			String[] parmas = {DirConstants.DEFAULT_APP_DIR};
			new LoadAppInofsTask().execute(parmas);
		}
		
	}
}
