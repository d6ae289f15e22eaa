/*
 * Stores and reads a child's growth logs in the local calendar database, and works out the child's
 * day count and month of life from the birthday. Saves and soft deletes go through
 * CalendarDbOperation, and every registered GrowthLogListener is told about each change that
 * succeeds. A new log is also sent with WinProtocol441 and marked synced once that request returns
 * an ID. The date, height and weight queries run in AsyncTasks and deliver their results only to
 * listeners, on the UI thread, so a caller must add a listener before starting one.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol441;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds.Child;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.frame.calendar.db.CalendarDbOperation;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarConstants;

public class GrowthLogLogic {

    private static final String TAG = GrowthLogLogic.class.getSimpleName();

    private static GrowthLogLogic instance = null;

    /**
     * Creates the one instance lazily; its constructor also assigns the static database handle and
     * listener list that the query and listener methods rely on.
     */
    public static GrowthLogLogic getInstance() {
	if (instance == null) {
	    instance = new GrowthLogLogic();
	}
	return instance;
    }

    private static CalendarDbOperation mCalendarDb;

    /**
     * Holds the latest request only; each new save replaces it, while each callback reads its own
     * local p441.
     */
    private WinProtocol441 mP441;

    private static final int GLOG_LIMIT = 10; // 每页记录数

    /**
     * Listeners are called in the order they were added, and one that is added twice is called
     * twice.
     */
    private static List<GrowthLogListener> mListeners;

    private GrowthLogLogic() {
	mCalendarDb = CalendarDbOperation.getInstance();
	mListeners = new ArrayList<GrowthLogListener>();
    }

    public void addListener(GrowthLogListener listener) {
	mListeners.add(listener);
    }

    public void removeListener(GrowthLogListener listener) {
	mListeners.remove(listener);
    }

    /**
     * Returns the formatted birth-day text with the day count drawn 1.5 times larger, or an empty
     * string for a null child. lastIndexOf picks the last place the digits appear in the formatted
     * text.
     */
    public CharSequence getCurrdayAndDayof(Context context, Child child) {
	if (child == null) {
	    return "";
	}

	String days = String.valueOf(getDayOf(child.getBirthday()));
	String formatString = context.getString(R.string.calendar_days_of_birth, child.getName(), days);
	int start = formatString.lastIndexOf(days);
	int end = start + days.length();

	SpannableString ss = new SpannableString(formatString);
	ss.setSpan(new RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	return ss;
    }

    private int getDayOf(String birthday) {
	return getDayOf(birthday, null);
    }

    /**
     * Returns the 1-based day of life up to today when gLogTime is null, otherwise up to the log's
     * time, so a zero-day gap gives 1. An 8-character birthday such as 20200105 is rewritten as
     * 2020-01-05 first; a null or shorter birthday, or a ParseException, gives 0.
     */
    public int getDayOf(String birthday, String gLogTime) {
	int index = 0;
	if (birthday != null && birthday.length() >= 8) {
	    if (birthday.length() == 8) {
		birthday = birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6);
	    }
	    if (gLogTime == null) {
		index = (int)WinDateUtil.dayDiffCurr(birthday) + 1;
	    } else {
		try {
		    index = WinDateUtil.daysBetween(birthday, gLogTime) + 1;
		} catch (ParseException e) {
		    LOG.E(getClass().getName() + " getDayOf:", e.getMessage());
		    index = 0;
		}
	    }
	}
	return index;
    }

    /**
     * An id of 0 or less means a new row (status NEW, saved); otherwise the row is updated as
     * MODIFIED. Either way the log is marked unsynced and sId holds the user id for now. Listeners
     * hear only of successful writes, and only new logs are sent with WinProtocol441.
     */
    public boolean saveOrUpdGrowthLog(GrowthLog gLog, UserInfo user, Child child) {
	boolean result = false;
	if (gLog == null || user == null || child == null) {
	    return false;
	}
	gLog.setChild(child.getId());
	gLog.setAddTime(DateUtils.getNow());
	gLog.setDayOf(getDayOf(child.getBirthday(), gLog.getRecordTime()));
	gLog.setsId(user.getId());
	boolean isNew = false;
	if (gLog.getId() > 0) {
	    gLog.setStatus(CalendarConstants.GROWTHLOG_STATUS_MODIFIED);
	    gLog.setSyncStatus(CalendarConstants.GROWTHLOG_SYNC_STATUS_UNSYNC);
	    result = mCalendarDb.updGrowthLog(gLog);
	} else {
	    gLog.setStatus(CalendarConstants.GROWTHLOG_STATUS_NEW);
	    gLog.setSyncStatus(CalendarConstants.GROWTHLOG_SYNC_STATUS_UNSYNC);
	    result = mCalendarDb.saveGrowthLog(gLog);
	    isNew = true;
	}
	if (result) {
	    for (GrowthLogListener l : mListeners) {
		l.onGrowthLogChanged();
	    }
	    if (isNew) {
		final GrowthLog newGLog = gLog;

		final WinProtocol441 p441 = new WinProtocol441(WinCRMApp.getApplication(), user, newGLog);
		mP441 = p441;

		// Success is judged only by a non-blank ID on this request, not by errCode; if no ID comes
		// back, the log stays NEW and unsynced.
		mP441.setCallback(new WinProtocolBase.onResultCallback() {
		    @Override
		    public void onProtocolResult(int errCode, Response message, String backwardSign) {
			if (!StringUtils.isBlank(p441.getID())) {
			    newGLog.setsId(p441.getID());
			    newGLog.setStatus(CalendarConstants.GROWTHLOG_STATUS_NORMAL);
			    newGLog.setSyncStatus(CalendarConstants.GROWTHLOG_SYNC_STATUS_SYNCED);
			    mCalendarDb.updGrowthLog(newGLog);
			}
		    }
		});

		mP441.sendRequest();
	    }
	}
	return result;
    }

    /**
     * Reads the distinct record dates of a child's non-deleted logs between startDate and endDate,
     * both inclusive, in the background, then gives them to each listener together with the
     * arguments.
     */
    public void getGrowthLogDates(String childId, String startDate, String endDate) {
	new AsyncTask<String, Void, Collection<String>>() {

	    private String mChildId;
	    private String sDate;
	    private String eDate;

	    @Override
	    protected Collection<String> doInBackground(String... params) {
		mChildId = params[0];
		sDate = params[1];
		eDate = params[2];
		String[] columns = new String[] {
		    "record_time"
		};

		StringBuffer selection = new StringBuffer();
		selection.append("record_time").append(" >=? and ").append("record_time").append(" <=? and ").append("child").append(" =? and ").append("status")
			.append(" !=? ");
		String[] selectionArgs = new String[] {
		    sDate, eDate, mChildId, String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
		};
		// The set keeps each date once, so a day with three logs gives one entry; on a query error
		// the error is logged and whatever was gathered is still delivered.
		Set<String> dates = new HashSet<String>();
		Cursor cursor = null;
		try {
		    cursor = mCalendarDb.query("growth_log", columns, selection.toString(), selectionArgs, null, null);
		    while (cursor.moveToNext()) {
			dates.add(cursor.getString(0));
		    }
		} catch (Exception e) {
		    LOG.E(TAG, "getGrowthLogDate ERROR:" + e.getMessage());
		} finally {
		    mCalendarDb.closeCursor(cursor);
		}

		return dates;
	    }

	    @Override
	    protected void onPostExecute(Collection<String> result) {
		if (mListeners != null) {
		    for (GrowthLogListener l : mListeners) {
			l.onGetGrowthLogDates(result, mChildId, sDate, eDate);
		    }
		}
	    }

	}.execute(childId, startDate, endDate);
    }

    /**
     * Returns one page of non-deleted logs, newest record date first, with add time breaking ties
     * so that the pages stay in a fixed order. The limit has SQLite's offset,count form: pos 20
     * gives "20,10".
     */
    public List<GrowthLog> getGrowthLogs(String childId, int pos) {
	String selection = "child=? and status!=?";
	String[] selectionArgs = new String[] {
	    childId,
	    String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
	};
	String orderBy = "record_time desc, add_time desc";

	String limit = pos + "," + GLOG_LIMIT;

	return mCalendarDb.getGrowthLogs(selection, selectionArgs, orderBy, limit);
    }

    public List<GrowthLog> getGrowthLogs(String childId, String recordDate) {
	StringBuffer selection = new StringBuffer();
	selection.append("record_time").append(" =? and ").append("child").append(" =? and ").append("status").append(" !=? ");
	String[] selectionArgs = new String[] {
	    recordDate, childId, String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
	};
	String orderBy = "add_time desc";

	return mCalendarDb.getGrowthLogs(selection.toString(), selectionArgs, orderBy);
    }

    /**
     * Matches on the row id alone, so a DELETED log is returned too; returns null when no row
     * matches.
     */
    public GrowthLog getGrowthLog(int id) {
	String selection = "_id=?";
	String[] selectionArgs = new String[] { Integer.toString(id) };

	List<GrowthLog> logs = mCalendarDb.getGrowthLogs(selection, selectionArgs, null);
	GrowthLog log = null;
	if (logs != null && !logs.isEmpty()) {
	    log = logs.get(0);
	    logs.clear();
	}
	return log;
    }

    /**
     * Finds the newest non-deleted log with a height or weight recorded before the first birthday.
     * The cutoff is the birthday, read as yyyy-MM-dd, plus 12 months, and the log must be strictly
     * earlier: a 2020-03-10 birth admits logs before 2021-03-10.
     */
    public GrowthLog getLastestGrowthLogIn1Years(Child child) {
	Calendar c = Calendar.getInstance();
	c.setTime(WinDateUtil.stringtoDate(child.getBirthday(), "yyyy-MM-dd"));
	c.add(Calendar.MONTH, 12);

	StringBuffer selection = new StringBuffer();
	selection.append("child").append(" =? and ").append("record_time").append(" <? and ( ").append("height").append(" >0 or ").append("weight")
		.append(" >0) and ").append("status").append(" !=? ");
	String[] selectionArgs = new String[] {
	    child.getId(), WinDateUtil.getyyyyMMdd(c.getTime()), String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
	};
	String orderBy = "record_time desc, add_time desc";

	List<GrowthLog> logs = mCalendarDb.getGrowthLogs(selection.toString(), selectionArgs, orderBy);
	GrowthLog log = null;
	if (logs != null && !logs.isEmpty()) {
	    log = logs.get(0);
	    logs.clear();
	}
	return log;
    }

    public GrowthLog getLastGrowthLog(String recordDate, String childId) {
	StringBuffer selection = new StringBuffer();
	selection.append("record_time").append(" =? and ").append("child").append(" =? and ").append("status").append(" !=? ");
	String[] selectionArgs = new String[] {
	    recordDate, childId, String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
	};
	// When several logs share the date, the one with the highest _id is returned.
	String orderBy = "_id desc";

	List<GrowthLog> logs = mCalendarDb.getGrowthLogs(selection.toString(), selectionArgs, orderBy);
	GrowthLog log = null;
	if (logs != null && !logs.isEmpty()) {
	    log = logs.get(0);
	    logs.clear();
	}
	return log;
    }

    /**
     * Divides by 30 and rounds any remainder up: 30 gives 1 and 31 gives 2.
     */
    public int getAgeMonth(int dayOf) {
	int age = dayOf / 30;
	if (dayOf % 30 != 0) {
	    age++;
	}
	if (age < 0) {
	    age = 0;
	}
	return age;
    }

    public int getAgeMonthByNatur(String birthday) {
	return getAgeMonthByNatur(birthday, -1);
    }

    /**
     * Gives the month of life that a date falls in. A negative daysOf uses today; otherwise the
     * date is birth plus daysOf-1 days, which matches getDayOf's 1-based count. The birth day
     * itself gives 0. For a 2020-01-15 birth, daysOf 17 (Jan 31) gives 1, and daysOf 32 (Feb 15)
     * gives 2.
     */
    public int getAgeMonthByNatur(String birthday, int daysOf) {
	Date birth = DateUtils.stringtoDate(birthday, "yyyy-MM-dd");
	Calendar birthC = Calendar.getInstance();
	birthC.setTime(birth);
	Calendar now = null;
	if (daysOf < 0) {
	    now = Calendar.getInstance();
	} else {
	    now = WinDateUtil.cloneCalendar(birthC);
	    now.add(Calendar.DAY_OF_MONTH, daysOf - 1);
	}

	int bY = birthC.get(Calendar.YEAR);
	int cY = now.get(Calendar.YEAR);
	int ageMonth = 0;
	if (bY == cY) {
	    int bM = birthC.get(Calendar.MONTH);
	    int cM = now.get(Calendar.MONTH);
	    if (bM == cM) {
		int bD = birthC.get(Calendar.DAY_OF_MONTH);
		int cD = now.get(Calendar.DAY_OF_MONTH);
		if (bD == cD) {
		    return 0;
		}
	    }
	    ageMonth = now.get(Calendar.MONTH) - birthC.get(Calendar.MONTH) + 1;
	} else {
	    ageMonth = (cY - bY) * 12 + now.get(Calendar.MONTH) - birthC.get(Calendar.MONTH) + 1;
	}
	// The current month counts only once the birth day-of-month is reached. A 2019-12-20 birth on
	// 2020-01-05 gives 12+0-11+1 = 2, and then 1.
	if (now.get(Calendar.DAY_OF_MONTH) - birthC.get(Calendar.DAY_OF_MONTH) < 0) {
	    ageMonth--;
	}
	if (ageMonth < 0) {
	    ageMonth = 0;
	}
	return ageMonth;
    }

    /**
     * Loads in the background the non-deleted logs with a height above 0 in the date range, and
     * reports them with the child id.
     */
    public void getGrowthHeights(Child child, String startDate, String endDate) {
	new AsyncTask<Object, Void, List<GrowthLog>>() {

	    private String mChildId;
	    private String mBirthday;

	    @SuppressLint("UseSparseArrays")
	    @Override
	    protected List<GrowthLog> doInBackground(Object... params) {
		Child c = (Child)params[0];
		mChildId = c.getId();
		mBirthday = c.getBirthday();
		StringBuffer selection = new StringBuffer();
		selection.append("record_time").append(">=? and ").append("record_time").append("<=? and ").append("height")
			.append(">0 and ").append("child").append("=? and ").append("status").append("!=?");
		String[] selectionArgs = new String[] {
		    params[1].toString(), params[2].toString(), mChildId, String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
		};
		String orderBy = "record_time desc, add_time desc";
		List<GrowthLog> logs = mCalendarDb.getGrowthLogs(selection.toString(), selectionArgs, orderBy);
		List<GrowthLog> tmps = new ArrayList<GrowthLog>();
		// The logs arrive newest first, and a log is kept only when its month differs from the
		// previous log's, so each run in one month keeps its latest log. Since -1 is below any
		// age, the first log is always kept.
		int preAge = -1;
		for (GrowthLog log : logs) {
		    int age = getAgeMonthByNatur(mBirthday, log.getDayOf());
		    if (age != preAge) {
			tmps.add(log);
		    }
		    preAge = age;
		}
		return tmps;
	    }

	    @Override
	    protected void onPostExecute(List<GrowthLog> result) {
		for (GrowthLogListener l : mListeners) {
		    l.onGetGrowthHeights(result, mChildId);
		}
	    }
	}.execute(child, startDate, endDate);
    }

    /**
     * Same as the height task, but it filters on weight above 0 and reports through
     * onGetGrowthWeights.
     */
    public void getGrowthWeight(Child child, String startDate, String endDate) {
	new AsyncTask<Object, Void, List<GrowthLog>>() {

	    private String mChildId;
	    private String mBirthday;

	    @SuppressLint("UseSparseArrays")
	    @Override
	    protected List<GrowthLog> doInBackground(Object... params) {
		Child c = (Child)params[0];
		mChildId = c.getId();
		mBirthday = c.getBirthday();
		StringBuffer selection = new StringBuffer();
		selection.append("record_time").append(">=? and ").append("record_time").append("<=? and ").append("weight")
			.append(">0 and ").append("child").append("=? and ").append("status").append("!=?");
		String[] selectionArgs = new String[] {
		    params[1].toString(), params[2].toString(), mChildId, String.valueOf(CalendarConstants.GROWTHLOG_STATUS_DELETED)
		};
		String orderBy = "record_time desc, add_time desc";
		List<GrowthLog> logs = mCalendarDb.getGrowthLogs(selection.toString(), selectionArgs, orderBy);
		List<GrowthLog> tmps = new ArrayList<GrowthLog>();
		int preAge = -1;
		for (GrowthLog log : logs) {
		    int age = getAgeMonthByNatur(mBirthday, log.getDayOf());
		    if (age != preAge) {
			tmps.add(log);
		    }
		    preAge = age;
		}
		return tmps;
	    }

	    @Override
	    protected void onPostExecute(List<GrowthLog> result) {
		for (GrowthLogListener l : mListeners) {
		    l.onGetGrowthWeights(result, mChildId);
		}
	    }
	}.execute(child, startDate, endDate);
    }

    /**
     * 删除某一个日志，但是不删除数据，只把状态改掉
     */
    public boolean deleGrowthLog(GrowthLog log) {
	if (log == null) {
	    return false;
	}
	log.setStatus(CalendarConstants.GROWTHLOG_STATUS_DELETED);
	log.setSyncStatus(CalendarConstants.GROWTHLOG_SYNC_STATUS_UNSYNC);
	boolean result = mCalendarDb.updGrowthLog(log);
	// The picture file is removed only after the row update succeeds, and only if picUrl names an
	// existing regular file.
	if (result) {
	    if (log.getPicUrl() != null) {
		File file = new File(log.getPicUrl());
		if (file.exists() && file.isFile()) {
		    file.delete();
		}
	    }
	    for (GrowthLogListener l : mListeners) {
		l.onGrowthLogChanged();
	    }
	}
	return result;
    }
}
