/*
 * Runs one self-upgrade check off the UI thread. It finds the entry for this app's package in the
 * update model and stops when there is none or when its version string equals the installed one.
 * If the APK named by the entry's URL is already in the app directory and parses as this package,
 * the user is notified to install it. Otherwise a download is queued: it starts at once when force
 * is set and is left to the download policy otherwise.
 */
package net.zenvotro.winbase.download.upgrade;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.mobileinfo.AppInfo;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.parser.model.G301UpdateModel;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;

public class UpgradeThread extends Thread
{
	public static final String KEY_UPDATE_NTF_ID = "update_ntf_id";
	/**
	 * Static, so each new thread replaces the manager reference shared by all instances.
	 */
	private static DownloadManager mDownloadManager;
	
	private G301UpdateModel mModel;
	private boolean mForce;
	private Bitmap icon;
	
	public UpgradeThread(G301UpdateModel model, boolean force) 
	{
		mModel = model;
		mForce = force;
		mDownloadManager = DownloadManager.getDownLoadManager(WinBase.getApplication().getApplicationContext());
		icon = BitmapFactory.decodeResource(WinBase.getApplication().getResources(), R.drawable.ic_launcher);
	}
	
	public void run() 
	{
		String packageName = WinBase.getApplication().getPackageName();
		// Used if the package lookup fails, so a listed version of 1.0.0 then counts as current.
		String versionName = "1.0.0";
		PackageManager pm = WinBase.getApplication().getPackageManager();	
		try 
		{
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}

		G301UpdateModel.ApkInFo apkInfo = null;
		for (G301UpdateModel.ApkInFo ai : mModel.mApkInFos)
		{
			if (ai.mPackageName.equals(packageName)) 
			{
				apkInfo = ai;
				break;
			}
		}
		
		if (apkInfo == null || versionName.equals(apkInfo.mVersion.trim()))
		{
			return;
		}
		
		String url = apkInfo.mUrl;
		String name = FileHelper.getNameFromUri(url);
		// The name comes from the URL and becomes a path under the app directory, so only a bare
		// name is accepted.
		if (!isPlainFileName(name))
		{
			return;
		}
		File file = new File(DirConstants.DEFAULT_APP_DIR, name);
		boolean download = false;
		if (!file.exists()) 
		{
			download = true;
		}
		else
		{
			try
			{
				AppInfo ai = FileHelper.getAppInfo(WinBase.getApplication(), file, packageName);
				if (ai != null && ai.getPackageName().equals(packageName))
				{
					handleDownloaded(file);
				}
				else 
				{
					download = true;
				}
			}
			catch (Exception e) 
			{
				// A file that cannot be read as an APK is treated as absent, and its download
				// record is deleted so that it is fetched again.
				e.printStackTrace();
				mDownloadManager.deleteDownloadItem(url);
				download = true;
			}
		}
		
		if (download) 
		{
			DownloadRequest request = mDownloadManager.getDownloadRequestByUrl(apkInfo.mUrl);
			// A new request uses Wi-Fi as its network rule and the package name as its
			// description. An existing request is restarted with the same force choice.
			if (request == null)
			{
				final DownloadItemModel model = new DownloadItemModel();
				model.mUrl = apkInfo.mUrl;
				model.mFileType = 10;
				if (mForce)
				{
					model.mDownloadType = DownloadItemModel.DOWNLOAD_TYPE_IMM;
				}
				else 
				{
					model.mDownloadType = DownloadItemModel.DOWNLOAD_TYPE_POLICY;
				}
				model.mNw = DownloadItemModel.NETWORK_TYPE_WIFI;
				model.mDesc = packageName;
				DownloadRequest newRequest = new DownloadRequest(model,null,model.mDownloadType,model.mFileType);
				mDownloadManager.createTask(newRequest);
			}
			else
			{
				mDownloadManager.startDownloadRequest(request, mForce);
			}
		}
	}

	/**
	 * Rejects null, empty and dot names, separators of either kind, and NUL.
	 */
	private static boolean isPlainFileName(String name)
	{
		return name != null && name.length() > 0
				&& !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Notifies unless APP_DOWNLOADED_ALERT is 0 and this path was already alerted. It replaces the
	 * previous update notification by its stored id and records the path as the pending upgrade.
	 */
	private synchronized void handleDownloaded(File file) 
	{
		boolean appAlert = true;
		String alert = WinProperty.getInstance().getParameter("APP_DOWNLOADED_ALERT");
		if ("0".equals(alert))
		{
			appAlert = false;
		}
		if (appAlert || !file.getAbsolutePath().equals(DownloadSharedHelper.getAlertPath(WinBase.getApplication())))
		{
			WinNotificationManager winNm = WinNotificationManager.getInstance(WinBase.getApplication());
			Intent intent = FileHelper.getOpenIntent(WinBase.getApplication(), file.getAbsolutePath());
			Notification ntf = winNm.createNotification(
					this.icon, 
					R.drawable.ic_launcher, 
					WinBase.getApplication().getString(R.string.download_app_ticker),  
					100, 
					WinBase.getAppnameString(), 
					WinBase.getApplication().getString(R.string.download_app_ticker), 
					intent, 
					Notification.FLAG_AUTO_CANCEL
					);
            int id = WinBaseShared.getIntShared(WinBase.getApplication(), KEY_UPDATE_NTF_ID);
            if (-1 != id) winNm.clearNotification(id);
			id = winNm.showNotification(ntf);
            WinBaseShared.setShared(WinBase.getApplication(), KEY_UPDATE_NTF_ID, id);
            DownloadSharedHelper.setUpgradePath(WinBase.getApplication(), file.getAbsolutePath());
		}
	}
}
