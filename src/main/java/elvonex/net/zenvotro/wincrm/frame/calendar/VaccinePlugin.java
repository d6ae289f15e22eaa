/*
 * Cordova plugin that adds a vaccine to a calendar from a web page call. execute accepts only the
 * addVacc2Calendar action with a non-blank id in the first argument, saves the activity and
 * callback, and starts an AddExpenseVaccLogic with this plugin as its listener. The listener
 * methods show a progress dialog while work runs, open a date dialog once preparation completes,
 * and send the result back through the saved callback. okClicked relies on mAddVaccLogic having
 * been set by an earlier execute.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.Calendar;

import net.zenvotro.winbase.stat.WinStatUtils;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.AddExpenseVaccLogic;
import elvonex.net.zenvotro.wincrm.frame.calendar.views.AddCostVaccDialog;

public class VaccinePlugin extends CordovaPlugin
	implements AddExpenseVaccLogic.AddExpenseVaccListener, AddCostVaccDialog.AddVaccDialogListener {

	private static final String ADD_TO_CALENDAR = "addVacc2Calendar";

	private Activity mActivity;
	/**
	 * Overwritten on each execute, so results go to the most recent call.
	 */
	private CallbackContext mCallback;
	private ProgressDialog mPDialog;
	private AddExpenseVaccLogic mAddVaccLogic;
	
	private void toast(int res) {
		Toast.makeText(mActivity, res, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		this.mActivity = cordova.getActivity();
		this.mCallback = callbackContext;
		if (ADD_TO_CALENDAR.equals(action)) {
			String vaccId = args.get(0).toString();
			if (!StringUtils.isBlank(vaccId)) {
				mAddVaccLogic = new AddExpenseVaccLogic(mActivity, this);
				mAddVaccLogic.doAddVaccine(vaccId);
				ret = true;
			}
		}
		// False for any other action or a blank id, so the call is not handled.
		return ret;
	}
	
	private void showProgressDialog() {
		// A new dialog is made only when none is showing, so repeated steps don't stack dialogs;
		// it can be cancelled.
		if (mPDialog == null || !mPDialog.isShowing()) {
			mPDialog = ProgressDialog.show(mActivity, null,
					mActivity.getString(R.string.calendar_onprocing), true, true);
		}
	}
	
	private void closeProgressDialog() {
		if (mPDialog != null && mPDialog.isShowing()) {
			mPDialog.dismiss();
		}
	}
	
	private void addCallback(boolean flag) {
		JSONObject json = new JSONObject();
		try {
			// The flag is sent as the string "true" or "false", and success is called either way;
			// a failed add shows only in the flag and the toast.
			json.put("appointmentFlag", Boolean.toString(flag));
			if (flag) {
				toast(R.string.calendar_add_succ);
			} else {
				toast(R.string.calendar_add_fail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mCallback.success(json);
	}
	
	private void showAddVaccineDialog(Calendar sCalendar, Calendar eCalendar) {
		AddCostVaccDialog dialog = new AddCostVaccDialog(mActivity, this);
		dialog.setDates(sCalendar, eCalendar);
		dialog.show();
	}

	@Override
	public void onPre() {
		showProgressDialog();
	}

	@Override
	public void onPreComplited(Calendar sCalendar, Calendar eCalendar) {
		closeProgressDialog();
		// The dates from preparation prefill the dialog, whose OK button leads to okClicked.
		showAddVaccineDialog(sCalendar, eCalendar);
	}

	@Override
	public void onAdding() {
		showProgressDialog();
	}

	@Override
	public void onAdded(boolean flag) {
		closeProgressDialog();
		addCallback(flag);
		// A statistics event is recorded only for a successful add.
		if (flag) WinStatUtils.AddClickEvent(mActivity, "FC_YM_ADD_QJ", "");
	}

	@Override
	public void okClicked(Calendar sCalendar, Calendar eCalendar,
			boolean addForCalendar, boolean addForSysCalendar) {
		// When addForCalendar is false, nothing is added and a false flag is sent back.
		if (addForCalendar) {
			mAddVaccLogic.addVaccine(sCalendar,	eCalendar, addForSysCalendar);
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("appointmentFlag", Boolean.toString(false));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCallback.success(json);
		}
	}
	
}
