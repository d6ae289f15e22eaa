/*
 * Static accessors that save vaccine-calendar flags and a page counter in shared preferences
 * through SharedPreferenceUtils. They always use the application context from WinCRMApp, so they
 * can be called without an Activity at hand. Each getter pairs with a setter under the same key.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.utils;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

public class CalendarSharedPre {

	/**
	 * These strings are the stored preference names. Renaming one makes values already saved under
	 * the old name unreachable.
	 */
	private static final String ADDED_7_VACC2SYS = "ADDED_7_VACC2SYS";			//是否已加入本地日历的自费疫苗
	private static final String ADDED_FREE_VACC2SYS = "ADDED_FREE_VACC2SYS";		//是否已加入本地日历的免费疫苗

	private static final String LOADED_VACCINATION_PAGE = "LOADED_VACCINATION_PAGE";
	
	/**
	 *描述：已读疫苗计划提醒页数
	 */
	public static int getLoadedVaccinationPage() {
		return SharedPreferenceUtils.getIntValue(WinCRMApp.getApplication(), LOADED_VACCINATION_PAGE);
	}
	
	/**
	 *描述：已读疫苗计划提醒页数
	 */
	public static void setLoadedVaccinationPage(int pagenumber) {
		// Overwrites the stored page count with the given number; it is not added to the earlier
		// value.
		SharedPreferenceUtils.setIntValue(WinCRMApp.getApplication(), LOADED_VACCINATION_PAGE,pagenumber);
	}
	/**
	 *描述：是否加入自费疫苗
	 */
	public static boolean isAdded7vacc2Sys() {
		return SharedPreferenceUtils.getBooleanValue(WinCRMApp.getApplication(), ADDED_7_VACC2SYS);
	}
	
	/**
	 *描述：是否加入自费疫苗
	 */
	public static void setAdded7vacc2Sys(boolean isAdded) {
		SharedPreferenceUtils.setBooleanValue(WinCRMApp.getApplication(), ADDED_7_VACC2SYS,isAdded);
	}

	/**
	 *描述：是否加入免费疫苗（疫苗计划）
	 */
	public static boolean isAddedFreeVacc2Sys() {
		return SharedPreferenceUtils.getBooleanValue(WinCRMApp.getApplication(), ADDED_FREE_VACC2SYS);
	}
	
	/**
	 *描述：是否加入免费疫苗（疫苗计划）
	 */
	public static void setAddedFreeVacc2Sys(boolean isAdded) {
		SharedPreferenceUtils.setBooleanValue(WinCRMApp.getApplication(), ADDED_FREE_VACC2SYS,isAdded);
	}

}
