/*
 * Stores actions of type 507 in the local action table, keyed by type and action id. processAction
 * first asks isActionExed whether a record with the same type and id has already been executed; if
 * so, it only removes the copies still pending. Otherwise it removes any earlier record, folds the
 * JSON extras into the action's map, derives a priority and an expiry date from them, and saves
 * the action through BaseDBOperator.
 */
package elvonex.net.zenvotro.wincrm.component.action;

import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.action.ActionProcess;
import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

public class Action507Process extends ActionProcess {

    private static final String TAG = Action507Process.class.getSimpleName();

    private BaseDBOperator mBaseDBOperator;
    private UserManager mUserMgr;

    public Action507Process() {
        super();
        mBaseDBOperator = BaseDBOperator.getInstance(WinCRMApp.getApplication());
        mUserMgr = UserManager.getUserManager(WinCRMApp.getApplication());
    }

    @Override
    public int getType() {
        return ParserConstants.ACTION_TYPE_507;
    }

    @Override
    public boolean processAction(int type, ActionItemModel msg, Object data) {
        boolean result = true;
        // A mismatched type returns false without touching the database.
        if (type != getType()) {
            result = false;
        } else {
            // 判断本地是本有执行过的，如果有就跳过
            if (isActionExed(type, msg.mActionId)) {
                // 本地执行过，删除本地还未执行的
                String whereClause = "type=? and actionId=? and exe=0";
                // Rows with exe=0 are the pending copies. The executed row, with exe above zero,
                // is kept, so later deliveries of the same id keep landing in this branch.
                String[] whereArgs = new String[] { Integer.toString(type), msg.mActionId };
                mBaseDBOperator.deleteActionRecord(whereClause, whereArgs);
            } else {
                // 删除同一类型和id的记录
                String whereClause = "type=? and actionId=?";
                // Deleting every record with this type and id before saving leaves at most one
                // copy per action id stored through this path, so a redelivery replaces the
                // earlier record.
                String[] whereArgs = new String[] { Integer.toString(type), msg.mActionId };
                mBaseDBOperator.deleteActionRecord(whereClause, whereArgs);
                // 拿到优先级
                if (!StringUtils.isBlank(msg.mStringExtras)) {
                    try {
                        // Each value is read with getString, so numbers arrive as their text form.
                        // Malformed JSON is only logged, and the action is still saved.
                        JSONObject job = new JSONObject(msg.mStringExtras);
                        Iterator<?> it = job.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            msg.mExtras.put(key, job.getString(key));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                Map<String, String> extras = msg.mExtras;
                if (extras != null) {
                    if (extras.containsKey("order")) {
                        // order overrides the action's priority, and its value must be an integer
                        // string.
                        msg.mPriority = Integer.parseInt(extras.get("order"));
                    }
                    if (extras.containsKey("period")) {
                        UserInfo user = mUserMgr.getUserInfo();
                        UserInfoWithChilds.Child child = null;
                        if (user != null) {
                            UserInfoWithChilds uwc = mUserMgr.getUserChild();
                            if (uwc != null) {
                                List<UserInfoWithChilds.Child> childs = uwc.getChilds();
                                if (childs != null && !childs.isEmpty()) {
                                    child = childs.get(0);
                                }
                            }
                        }
                        // 转化成日期
                        Calendar c = Calendar.getInstance();
                        // Vaccine projects count the period from the first child's birthday,
                        // parsed as yyyy-MM-dd. Without a child the method returns true without
                        // saving, after the earlier record was already deleted. Other projects
                        // count from the current time.
                        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                            if (child == null) {
                                return result;
                            }
                            c.setTime(DateUtils.stringtoDate(child.getBirthday(), "yyyy-MM-dd"));
                        }
                        // period is a day count added through Calendar, which rolls over month and
                        // year ends. A period of 30 from a date late in one month lands in the
                        // next month, and a negative value moves backwards.
                        c.add(Calendar.DATE, Integer.parseInt(extras.get("period")));
                        // The resulting expiry is stored as text through DateUtils.getyyyyMMdd.
                        msg.mExpiryDate =DateUtils.getyyyyMMdd(c.getTimeInMillis());
                    }
                }
                // 保存action
                saveAction(msg);
            }
        }
        return result;
    }

    private void saveAction(ActionItemModel action) {
        // 保存到本地数据库
        mBaseDBOperator.addActionRecord(action);
    }

    /**
     * Returns true when at least one record with this type and id has exe above zero. Any query
     * error, including a null cursor, is logged and counted as not executed, and an opened cursor
     * is closed in finally.
     */
    private boolean isActionExed(int type, String actionId) {
        boolean exed = false;
        Cursor cursor = null;
        try {
            String selection = "type=? and actionId=? and exe>0";
            String[] selectionArgs = new String[] { Integer.toString(type), actionId };
            cursor = mBaseDBOperator.getActionRecord(null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                exed = true;
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "getAction error:" + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return exed;
    }

    @Override
    public int getPriority() {
        return 50;
    }
}
