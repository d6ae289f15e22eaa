/*
 * Keeps a process-wide registry that maps an action type to its ActionProcess subclasses, ordered
 * from highest to lowest priority. The singleton constructor starts a one-time background load on
 * a single low-priority thread. That load either finds the classes again or reloads class names
 * saved in SharedPreferences under "type*priority" keys. A new search reads the XML asset table,
 * or, for a package whose name contains the CRM package, scans every class in the APK's dex. Until
 * the load finishes, getActionProcessClass may return null.
 */
package net.zenvotro.winbase.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.AppUtils;

public class ActionHolder {
	
	
	private static final String TAG = ActionHolder.class.getSimpleName();
	
	private static final String SHARED_ACTION_MAP = "action_map";
	
	private static final String SHARED_INIT_VERSION = "dex_scan_version";
	
	private static ActionHolder sHolder = null;

	private static SparseArray<List<Class<?>>> sActionClasses = new SparseArray<List<Class<?>>>();
	private static final String BASE_PACKAGE = "net.zenvotro.winbase";
	private static final String CRM_PACKAGE = "net.zenvotro.wincrm";
	private static String APP_PACKAGE = null;
	/**
	 * Class names containing "$", such as inner and anonymous classes, are skipped in the dex
	 * scan.
	 */
	private static String RES_PACKAGE = "$";
	private static boolean sProcessNow = false;
	
