/*
 * Shows upgrade download progress and the finished-download alert as notifications. Each public
 * method posts its work to the UI thread handler, so calls run in the order made and all touch the
 * notification objects on one thread. The progress notification's id is kept in shared settings
 * under update_progress_id, and the finished alert's id under update_ntf_id, the same key
 * UpgradeThread uses. Because of this, each new notification clears the previous one even after a
 * restart. Later getInstance calls return the first instance and ignore their arguments.
 */
package net.zenvotro.winbase.download.upgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import net.zenvotro.winbase.R;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.ThreadUtil;

public class AppUpNtfHandler
{
	private static final String KEY_PROGRESS_NTF_ID = "update_progress_id";
	
	private static AppUpNtfHandler sAppUpgradeHandler;
	private RemoteViews mRemoteViews;
	private final Context mContext;
	private final Bitmap icon;
	private Notification mUpdateNotification;
	
	public static final AppUpNtfHandler getInstance(Context context, Bitmap icon)
	{
		if(sAppUpgradeHandler == null)
		{
			sAppUpgradeHandler = new AppUpNtfHandler(context, icon);
		}
		return sAppUpgradeHandler;
	}
	
	private AppUpNtfHandler(Context context, Bitmap icon)
	{
		mContext = context;
		this.icon = icon;
		
	}
	
	/**
	 * Builds the progress notification with an indeterminate bar at 0% and removes any earlier one
	 * whose id was stored, where -1 means none is stored. It then shows the new notification and
	 * stores its id.
	 */
	private void start()
	{
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(mContext.getApplicationInfo().icon);
		builder.setTicker(mContext.getString(R.string.download_app_now));
		builder.setWhen(System.currentTimeMillis() + 200);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_progress);
		mRemoteViews.setImageViewResource(R.id.icon, mContext.getApplicationInfo().icon);
		mRemoteViews.setTextViewText(R.id.progress_txt, "0%");
		mRemoteViews.setProgressBar(R.id.progress, 100, 0, true);
		if(mRemoteViews != null)
			builder.setContent(mRemoteViews);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		int id = WinBaseShared.getIntShared(mContext, KEY_PROGRESS_NTF_ID);
		if (-1 != id) WinNotificationManager.getInstance(mContext).clearNotification(id);
		
		mUpdateNotification = builder.build();
		mUpdateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		id = WinNotificationManager.getInstance(mContext).showNotification(mUpdateNotification); 
		WinBaseShared.setShared(mContext, KEY_PROGRESS_NTF_ID, id);
	}

	public void onStart()
	{
		ThreadUtil.getUIHandler().post(new Runnable()
		{
			public void run()
			{
				start();
			}
		});
	}
	
	public void onProgress(final long bytesTotal, final long bytesCompleted)
	{
		ThreadUtil.getUIHandler().post(new Runnable()
		{
			public void run()
			{
				// Progress can arrive before any notification was built, so it is built here
				// first.
				if (mUpdateNotification == null || mRemoteViews == null) start();
				int id = WinBaseShared.getIntShared(mContext, KEY_PROGRESS_NTF_ID);
				mUpdateNotification.defaults = Notification.DEFAULT_LIGHTS;
				// Example: 512 of 2048 bytes gives 25%. Once completed equals total, the
				// notification is removed.
				mRemoteViews.setTextViewText(R.id.progress_txt, bytesCompleted * 100 / bytesTotal + "%");
				mRemoteViews.setProgressBar(R.id.progress, (int)bytesTotal, (int)bytesCompleted, false);
				WinNotificationManager.getInstance(mContext).showNotification(id, mUpdateNotification);
				if (bytesTotal == bytesCompleted)
				{
					WinNotificationManager.getInstance(mContext).clearNotification(id);
				}
			}
		});
	}

	/**
	 * Decides whether to announce that an APK at storagePath is ready. For this app's own package,
	 * it announces only when the path differs from the stored upgrade path, which is then saved,
	 * so each file is announced once. For other packages, it announces unless APP_DOWNLOADED_ALERT
	 * is 0.
	 */
	public void onDone(final String storagePath, final String name)
	{
		ThreadUtil.getUIHandler().post(new Runnable()
		{
			public void run() 
			{
				boolean self = false;
				boolean notify = false;
				boolean appAlert = true;
				String alert = WinProperty.getInstance().getParameter("APP_DOWNLOADED_ALERT");
				if ("0".equals(alert))
				{
					appAlert = false;
				}
				if (mContext.getPackageName().equals(name))//自己的包升级
				{
					self = true;
					String path = DownloadSharedHelper.getUpgradePath(mContext);
					if (path == null || !storagePath.equals(path))
					{
						DownloadSharedHelper.setUpgradePath(mContext, storagePath);
						notify = true;
					}
				}
				else//通知其他可选升级的包
				{
					if(appAlert)
					{
						notify = true;
					}
				}

				if (notify)
				{
					WinNotificationManager notificationManager = WinNotificationManager.getInstance(mContext);
					Intent intent = FileHelper.getOpenIntent(mContext, storagePath);

					// With alerts turned off, a path already recorded as alerted is not announced
					// again. After an alert is shown, that path is recorded at the end.
					if (!appAlert && storagePath.equals(DownloadSharedHelper.getAlertPath(mContext)))
					{
						notify = false;
					}

					if (notify)
					{
						// Only the own-package alert replaces the previous one and has its id
						// stored.
						if (self)
						{
							int id = WinBaseShared.getIntShared(mContext, "update_ntf_id");
							if (-1 != id) notificationManager.clearNotification(id);
						}

						Notification ntf = notificationManager.createNotification(
								AppUpNtfHandler.this.icon, 
								R.drawable.ic_launcher, 
								mContext.getString(R.string.download_app_ticker),  
								100, 
								WinBase.getAppnameString(), 
								mContext.getString(R.string.download_app_ticker), 
								intent, 
								Notification.FLAG_AUTO_CANCEL
								);
						int id = notificationManager.showNotification(ntf);
						if (self) WinBaseShared.setShared(mContext, "update_ntf_id", id);

						if (!appAlert)
						{
							DownloadSharedHelper.setAlertPath(mContext, storagePath);
						}
					}
					
				}
			}
		});
	}
	
}
