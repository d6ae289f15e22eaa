/*
 * Plans a paid vaccine dose series on the calendar for the current user's first child. Callers
 * first call doAddVaccine, which runs in the background, finds the child, computes its age in
 * months and a default window for the first dose, then returns that window through onPreComplited.
 * addVaccine then runs addVaccineBlock in the background. It saves dose one with the chosen
 * window, adds later doses by age bracket with two alerts each, and records a vote entry. mChild,
 * mAgeMonth and mVaccId come from doAddVaccine, so it must finish first; isByMonth stays false
 * here, so the day-based paths run.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarAlert;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CalendarItem;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.WinDateUtil;
import elvonex.net.zenvotro.wincrm.frame.calendar.db.CalendarDbOperation;
import elvonex.net.zenvotro.wincrm.frame.calendar.utils.CalendarConstants;

/**
 * 添加疫苗接种日历
 */
public class AddExpenseVaccLogic {

	/**
	 * 添加疫苗回调接口
	 */
	public interface AddExpenseVaccListener {
		/**
		 * 添加前预处理，耗时操作放入子线程处理，完成后在UI线程回调{@link #onPreComplited(Calendar, Calendar)}
		 */
		void onPre();

		/**
		 * 子线程添加预处理完成
		 *
		 * @param sC
		 *            起始时间c
		 * @param eC
		 *            结束时间c
		 */
		void onPreComplited(Calendar sC, Calendar eC);

		/**
		 * 添加中
		 */
		void onAdding();

		/**
		 * 添加完成
		 *
		 * @param res
		 *            true成功，false失败
		 */
		void onAdded(boolean res);
	}

	/**
	 * Vote type and name for the single VoteItem that addVaccineBlock registers after the doses
	 * are saved.
	 */
	public static final String VACC_TYPE = "vaccine";
	public static final String VACC_NAME = "疫苗";
	/**
	 * Window of the first dose; for ages of 3 to 23 months the schedule methods move mSCalendar
	 * forward in place, so each later dose starts from the one before it.
	 */
	private Calendar mSCalendar, mECalendar;
	/** false 按天计算，true 按月计算 */
	private boolean isByMonth = false;
	/**
	 * Fixed month length in days, used both for day-based offsets and as the validity window of
	 * each dose.
	 */
	private static final int DAY_OF_MONTH = 30;
	private AddExpenseVaccListener mCallback;
	private CalendarDbOperation mCalendarDb;
	private CalendarLogic mCldrLogic;
	private Context mContext;
	/**
	 * Set by doAddVaccine and written as the sid of every saved item and as the key for
	 * addDownloadVotes.
	 */
	private String mVaccId;
	/**
	 * Age bracket selector filled by countAgeMonth; 2 or less, up to 6, up to 11 and up to 23
	 * choose different schedules.
	 */
	private int mAgeMonth;
	/**
	 * The first child in the user's list; saveVaccine and getBirthCalendar dereference it, so
	 * doAddVaccine must have found one.
	 */
	private UserInfoWithChilds.Child mChild;

	public AddExpenseVaccLogic(Context c, AddExpenseVaccListener callback) {
		mContext = c;
		mCallback = callback;
		mCalendarDb = CalendarDbOperation.getInstance();
		mCldrLogic = CalendarLogic.getInstance();
	}

	/**
	 * 往日历添加疫苗接种信息块
	 *
	 * @param add2Sys
	 *            是否存入系统日历中
	 */
	public void addVaccine(final Calendar sC, final Calendar eC,
			final boolean add2Sys) {
		// doInBackground always returns true, so onAdded always gets true and listeners are always
		// told that items changed.
		new AsyncTask<Calendar, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				mCallback.onAdding();
			}

