/*
 * Shared constants for the calendar feature: a picture folder for growth log items, int codes for
 * a growth log's edit and sync state, alert and vaccine type flags, and string keys.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.utils;

import java.io.File;

import net.zenvotro.winbase.constant.DirConstants;

public class CalendarConstants {
	/**
	 * The path ends with File.separator, so a file name can be appended straight onto it, as in
	 * GROWTHLOG_PIC_DIR + "1.jpg".
	 */
	public static final String GROWTHLOG_PIC_DIR = DirConstants.DEFAULT_IMG_DIR
			+ "growthlog" + File.separator;

	/**
	 * The edit-state codes 0 to 3 and the sync-state codes 0 to 2 reuse the same numbers. A stored
	 * value only has meaning together with the field it came from.
	 */
	public static final int GROWTHLOG_STATUS_NORMAL = 0;//生长日志状态正常
	public static final int GROWTHLOG_STATUS_NEW = 1;//生长日志状态新生的
	public static final int GROWTHLOG_STATUS_DELETED = 2;//生长日志状态删除
	public static final int GROWTHLOG_STATUS_MODIFIED = 3;//生长日志状态修改过的

	public static final int GROWTHLOG_SYNC_STATUS_SYNCED = 0;//生长日志同步状态正常
	public static final int GROWTHLOG_SYNC_STATUS_UNSYNC = 1;//生长日志同步状态未同步
	public static final int GROWTHLOG_SYNC_STATUS_FAIL = 2;//生长日志同步状态同步失败

	public static final int ALERTED_YES = 1;
	public static final int ALERTED_NO = 0;

	public static final int VACCINE_TYPE_FREE = 0;//免费疫苗
	public static final int VACCINE_TYPE_PAY = 1;//收费疫苗

	public static final String EXPENSE_VACC_7 = "a";//自费七针疫苗此处定义为a
	public static final String CALENDAR_TYPE_VACCINE = "4accine";//日历中的疫苗提醒类型
	
	public static final String INTENT_KEY_GROWTH = "intent_key_growth";

}
