/*
 * Keeps one shared instance that moves calendar data between server protocol requests, a local
 * database and the system calendar. Server item loads run page by page: the last loaded page is
 * kept in shared preferences, each returned item is inserted or updated by its server id, its
 * alerts are saved again, and registered listeners are told on the main thread. Sets of in-flight
 * pages and detail ids stop the same request from being sent twice. The other methods query items
 * and alerts, format alert text with localized dates, and add or remove a child's alerts in the
 * system calendar as one batch.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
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
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol382;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol383;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarAlert;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItemDetail;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Calendars;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.frame.calendar.db.CalendarDbOperation;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarConstants;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarSharedPre;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.SysCalendar;

public class CalendarLogic {

	private static final String TAG = CalendarLogic.class.getSimpleName();
	/**
	 * Created lazily by getInstance; the static fields below are null until that first call runs
	 * the constructor.
	 */
	private static CalendarLogic instance = null;
	private static CalendarDbOperation mCalendarDb;
	private static List<CalendarListener> mListeners;

	private WinProtocol382 mP382;
	private WinProtocol383 mP383;
	/**
	 * Server ids of detail requests that have been sent but have not yet had a response.
	 */
	private static Set<String> mLoadingDetails;
	/**
	 * Page numbers sent but not yet answered; wrapped as a synchronized set.
	 */
	private static Set<Integer> mLoadingCalendarItems;
	/**
	 * Bound to the main looper, so runnables posted from protocol callbacks reach listeners on the
	 * UI thread.
	 */
	private Handler mHandler;

	public static CalendarLogic getInstance(){
		if (instance == null) {
			instance = new CalendarLogic();
		}
		return instance;
	}

	private CalendarLogic() {
		mCalendarDb = CalendarDbOperation.getInstance();
		mListeners = new ArrayList<CalendarListener>();
		mLoadingDetails = new HashSet<String>();
		mLoadingCalendarItems = Collections.synchronizedSet(new HashSet<Integer>());
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void addListener(CalendarListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(CalendarListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Reads the stored page on a background thread, then sends the request for the next page from
	 * onPostExecute on the UI thread.
	 */
	public void loadCalendarItemFromServer(final UserInfo user, final Context context, final String type) {
		new AsyncTask<UserInfo, Void, Integer>() {
			private UserInfo mUser;

			@Override
			protected Integer doInBackground(UserInfo... params) {
				mUser = params[0];
				// For example, a stored page of 3 requests page 4; a page already in flight
				// is skipped on the UI thread and nothing is sent.
				return CalendarSharedPre.getLoadedVaccinationPage() + 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The page is marked as in flight before the request is sent, and only pages above
				// zero are sent.
				if (result != null && result > 0 && !mLoadingCalendarItems.contains(result)) {
					final int page = result.intValue();
					mLoadingCalendarItems.add(page);
					mP383 = new WinProtocol383(context, mUser.getId(), type, page);
					mP383.setCallback(new WinProtocolBase.onResultCallback() {
						@Override
						public void onProtocolResult(int code, Response response,String msg) {
							// Removed before the response is checked, so any response, even a
							// failed one, lets the same page be asked for again.
							mLoadingCalendarItems.remove(page);
							Calendars cs = mP383.getCalendars();
							if (cs != null) {
								List<CalendarItem> items = cs.getCalendarItems();
								if (items != null && !items.isEmpty()) {
									for (CalendarItem ci : items) {
										// Looks up the local row by server id; a match copies the
										// local _id into the item, which makes the step below an
										// update instead of an insert.
										String selection = "s_id=?";
										String[] selectionArgs = new String[]{ci.getSid()};
										Cursor cursor = null;
										try {
											cursor = mCalendarDb.query(
													"calendar_item",
													new String[] { "_id" },
													selection, selectionArgs, null, null);
											if (cursor.moveToNext()) {
												ci.setId(cursor.getInt(0));
											}
										} finally {
											mCalendarDb.closeCursor(cursor);
										}

										// After an update the item's stored alerts are deleted
										// before the new ones are saved, so fetching an item again
										// does not leave its older alert rows behind. A new insert
										// has no alerts to delete.
										boolean needDeleteOld = false;
										boolean result;
										if (ci.getId() > 0) {
											result = mCalendarDb.updCalendarItem(ci);
											if (result) {
												needDeleteOld = true;
											}
										} else {
											result = mCalendarDb.saveCalendarItem(ci);
										}

										if (result) {
											if (needDeleteOld) {
												mCalendarDb.deleteCalendarAlert(ci.getId());
											}
											// Alerts are saved only for calendars of type
											// "4accine", and only when the item was saved or
											// updated without error.
											if ("4accine".equals(cs.getCType())) {
												List<CalendarAlert> alerts = ci.getAlerts();
												if (alerts != null && !alerts.isEmpty()) {
													for (CalendarAlert alert : alerts) {
														CalendarLogic.this.saveVaccAlert(ci, alert);
													}
												}
											}
										}
									}

									// Listeners hear of the change once per page, not once per
									// item.
									if (!mListeners.isEmpty()) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												fireCalendarItemChanged();
											}
										});
									}

									// Stored only after a non-empty page has been handled. For
									// example, if the stored page is 3 and page 4 comes back
									// empty, 3 stays stored and the next call asks for page 4
									// again.
									CalendarSharedPre.setLoadedVaccinationPage(page);
								}
							}
						}
					});
					mP383.sendRequest(true);
				}
			}

		}.execute(user);
	}

	/**
	 * Calls listeners on the caller's thread; the server load posts this call to the main handler.
	 */
	public void fireCalendarItemChanged() {
		for (CalendarListener l : mListeners) {
			l.onCalendarItemChanged();
		}

	}

	/**
	 * Links the alert to the item's local id, so the item must be saved first. Exe count, event id
	 * and remind id start at 0, which means the alert has no system calendar event yet.
	 */
	public void saveVaccAlert(CalendarItem item, CalendarAlert alert) {
		alert.setCalendarId(item.getId());
		alert.setExe(0);
		alert.setTitle(item.getTitle());
		alert.setEventId(0);
		alert.setRemindId(0);
		mCalendarDb.saveCalendarAlert(alert);
	}
	
	/**
	 * Returns the alert's own text when its item is not found or the item's type is not "4accine".
	 * For that type it adds a date line with the item's start date and, if one exists, its end
	 * date.
	 */
	public String getCalendarAlertDes(CalendarAlert alert, boolean shortDate) {
		String alertDes;
		CalendarItem item = mCalendarDb.getCalendarItem(alert.getCalendarId());
		if (item == null) {
			alertDes = alert.getAlertDes();
		} else {
			if ("4accine".equals(item.getType())) {
				StringBuffer memo = new StringBuffer();
				memo.append(alert.getAlertDes()).append("\n").append(WinCRMApp.getApplication().getString(R.string.calendar_refer_vacc_date));

				boolean isLocleEn = WinCRMApp.isLocale_en();

				String[] sDate, eDate;
				String tmpDate = item.getSdate();
				if (!StringUtils.isBlank(tmpDate)) {
					// Keeps the first 10 characters, the yyyy-MM-dd part, so a time part is
					// dropped before splitting on '-'.
					if (tmpDate.length() > 10) {
						tmpDate = tmpDate.substring(0, 10);
					}
					sDate = tmpDate.split("-");
					if (sDate.length == 3) {
						// parseInt removes leading zeros. For parts YYYY, 03 and 05, English
						// output is day/month "5/3" (year first, "YYYY/5/3", unless shortDate),
						// and the other form is month 3月, day 5日, with the year first unless
						// shortDate.
						if (isLocleEn) {
							if (!shortDate) {
								memo.append(Integer.parseInt(sDate[0])).append("/");
							}
							memo.append(Integer.parseInt(sDate[2])).append("/");
							memo.append(Integer.parseInt(sDate[1]));
						} else {
							if (!shortDate) {
								memo.append(Integer.parseInt(sDate[0])).append("年");
							}
							memo.append(Integer.parseInt(sDate[1])).append("月");
							memo.append(Integer.parseInt(sDate[2])).append("日");
						}
					}
				}
				tmpDate = item.getEdate();
				if (!StringUtils.isBlank(tmpDate)) {
					if (tmpDate.length() > 10) {
						tmpDate = tmpDate.substring(0, 10);
					}
					eDate = tmpDate.split("-");
					// The " - " separator is written only when the end date splits into three
					// parts. A date that does not split into three parts is left out.
					if (eDate.length == 3) {
						memo.append(" - ");
						if (isLocleEn) {
							if (!shortDate) {
								memo.append(Integer.parseInt(eDate[0])).append("/");
							}
							memo.append(Integer.parseInt(eDate[2])).append("/");
							memo.append(Integer.parseInt(eDate[1]));
						} else {
							if (!shortDate) {
								memo.append(Integer.parseInt(eDate[0])).append("年");
							}
							memo.append(Integer.parseInt(eDate[1])).append("月");
							memo.append(Integer.parseInt(eDate[2])).append("日");
						}
					}
				}

				alertDes = memo.toString();
			} else {
				alertDes = alert.getAlertDes();
			}
		}
		return alertDes;
	}

	/**
	 * Does nothing if a request for this server id is already in flight. The callback uses the
	 * local p382 instead of mP382, so it reads the request it belongs to.
	 */
	public void loadCalendarDetailFromServer(Context context, CalendarItem item) {
		final String vId = item.getSid();
		if (!mLoadingDetails.contains(vId)) {
			mLoadingDetails.add(vId);
			final WinProtocol382 p382 = new WinProtocol382(context, vId, item.getOwner());
			mP382 = p382;
			p382.setCallback(new WinProtocolBase.onResultCallback() {
				@Override
				public void onProtocolResult(int result, Response response,String msg) {
					// Cleared on every response, so a failed load can be tried again. A detail is
					// saved and sent to listeners only when the response held one.
					mLoadingDetails.remove(vId);
					CalendarItemDetail detail = p382.getCalendarItemDetail();
					if (detail != null) {
						mCalendarDb.saveCalendarItemDetail(detail);
						fireOnLoadedCalendarDetailFromServer(detail);
					}
				}
			});
			p382.sendRequest(true);
		}
	}

	/**
	 * Queries on a background thread and sends the list to listeners on the UI thread, passing
	 * back the query arguments so each listener can match the result to its request.
	 */
	public void getRecentCalendarItems(String owner, String startDate,String endDate) {
		new AsyncTask<String, Void, List<CalendarItem>>() {
			private String owner;
			private String sDate;
			private String eDate;
			
			@Override
			protected List<CalendarItem> doInBackground(String... params) {
				owner = params[0];
				sDate = params[1];
				eDate = params[2];
				// Selects items whose span overlaps the range: they start on or before its end and
				// end on or after its start. Rows with no owner are included for every owner.
				String selection = "s_date<=? and e_date>=? and (owner=? or owner IS NULL)";
				// The order matters: eDate binds to s_date<=? and sDate to e_date>=?.
				String[] selectionArgs = new String[]{eDate, sDate, owner};
				return mCalendarDb.getCalendarItems(selection, selectionArgs);
			}

			@Override
			protected void onPostExecute(List<CalendarItem> result) {
				if (mListeners != null) {
					for (CalendarListener l : mListeners) {
						l.onLoadCalendarItems(result, owner, sDate, eDate);
					}
				}
			}
			
		}.execute(owner, startDate, endDate);
	}

	private void fireOnLoadedCalendarDetailFromServer(final CalendarItemDetail detail) {
		if (!mListeners.isEmpty()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (CalendarListener l : mListeners) {
						l.onLoadedCalendarItemDetailFromServer(detail);
					}
				}
			});
		}
	}

	/**
	 * True when at least one item with this server id belongs to the owner or has no owner.
	 */
	public boolean hasAddedCalendarItem(String sId, String owner) {
		String selection = "s_id=? and (owner=? or owner IS NULL)";
		String[] selectionArgs = new String[]{sId, owner};
		List<CalendarItem> tmps = mCalendarDb.getCalendarItems(selection, selectionArgs);
		boolean result = false;
		if (tmps != null && !tmps.isEmpty()) {
			result = true;
			tmps.clear();
		}
		return result;
	}

	public CalendarItem getFirstCalendarItem(String sId, String owner) {
		String selection = "s_id=? and (owner=? or owner IS NULL)";
		String[] selectionArgs = new String[]{sId, owner};
		String orderBy = "s_date asc";
		CalendarItem item = null;
		// Sorted by start date, and "0,1" means offset 0 with one row, so only the earliest
		// matching item is read.
		List<CalendarItem> tmps = mCalendarDb.getCalendarItems(selection, selectionArgs, orderBy, "0,1");
		if (tmps != null && !tmps.isEmpty()) {
			item = tmps.get(0);
			tmps.clear();
		}
		return item;
	}

	public List<CalendarAlert> getCalendarAlerts(String alertDate, int maxExe) {
		// Matches only the exact alert date, plus any execution count up to and including maxExe.
		String selection = "alert_date=? and exe_times<=?";
		String[] selectionArgs = new String[]{alertDate, String.valueOf(maxExe)};
		return mCalendarDb.getCalendarAlerts(selection, selectionArgs, null);
	}

	public List<CalendarAlert> getCalendarAlerts(String maxDate) {
		// Every alert due on or before maxDate, newest first.
		String selection = "alert_date<=?";
		String[] selectionArgs = new String[]{maxDate};
		return mCalendarDb.getCalendarAlerts(selection, selectionArgs, "alert_date desc");
	}

	public boolean updCalendarAlert(CalendarAlert alert) {
		return mCalendarDb.updCalendarAlert(alert);
	}

	/**
	 * Info values of free-type "4accine" items; the set removes repeats. On an exception the error
	 * is logged and the values read so far are returned.
	 */
	public Collection<String> getAllFreeVaccNames() {
		String[] columns = new String[] { "_info" };
		String selection = "custom_type=? and _type=?";
		String[] selectionArgs = new String[] { Integer.toString(CalendarConstants.VACCINE_TYPE_FREE), "4accine" };
		Set<String> tmps = new HashSet<String>();
		Cursor cursor = null;
		try {
			cursor = mCalendarDb.query("calendar_item", columns, selection,
					selectionArgs, null, null);
			while (cursor.moveToNext()) {
				tmps.add(cursor.getString(cursor.getColumnIndex("_info")));
			}
		} catch (Exception e) {
			LOG.E(TAG, "getAllFreeVaccNames ERROR:" + e.getMessage());
		} finally {
			mCalendarDb.closeCursor(cursor);
		}
		return tmps;
	}

	/**
	 * Joins each alert to its item through calendar_id and filters on the item's custom type,
	 * type, and owner (or no owner). On error it logs and returns the rows read so far, never
	 * null.
	 */
	private List<CalendarAlert> getCalendarAlerts(String owner,String type, int customType) {
		StringBuffer sql = new StringBuffer();
		sql.append("select alert.").append("_id")
				.append(", alert.").append("alert_date")
				.append(", alert.").append("alert_des")
				.append(", alert.").append("event_id")
				.append(", alert.").append("exe_times")
				.append(", alert.").append("remind_id")
				.append(", alert.").append("calendar_id")
				.append(", alert.").append("_title")
				.append(" from ").append("calendar_alert")
				.append(" alert, ").append("calendar_item")
				.append(" v")
				.append(" where alert.").append("calendar_id").append("=v.").append("_id")
				.append(" and v.").append("custom_type")
				.append("=? and ").append("_type")
				.append("=? ").append("and (v.").append("owner").append("=? or v.").append("owner").append(" IS NULL)");
		List<CalendarAlert> allAlerts = new ArrayList<CalendarAlert>();
		Cursor cursor = null;
		try {
			cursor = mCalendarDb.rawQuery(sql.toString(), new String[] {
					String.valueOf(customType), type, owner });
			while (cursor.moveToNext()) {
				allAlerts.add(mCalendarDb.cursor2Alert(cursor));
			}
		} catch (Exception e) {
			LOG.E(TAG, "getAlerts ERROR:" + e.getMessage());
		} finally {
			mCalendarDb.closeCursor(cursor);
		}
		return allAlerts;
	}

	/**
	 * Builds one insert operation per alert and sends them all in one batch. Returns true and sets
	 * the matching preference flag only when the batch returns results.
	 */
	public boolean addCalendarAlert2Sys(UserInfoWithChilds.Child child, String type, int customType) {
		boolean result = false;
		SysCalendar sysc = SysCalendar.getInstance();
		List<CalendarAlert> allAlerts = getCalendarAlerts(child.getId(), type, customType);
		ArrayList<ContentProviderOperation> opts = new ArrayList<ContentProviderOperation>();
		Calendar c;
		long startTime, endTime;
		String des;
		// Each alert becomes a system calendar event from 8:00 to 12:00 on its alert date
		for (CalendarAlert a : allAlerts) {
			des = a.getAlertDes();
			// Fills the ${name} and ${title} placeholders with the child's name and the alert's
			// title.
			des = des.replace("${name}", child.getName());
			des = des.replace("${title}", a.getTitle());
			c = Calendar.getInstance();
			c.setTime(DateUtils.stringtoDate(a.getAlertDate(), "yyyy-MM-dd"));
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			startTime = c.getTimeInMillis();
			c.set(Calendar.HOUR_OF_DAY, 12);
			endTime = c.getTimeInMillis();
			opts.add(sysc.getAddEventOpt(a.getTitle(), des, startTime, endTime));
		}
		ContentProviderResult[] results = sysc.applyBatch(opts);
		if (results != null) {
			int count = opts.size();
			for (int i = 0; i < count; i++) {
				CalendarAlert alert = allAlerts.get(i);
				// Operations were added in alert order, so result i belongs to alert i. The last
				// segment of the new event URI is kept as the alert's event id, which the remove
				// method uses later.
				alert.setEventId(Long.parseLong(results[i].uri.getLastPathSegment()));
				mCalendarDb.updCalendarAlert(alert);
			}
			result = true;
		}

		if (result) {
			if (customType == CalendarConstants.VACCINE_TYPE_FREE) {
				CalendarSharedPre.setAddedFreeVacc2Sys(true);
			} else if (customType == CalendarConstants.VACCINE_TYPE_PAY) {
				CalendarSharedPre.setAdded7vacc2Sys(true);
			}
		}
		return result;
	}

	/**
	 * Works only on "4accine" alerts. It deletes each alert's stored event, and if the batch
	 * returns results it sets every event id back to 0.
	 */
	public boolean removeCalendarAlertFromSys(String childId, int customType) {
		boolean result = false;
		SysCalendar sysc = SysCalendar.getInstance();
		List<CalendarAlert> allAlerts = getCalendarAlerts(childId, "4accine", customType);
		ArrayList<ContentProviderOperation> opts = new ArrayList<ContentProviderOperation>();
		for (CalendarAlert a : allAlerts) {
			opts.add(sysc.getDeleteEventOpt(a.getEventId()));
		}
		ContentProviderResult[] results = sysc.applyBatch(opts);
		if (results != null) {
			for (CalendarAlert a : allAlerts) {
				a.setEventId(0);
				mCalendarDb.updCalendarAlert(a);
			}
			result = true;
		}

		// The preference flag is cleared whether or not the batch returned results.
		if (customType == CalendarConstants.VACCINE_TYPE_FREE) {
			CalendarSharedPre.setAddedFreeVacc2Sys(false);
		} else if (customType == CalendarConstants.VACCINE_TYPE_PAY) {
			CalendarSharedPre.setAdded7vacc2Sys(false);
		}
		return result;
	}
	
}