			@Override
			protected Boolean doInBackground(Calendar... params) {
				addVaccineBlock(params[0], params[1]);
				// 同步到当前用户的系统日历中
				if (add2Sys) {
					// Runs after addVaccineBlock so the items and alerts it saved exist before the
					// sync.
					mCldrLogic.addCalendarAlert2Sys(mChild, "4accine",
							CalendarConstants.VACCINE_TYPE_PAY);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mCallback.onAdded(result);
				if(result){
					CalendarLogic.getInstance().fireCalendarItemChanged();
				}
			}
		}.execute(sC, eC);
	}

	/**
	 * 往日历添加疫苗接种信息块
	 * @param sC 开始时间Calendar单位为天
	 * @param eC 结束时间Calendar单位为天
	 */
	public void addVaccineBlock(Calendar sC, Calendar eC) {

		// The caller's sC object is stored, not copied, so later add calls in the 3 to 23 month
		// brackets also move the Calendar the caller passed in.
		mSCalendar = sC;
		mECalendar = eC;

		if (isByMonth) {
			saveVaccByMonth();
		} else {
			saveVacc();
		}
		// One vote of count 1 is recorded under mVaccId whatever the number of doses saved.
		VoteItem voteItem = new VoteItem(VACC_TYPE, VACC_NAME, 1);
		DownloadDBOperator operator =  DownloadDBOperator.getDownloadDBOperator(mContext);
		operator.addDownloadVotes(mVaccId, 0L, Arrays.asList(voteItem), 1);
	}

	private void saveVaccByMonth() {
		// 固定保存默认初始的一针
		saveVaccine(mSCalendar, mECalendar, 1);
		Calendar temCal;

		// Birth based: dose one falls at two months (set in doAddVaccine), then doses at birth
		// plus 3, 4 and 11 months.
		if (mAgeMonth <= 2) {// 以出生日期为基点
			// 第二针
			temCal = getBirthCalendar();
			temCal.add(Calendar.MONTH, 3);
			saveVaccine(temCal, 2);
			// 第三针
			temCal = getBirthCalendar();
			temCal.add(Calendar.MONTH, 4);
			saveVaccine(temCal, 3);
			// 第四针
			temCal = getBirthCalendar();
			temCal.add(Calendar.MONTH, 11);
			saveVaccine(temCal, 4);
		} else if (mAgeMonth <= 6) {// 3-6月
			// 接种第二针
			mSCalendar.add(Calendar.MONTH, 1);
			saveVaccine(mSCalendar, 2);
			// 第三针，第二针一个月后
			mSCalendar.add(Calendar.MONTH, 1);
			saveVaccine(mSCalendar, 3);
			// 第四针
			temCal = getBirthCalendar();
			temCal.add(Calendar.MONTH, 11);
			saveVaccine(temCal, 4);
		} else if (mAgeMonth <= 11) {// 7-11月
			// 接种第二针
			mSCalendar.add(Calendar.MONTH, 2);
			saveVaccine(mSCalendar, 2);
			// 第三针，第二针三个月后
			mSCalendar.add(Calendar.MONTH, 3);
			saveVaccine(mSCalendar, 3);
		} else if (mAgeMonth <= 23) {// 12-23月
			// 接种第二针
			mSCalendar.add(Calendar.MONTH, 3);
			saveVaccine(mSCalendar, 2);
		}

	}

	private void saveVacc() {
		// 固定保存默认初始的一针
		saveVaccine(mSCalendar, mECalendar, 1);
		Calendar temCal;

		// Example for a newborn: dose two at birth plus 91 days, dose three at 122, because temCal
		// is not reset, and dose four at birth plus 330 days.
		if (mAgeMonth <= 2) {// 以出生日期为基点
			// 第二针
			temCal = getBirthCalendar();
			temCal.add(Calendar.DAY_OF_MONTH, 91);
			saveVaccine(temCal, 2);
			// 第三针
			temCal.add(Calendar.DAY_OF_MONTH, 31);
			saveVaccine(temCal, 3);
			// 第四针
			temCal = getBirthCalendar();
			temCal.add(Calendar.DAY_OF_MONTH, 11 * DAY_OF_MONTH);
			saveVaccine(temCal, 4);
		} else if (mAgeMonth <= 6) {// 3-6月
			// 接种第二针
			mSCalendar.add(Calendar.DAY_OF_MONTH, 31);
			saveVaccine(mSCalendar, 2);
			// 第三针，第二针31天后
			mSCalendar.add(Calendar.DAY_OF_MONTH, 31);
			saveVaccine(mSCalendar, 3);
			// 第四针
			temCal = getBirthCalendar();
			temCal.add(Calendar.DAY_OF_MONTH, 11 * DAY_OF_MONTH);
			saveVaccine(temCal, 4);
		} else if (mAgeMonth <= 11) {// 7-11月
			// 接种第二针
			mSCalendar.add(Calendar.DAY_OF_MONTH, 2 * DAY_OF_MONTH);
			saveVaccine(mSCalendar, 2);
			// 第三针，第二针90天后
			mSCalendar.add(Calendar.DAY_OF_MONTH, 3 * DAY_OF_MONTH);
			saveVaccine(mSCalendar, 3);
		} else if (mAgeMonth <= 23) {// 12-23月
			// 接种第二针
			mSCalendar.add(Calendar.DAY_OF_MONTH, 3 * DAY_OF_MONTH);
			saveVaccine(mSCalendar, 2);
		}

	}

	/**
	 * 接种疫苗的某一针 包含开始时间与结束时间
	 *
	 * @param num
	 *            注射第几针
	 */
	private void saveVaccine(Calendar startCal, int num) {

		// End is 30 days after start in day mode, or one month less a day in month mode; the clone
		// keeps startCal unchanged.
		Calendar endCal = WinDateUtil.cloneCalendar(startCal);//复制
		// 按月为一个月的有效时间，否则30天
		if (isByMonth) {
			endCal.add(Calendar.MONTH, 1);
			endCal.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			endCal.add(Calendar.DAY_OF_MONTH, DAY_OF_MONTH);
		}
		saveVaccine(startCal, endCal, num);
	}

	/**
	 * 保存日历块信息
	 *
	 * @param sC
	 *            开始时间
	 * @param eC
	 *            结束时间
	 * @param num
	 *            第几针疫苗
	 */
	private void saveVaccine(Calendar sC, Calendar eC, int num) {
		CalendarItem vcc = new CalendarItem();
		vcc.setOwner(mChild.getId());
		vcc.setEdate(WinDateUtil.getyyyyMMdd(eC.getTime()));
		vcc.setSdate(WinDateUtil.getyyyyMMdd(sC.getTime()));
		vcc.setSid(mVaccId);
		String title = null;
		// Title is the vaccine label plus the dose ordinal; a dose number outside 1 to 4 gives an
		// empty ordinal.
		if (WinCRMApp.isLocale_en()) {
			title = AddExpenseVaccLogic.this.mContext.getString(
					R.string.calendar_vacc_7_2) + int2En(num);
		} else {
			title = AddExpenseVaccLogic.this.mContext.getString(
					R.string.calendar_vacc_7_2)
					+ AddExpenseVaccLogic.this.mContext.getString(
							R.string.calendar_injection_num, int2Chinese(num));
		}
		vcc.setTitle(title);
		vcc.setCustomType(CalendarConstants.VACCINE_TYPE_PAY);
		vcc.setType("4accine");
		vcc.setInfo(mContext.getString(R.string.calendar_vacc_7_2));
		mCalendarDb.saveCalendarItem(vcc);

		// 提醒信息

		// 第一次提醒，在开始日期
		String sdate = WinDateUtil.getyyyyMMdd(sC.getTime());
		// The ${name} and ${title} tokens are passed literally as format arguments, so the saved
		// text keeps them as placeholders.
		String firstMemo = mContext.getString(R.string.calendar_vacc_first_tips,
				"${name}", "${title}");
		CalendarAlert firstAlert = new CalendarAlert();
		firstAlert.setAlertDate(sdate);
		firstAlert.setAlertDes(firstMemo);
		mCldrLogic.saveVaccAlert(vcc, firstAlert);
		// 第二次提醒

		// 起始和结束时间之间距离的一半，并为双数
		int dayDif = (int) WinDateUtil.dayDiff(sC.getTime(), eC.getTime());
		int mid = dayDif / 2;
		if (mid % 2 != 0) {// 取偶数
			mid++;
		}
		Calendar c = WinDateUtil.cloneCalendar(sC);
		c.add(Calendar.DAY_OF_MONTH, mid);

		String secDate = WinDateUtil.getyyyyMMdd(c.getTime());
		String secondMemo = mContext.getString(R.string.calendar_vacc_second_tips,
				"${name}", "${title}");
		CalendarAlert secondAlert = new CalendarAlert();
		secondAlert.setAlertDate(secDate);
		secondAlert.setAlertDes(secondMemo);
		mCldrLogic.saveVaccAlert(vcc, secondAlert);

	}

	/**
	 * toChinese
	 */
	private String int2Chinese(int num) {
		// Returns an empty string for any number other than 1 to 4; int2En below follows the same
		// rule.
		String str = "";
		switch (num) {
		case 1:
			str = "一";
			break;
		case 2:
			str = "二";
			break;
		case 3:
			str = "三";
			break;
		case 4:
			str = "四";
			break;
		}
		return str;
	}

	private String int2En(int num) {
		String str = "";
		switch (num) {
		case 1:
			str = "First";
			break;
		case 2:
			str = "Second";
			break;
		case 3:
			str = "Third";
			break;
		case 4:
			str = "Fourth";
			break;
		}
		return str;
	}

	/**
	 * 添加疫苗接种之前预处理 比如：获取免疫起始时间
	 */
	public void doAddVaccine(String sid) {

		// Set on the calling thread before the task starts, so it is ready before addVaccine runs.
		mVaccId = sid;

		new AsyncTask<Void, Void, Boolean>() {
			protected void onPreExecute() {
				mCallback.onPre();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				//获取当前孩子信息
				UserManager um = UserManager.getUserManager(mContext);
				UserInfo userInfo = um.getUserInfo();
				if (userInfo != null) {
					UserInfoWithChilds us = um.getUserChild();
					if (us != null) {
						List<UserInfoWithChilds.Child> childs = us.getChilds();
						if (childs != null && !childs.isEmpty()) {
							// Only the first child is used; with no user, no child record or an
							// empty list, mChild is not set here.
							mChild = childs.get(0);
						}
					}
				}
				if (mChild == null) {//取不到 孩子信息
					// A false result makes onPostExecute report onAdded(false) instead of
					// onPreComplited.
					return false;
				}
				countAgeMonth();
				// 月龄不超过2个月，从出生两个月后开始
				if (mAgeMonth <= 2) {
					// Day mode example: start is birth plus 60 days and end 30 days after that.
					Calendar birth = getBirthCalendar();
					mSCalendar = WinDateUtil.cloneCalendar(birth);
					if (isByMonth) {
						mSCalendar.add(Calendar.MONTH, 2);
					} else {
						mSCalendar.add(Calendar.DAY_OF_MONTH, 2 * DAY_OF_MONTH);
					}
					mECalendar = WinDateUtil.cloneCalendar(mSCalendar);
					// 按月为一个月，否则30天
					if (isByMonth) {
						mECalendar.add(Calendar.MONTH, 1);
						mECalendar.add(Calendar.DAY_OF_MONTH, -1);
					} else {
						mECalendar.add(Calendar.DAY_OF_MONTH, DAY_OF_MONTH);
					}
				} else {// 从当前日期开始
					// Start is cloned before now is moved, so the start stays today and the end
					// becomes today plus 30 days.
					Calendar now = Calendar.getInstance();
					mSCalendar = WinDateUtil.cloneCalendar(now);
					if (isByMonth) {
						now.add(Calendar.MONTH, 1);
						now.add(Calendar.DAY_OF_MONTH, -1);
					} else {
						now.add(Calendar.DAY_OF_MONTH, DAY_OF_MONTH);
					}
					mECalendar = WinDateUtil.cloneCalendar(now);
				}

				return true;
			}

			protected void onPostExecute(Boolean result) {
				if(!result){//无小孩，不能添加
					mCallback.onAdded(false);
				}else{
					mCallback.onPreComplited(mSCalendar, mECalendar);
				}
			};

		}.execute();

	}

	/**
	 * Parses the yyyy-MM-dd birthday into a new Calendar on each call, so callers may add to the
	 * result without touching other dates.
	 */
	private Calendar getBirthCalendar() {
		Date birth = DateUtils.stringtoDate(mChild
				.getBirthday(), "yyyy-MM-dd");
		Calendar birthC = Calendar.getInstance();
		birthC.setTime(birth);
		return birthC;
	}

	/**
	 * 计算宝宝月龄并初始化于mAgeMonth变量
	 */
	private void countAgeMonth() {
		// Day mode converts the child's age in days to months; month mode asks for the calendar
		// month age directly.
		if (isByMonth) {
			mAgeMonth = GrowthLogLogic.getInstance().getAgeMonthByNatur(mChild.getBirthday());
		} else {
			int dayAge = GrowthLogLogic.getInstance().getDayOf(mChild.getBirthday(), null);
			mAgeMonth = GrowthLogLogic.getInstance().getAgeMonth(dayAge);
		}
	}

}
