/*
 * Builds the broadcast action strings by prefixing the application package name, which is fetched
 * once and then cached.
 */
package net.zenvotro.winbase.action;

import net.zenvotro.winbase.WinBase;

public class ActionConstants {
	
	private static String PACKAGE_NAME = null;
	
	private static String ACTION_FOR_ACTION = ".ACTION_ACTION";
	
	private static String ACTION_HIDDEN_ACTION = ".ACTION_HIDDEN_ACTION";
	
	public static final String EXTRA_URL = "url";
	
	/**
	 * Get all of the action broadcast.
	 */
	public static String getActionForAction() {
		// The cache is shared by both getters, so the package name is read from the application
		// only on the first call.
		if (null == PACKAGE_NAME) {
			PACKAGE_NAME = WinBase.getApplication().getPackageName();
		}
		return PACKAGE_NAME + ACTION_FOR_ACTION;
	}
	
	/**
	 * Get local hidden action broadcast.
	 */
	public static String getActionForHiddenAction() {
		if (null == PACKAGE_NAME) {
			PACKAGE_NAME = WinBase.getApplication().getPackageName();
		}
		return PACKAGE_NAME + ACTION_HIDDEN_ACTION;
	}
}