	private SharedPreferences mSharedPreferences;
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
        	Thread t = new Thread(r);
            t.setPriority(Thread.NORM_PRIORITY-1);
            return t;
        }
    });
	
	private ActionHolder(Context context) {
		mSharedPreferences = context.getSharedPreferences(SHARED_ACTION_MAP, Context.MODE_PRIVATE);
		APP_PACKAGE = context.getPackageName();
		// The load is only queued when the static registry is still empty.
		if (0 == sActionClasses.size()) {
			mExecutorService.execute(new InitRunnable());
		}
	}
	
	public static synchronized ActionHolder getInstance(Context context) {
		if (null == sHolder) {
			sHolder = new ActionHolder(context);
		}
		return sHolder;
	}
	
	/**
	 * Lists are replaced rather than changed once they are stored, so the returned list is not
	 * altered by later registrations; it is null for an unknown type.
	 */
	public List<Class<?>> getActionProcessClass(int type) {
		List<Class<?>> clsClass;
		synchronized (sActionClasses) {
			clsClass = sActionClasses.get(type);
		}
		if (null != clsClass) {
			Log.d(TAG, "get the class for type:" + type + "--->num:" + clsClass.size());
		}
		if (null == clsClass || clsClass.size() <= 0) {
		}
		return clsClass;
	}
	
	/**
	 * IF the application is crm.
	 */
	@SuppressWarnings("unused")
	private boolean isCRMApplication(Context context) {
		boolean is = true;
		if (!context.getPackageName().contains(CRM_PACKAGE)) {
			is = false;
		}
		return is;
	}
	
	private String getApkFilePath() {
		String path = null;
		ApplicationInfo ai = WinBase.getApplication().getApplicationInfo();
		if (null != ai) {
			path = ai.sourceDir;
		}
		return path;
	}
	
	/**
	 * Starts true, becomes false when any class names are already saved, and goes back to true
	 * when a stored version differs from the current app version or SVN_ID is "local_build". A
	 * missing stored version does not force a rescan.
	 */
	private boolean needReInit(Context context) {
		boolean need = true;
		Map<String, ?> all = mSharedPreferences.getAll();
		if (all != null && all.size() > 0) {
			need = false;
		}
		
		String version = WinBaseShared.getShared(context, SHARED_INIT_VERSION);
		if (!TextUtils.isEmpty(version) && !version.equals(AppUtils.getApplicationVersion(context))) {
			need = true;
		}
		//for local debug
		String sid = WinProperty.getInstance().getParameter("SVN_ID");
		if ("local_build".equals(sid)) {
			need = true;
		}
		return need;
	}
	
	private class InitRunnable implements Runnable {

		@Override
		public void run() {
			// The flag is set and never reset, so the load body runs at most once per process.
			if (!sProcessNow) {
				sProcessNow = true;
				Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~start deal with the dex");
				if (needReInit(WinBase.getApplication())) {
					if (!isCRMApplication(WinBase.getApplication())) {
						ActionConfigParser parser = new ActionConfigParser();
						SparseArray<String> clsArray = parser.getActionProcess();
						int n = clsArray.size();
						for (int i = 0; i < n; i ++) {
							instanceProcessClass(clsArray.valueAt(i), true);
						}
						saveDexInitVersion();
					} else {
						String apkFile = getApkFilePath();
						try {
							// The APK's dex is optimized into "load.odex" inside the app's private
							// "dex" directory before its entries are listed.
							DexFile dexFile = DexFile.loadDex(apkFile, 
									WinBase.getApplication().getDir("dex", 0).getAbsolutePath() + File.separator + "load.odex", 0);
							if (null != dexFile) {
								Enumeration<String> classes = dexFile.entries();
								if (null != classes) {
									while (classes.hasMoreElements()) {
										String name = classes.nextElement();
										// Both checks are substring matches on the full class
										// name.
										if (name.contains(BASE_PACKAGE) || name.contains(APP_PACKAGE)) {
											if (!name.contains(RES_PACKAGE)) {
												instanceProcessClass(name, true);
											} 
										}
									}
									
									// The version is saved only when the entries could be listed,
									// so a failed scan is retried on the next launch.
									saveDexInitVersion();
								}
								dexFile.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~end deal with the dex");
					}
					
				} else {
					//get the maps from SharedPreference
					Map<String, String> all = (Map<String, String>) mSharedPreferences.getAll();
					Set<Map.Entry<String, String>> sets = all.entrySet();
					for (Map.Entry<String, String> ent : sets) {
						String className = ent.getValue();
						instanceProcessClass(className, false);
					}
				}
			}
		}
		
	}
	
	
	@SuppressWarnings("unchecked")
	private Class<?> instanceProcessClass(String name, boolean save) {
		Class<?> cls = null;
		try {
			cls = getClass().getClassLoader().loadClass(name);
			// A class whose simple name is "ActionProcess" is left out, including the abstract
			// base itself.
			if (!cls.getSimpleName().equals(ActionProcess.class.getSimpleName())) {
				if (ActionProcess.class.isAssignableFrom(cls)) {
					try {
						// This needs an accessible no-argument constructor; otherwise the
						// exception is printed and the class is not registered.
						ActionProcess ap = (ActionProcess) cls.newInstance();
						if (save) {
							// For example, type 3 with priority 50 is stored under "3*50".
							String keyString = ap.getType() + "*" + ap.getPriority();
							mSharedPreferences.edit().putString(keyString, name).commit();
						}
						List<Class<?>> list;
						synchronized (sActionClasses) {
							list = sActionClasses.get(ap.getType());
						}
						if (null == list) {
							list = new ArrayList<Class<?>>();
						} else {
							// A copy is edited so that readers holding the old list never see it
							// change.
							list = new ArrayList<Class<?>>(list);
						}
						int i = 0;
						int n = list.size();
						// The new class goes before the first entry with lower priority and after
						// those with equal priority; with priorities [100, 50, 1] a new 50 stops
						// at index 2, giving [100, 50, 50, 1]. Each comparison creates a new
						// instance of the existing class.
						for (; i < n; i ++) {
							Class<?> existCls = list.get(i);
							ActionProcess eap = (ActionProcess) existCls.newInstance();
							if (eap.getPriority() < ap.getPriority()) {
								break;
							} else if (eap.getPriority() == ap.getPriority()) {
								Log.w(TAG, "the two class has the same priority:" + 
										existCls.getSimpleName() + " and " + cls.getSimpleName());
							}
						}
						list.add(i, cls);
						synchronized (sActionClasses) {
							sActionClasses.put(ap.getType(), list);
						}
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	/**
	 * Save the version,avoid useless initialization.
	 */
	private void saveDexInitVersion() {
		// Recording the current app version lets needReInit skip the search until the app version
		// changes.
		WinBaseShared.setShared(WinBase.getApplication(), SHARED_INIT_VERSION, AppUtils.getApplicationVersion(WinBase.getApplication()));
	}
	
}
