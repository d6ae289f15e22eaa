/*
 * Builds and shows a one-time message dialog when the app is entered. The message draws on three
 * sources: an expense-vaccine tip gated by a stored date, calendar alerts due today grouped by
 * their description, and at most one pending type-507 action per calendar day. loadAlert builds
 * the text on a background thread, then on the main thread adds it to the top of a reused dialog
 * and shows it. Building the text marks what it includes as shown, by raising exe counters in the
 * database and writing preference dates. The constructor registers for calendar changes, so each
 * change reloads the alert until destory unregisters.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarAlert;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItemDetail;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarListener;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.CalendarLogic;

public class EnterAppActAlertMng implements CalendarListener {
	private static final String TAG = EnterAppActAlertMng.class.getName();
	/**
	 * Placeholders in alert descriptions: getMustMsg replaces ${name} with the first child's name
	 * and ${title} with the calendar_the_vaccs string.
	 */
	public static final String REPLACE_TXT_0 = "${name}";
	public static final String REPLACE_TXT_1 = "${title}";
	/**
	 * Preference key for the day a 507 action was last included; canAlertOthers reads it to allow
	 * one per day.
	 */
	private static final String ENTER_ALERT_DATE = "ENTER_ALERT_DATE";
	private static final String EXPENSE_VACC_ALERT_DATE = "EXPENSE_VACC_ALERT_DATE";
	
	private Context mContext;
	private EnterAppActDialog mDialog;
	private BaseDBOperator baseDb;
	/**
	 * Captured once at construction and used for the preference dates and the 507 query, while
	 * getMustActions reads the current day again on each build.
	 */
	private String mToday;
	
	private CalendarLogic mCalendarLogic;
	private boolean mDestroyed;
	public EnterAppActAlertMng(Context context) {
		mContext = context;
		baseDb = BaseDBOperator.getInstance(mContext);
		mToday = DateUtils.currDay();
		mCalendarLogic = CalendarLogic.getInstance();
		// While registered, onCalendarItemChanged calls loadAlert, so the owner must call destory
		// to stop reloads.
		mCalendarLogic.addListener(this);
	}
	
	/**
	 * Setting mDestroyed makes a load still in flight skip the dialog in onPostExecute.
	 */
	public void destory() {
		mDestroyed = true;
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		// After this, calendar changes no longer start new loads.
		mCalendarLogic.removeListener(this);
	}
	
	public void loadAlert() {
		AsyncTask<Void, Void, CharSequence> async = new AsyncTask<Void, Void, CharSequence>() {

			@Override
			protected CharSequence doInBackground(Void... params) {
				// Runs off the main thread, and the database and preference writes done while
				// building happen here.
				return createAlerMsg();
			}
			
			protected void onPostExecute(CharSequence result) {
				Log.i(TAG, "has remind msg?" + (result != null && result.length() > 0));
				// An empty result shows nothing, and the mDestroyed check keeps a load that
				// finishes after destory from opening the dialog.
				if(result != null && result.length() > 0 && !mDestroyed) {
					Log.i(TAG, "remind msg :" + result.toString());
					// The dialog is reused, so a result that arrives while it is showing is added
					// above the current text instead of opening a second dialog.
					if(mDialog == null) {
						mDialog = new EnterAppActDialog(mContext);
					}
					mDialog.inertMsgInFirst(result);
					if(!mDialog.isShowing()) {
						mDialog.show();
					}
				}
			}
			
		};
		
		async.execute();
	}
	
	/**
	 * Groups alerts by the description from getCalendarAlertDes. Each group starts with the
	 * description's first line, placeholders filled in, and then lists each alert as its title in
	 * orange followed by the text after that first newline. Example: with description "${name}
	 * needs ${title}\n3 days left" and a child named Tom, the heading is "Tom needs " plus
	 * calendar_the_vaccs, and each alert adds "TitleA\n3 days left\n". A null or empty list gives
	 * an empty builder, and a null child leaves the name empty.
	 */
	private CharSequence getMustMsg(List<CalendarAlert> dbActions, UserInfoWithChilds.Child child) {
		String name = "";
		if(child != null) {
			name = child.getName();
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(dbActions != null && !dbActions.isEmpty()) {
			String memo;
			// Alerts sharing the same description are grouped under one heading
			Map<String, SpannableStringBuilder> tmps = new LinkedHashMap<String, SpannableStringBuilder>();
			SpannableStringBuilder tmp;
			String title;
			int start;
			int end;
			String date;
			for(CalendarAlert model : dbActions) {
				memo = mCalendarLogic.getCalendarAlertDes(model, true);
				if(tmps.containsKey(memo)) {
					tmp = tmps.get(memo);
				}
				else {
					tmp = new SpannableStringBuilder();
					title = memo.replace(REPLACE_TXT_0, name);
					end = title.indexOf("\n");
					if(end != -1) {
						title = title.substring(0, end);
					}
					title = title.replace(REPLACE_TXT_1, mContext.getString(R.string.calendar_the_vaccs));
					tmp.append(title).append("\n");
					tmps.put(memo, tmp);
				}
				SpannableString ss = new SpannableString(model.getTitle());
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5003")), 0, model.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tmp.append(ss);
				// The second part comes from the description, which is also the group key, so
				// every alert in a group repeats the same text; with no newline it is empty.
				start = memo.indexOf("\n");
				date = "";
				if(start != -1) {
					date = memo.substring(start + 1);
				}
				tmp.append("\n").append(date).append("\n");
			}
			
			// Groups are separated by a blank line, with none before the first.
			int i = 0;
			for(SpannableStringBuilder ssb : tmps.values()) {
				if(i != 0) {
					builder.append("\n\n");
				}
				builder.append(ssb);
				i++;
			}
		}
		
		return builder;
	}
	
	/**
	 * Synchronized so that builds from overlapping loads run one at a time on this instance.
	 */
	private synchronized CharSequence createAlerMsg() {
		Log.i(TAG, "today is :" + mToday);
		
		UserInfoWithChilds.Child child = null;
		UserManager umg = UserManager.getUserManager(mContext);
		UserInfo user = umg.getUserInfo();
		if(user != null) {
			UserInfoWithChilds uwc = umg.getUserChild();
			if(uwc != null) {
				List<UserInfoWithChilds.Child> childs = uwc.getChilds();
				if(childs != null && !childs.isEmpty()) {
					// Only the first child is used. The child stays null when there is no user or
					// no children, which skips the tip and leaves the name empty.
					child = childs.get(0);
				}
			}
		}
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Log.i(TAG, "own expense vaccine is reminded? " + canAlertExpenseVacc());
		// The tip needs all three conditions: the gate passes, a child exists, and
		// hasAddedCalendarItem returns false for that child.
		if(canAlertExpenseVacc() && child != null && !mCalendarLogic.hasAddedCalendarItem("a", child.getId())) {
			String vaccName = mContext.getString(R.string.calendar_vacc_7);
			String msg = mContext.getString(R.string.calendar_no_expenses_vacc_tips, child.getName(), vaccName);
			SpannableString ss = new SpannableString(msg);
			int start = msg.indexOf(vaccName);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5003")), start, start + vaccName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The date is stored as soon as the tip is built, even if the dialog is never shown.
			setExpenseVaccAlertDate(mToday);
			builder.append(ss);
		}
		
		// getMustActions marks every fetched alert as shown before the message is built.
		CharSequence must = getMustMsg(getMustActions(DateUtils.currDay()), child);
		if(must != null && must.length() > 0) {
			if(builder.length() > 0) {
				builder.append("\n\n");
			}
			builder.append(must);
		}
		
		Log.i(TAG, "507 is can reminded? " + canAlertOthers());
		// The date is saved only when a 507 item is found, so days without one do not block the
		// next day.
		if(canAlertOthers()) {
			ActionItemModel item = getOtherAction(mToday);
			if(item != null) {
				Log.i(TAG, "507 msg: " + item.mMsg);
				if(builder.length() > 0) {
					builder.append("\n\n");
				}
				builder.append(item.mMsg);
				
				setAlertDate(mToday);
			}
		}
		
		// Each alert entry ends with a newline, so when the must section comes last the text ends
		// in one, and this trims it. Length above 1 leaves a lone "\n" in place.
		if(builder.length() > 1 && '\n' == builder.charAt(builder.length() - 1)) {
			builder.delete(builder.length() - 1, builder.length());
		}
		
		return builder;
	}
	
	/**
	 * Raising exe takes the row out of getOtherAction's exe=0 filter, so each 507 action is picked
	 * once.
	 */
	private void updateAction(ActionItemModel item) {
		ContentValues value = new ContentValues();
		value.put("exe", item.mExe + 1);
		String where = "_id=?";
		String[] selectionArgs = new String[] { Long.toString(item.mRowId) };
		baseDb.updateActionRecord(value, where, selectionArgs);
	}
	
	/**
	 * Every alert returned for today has exe raised and saved before it is displayed. The list is
	 * returned as received and may be null or empty.
	 */
	private List<CalendarAlert> getMustActions(String today) {
		List<CalendarAlert> items = mCalendarLogic.getCalendarAlerts(today, 0);
		if(!Utils.isEmpty(items)) {
			for(CalendarAlert item : items) {
				item.setExe(item.getExe() + 1);
				mCalendarLogic.updCalendarAlert(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Takes the first unexecuted, unexpired 507 action, ordered by ascending priority, and marks
	 * it executed right away.
	 */
	private ActionItemModel getOtherAction(String today) {
		String selection = "type=? and expiry_date>=? and exe=0";
		String[] selectionArgs = new String[] { Integer.toString(ParserConstants.ACTION_TYPE_507), today };
		List<ActionItemModel> items = baseDb.getActionItemModels(selection, selectionArgs, null, null, "priority asc", 1);
		ActionItemModel model = null;
		if(items != null && !items.isEmpty()) {
			model = items.get(0);
			updateAction(model);
		}
		
		return model;
	}
	
	private void setAlertDate(String today) {
		SharedPreferenceUtils.setStringValue(mContext, ENTER_ALERT_DATE, today);
	}
	
	/**
	 * Blank means allowed. Otherwise the stored date is split on '-' into year, 1-based month and
	 * day, set on a copy of now, and moved one day ahead, and the alert is blocked while now is
	 * earlier. Example: stored today gives tomorrow at the current time, so it is blocked; stored
	 * yesterday gives exactly now, so it is allowed.
	 */
	private boolean canAlertOthers() {
		boolean canShow = true;
		String alertDate = SharedPreferenceUtils.getStringValue(mContext, ENTER_ALERT_DATE);
		if(!StringUtils.isBlank(alertDate)) {
			Calendar now = Calendar.getInstance();
			Calendar when = WinDateUtil.cloneCalendar(now);
			String[] tmps = alertDate.split("-");
			when.set(Calendar.YEAR, Integer.parseInt(tmps[0]));
			when.set(Calendar.MONTH, Integer.parseInt(tmps[1]) - 1);
			when.set(Calendar.DATE, Integer.parseInt(tmps[2]));
			when.add(Calendar.DATE, 1);
			
			if(now.getTimeInMillis() < when.getTimeInMillis()) {
				canShow = false;
			}
		}
		return canShow;
	}
	
	private boolean canAlertExpenseVacc() {
		boolean can = false;
		boolean disabled = true;
		if(!disabled) {
			String alertDate = SharedPreferenceUtils.getStringValue(mContext, EXPENSE_VACC_ALERT_DATE);
			if(StringUtils.isBlank(alertDate)) {
				can = true;
			}
			else {
				Calendar now = Calendar.getInstance();
				Calendar when = WinDateUtil.cloneCalendar(now);
				String[] tmps = alertDate.split("-");
				when.set(Calendar.YEAR, Integer.parseInt(tmps[0]));
				when.set(Calendar.MONTH, Integer.parseInt(tmps[1]) - 1);
				when.set(Calendar.DATE, Integer.parseInt(tmps[2]));
				when.add(Calendar.DATE, 7);
				if(now.getTimeInMillis() >= when.getTimeInMillis()) {
					can = true;
				}
			}
		}
		return can;
	}
	
	private void setExpenseVaccAlertDate(String today) {
		SharedPreferenceUtils.setStringValue(mContext, EXPENSE_VACC_ALERT_DATE, today);
	}
	
	/**
	 * Message dialog with a single dismiss button; touches outside it do not close it.
	 */
	class EnterAppActDialog extends Dialog {

		private TextView msgTv;
		public EnterAppActDialog(Context context) {
			super(context, R.style.win_dialog_style);
			this.setContentView(R.layout.dlg_msg_enter_app_act_layout);
			this.setCanceledOnTouchOutside(false);
			msgTv = (TextView)this.findViewById(R.id.enter_app_act_dialog_tv);
			this.findViewById(R.id.enter_app_act_dialog_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EnterAppActDialog.this.dismiss();
				}
			});
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Casts context to Activity, so the manager must be built with an Activity context.
			lp.width = AppUtils.getScreenWidth((Activity)context);
			getWindow().setAttributes(lp);
		}
		
		public void setMsg(CharSequence msg) {
			msgTv.setText(msg);
		}
		
		/**
		 * Adds the new message above the existing text with a blank line between; blank existing
		 * text is simply replaced.
		 */
		public void inertMsgInFirst(CharSequence msg) {
			CharSequence p = msgTv.getText();
			if(!StringUtils.isBlank(p.toString())) {
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(msg).append("\n\n").append(p);
				msgTv.setText(builder);
			}
			else {
				msgTv.setText(msg);
			}
		}

		@Override
		public void dismiss() {
			super.dismiss();
			// Clearing the text on dismiss makes the next showing start empty instead of stacking
			// onto earlier messages.
			msgTv.setText("");
		}
		
		
	}

	@Override
	public void onCalendarItemChanged() {
		// Any calendar change rebuilds the message and may show the dialog again.
		loadAlert();
	}

	@Override
	public void onLoadCalendarItems(List<CalendarItem> items, String year,
                                    String month, String type) {
		
	}

	@Override
	public void onLoadedCalendarItemDetailFromServer(
			CalendarItemDetail itemDetail) {
		
	}
}
