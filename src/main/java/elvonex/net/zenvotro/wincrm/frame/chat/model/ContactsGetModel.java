/*
 * Turns the server's contact reply into stored department and group records. loadContacts starts a
 * ContactsGetTask with this model and the caller's callback. getDepartments and getGroups read the
 * JSON array held in the "departments" or "discussions" field. They unpack each element into a new
 * model, save it, then read the stored rows back. Those fields must be set on this model before
 * either getter is called, or nothing new is stored.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactsGetPack;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.DepartmentPack;
import elvonex.net.zenvotro.wincrm.frame.chat.pack.GroupPack;
import elvonex.net.zenvotro.wincrm.frame.chat.task.ContactsGetTask;
import elvonex.net.zenvotro.wincrm.frame.chat.task.IHttpRqsCallback;

public class ContactsGetModel extends BaseModel {
    public static final String _type = "type";
    public static final String _departments = "departments";
    public static final String _discussions = "discussions";

    /**
     * Holds the same context as the protected field in BaseModel, which this field hides inside
     * this class.
     */
    private final Context mContext;

    public ContactsGetModel(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns null when no departments are stored after parsing.
     */
    public List<DepartmentModel> getDepartments() {
        parseSaveDepartment();
        return queryDepartments();
    }

    /**
     * Unlike getDepartments, this never returns null: no stored groups gives an empty list.
     */
    public List<GroupModel> getGroups() {
        parseSaveGroup();
        List<GroupModel> result = new ArrayList<GroupModel>();
        GroupModel model = new GroupModel(mContext);
        List<GroupModel> tmpRes = model.queryGroups();
        if (tmpRes != null && tmpRes.size() > 0) {
            for (GroupModel m : tmpRes) {
                result.add(m);
            }
        }
        return result;
    }

    public void loadContacts(IHttpRqsCallback contactsGetCallback) {
        final ContactsGetPack pack = new ContactsGetPack();
        ContactsGetTask task = new ContactsGetTask(mContext, this, contactsGetCallback, pack,
                mContext.getResources().getString(R.string.chat_refresh_contacts));
        task.execute();
    }

    private void parseSaveGroup() {
        String response = getField(ContactsGetModel._discussions);
        // Skips a missing value, "" and "[]"; unlike the department field, "{}" is not skipped and
        // reaches the JSONArray parse.
        if (response != null && !response.equals("") && !response.equals("[]")) {
            GroupPack pack = new GroupPack(0);
            try {
                JSONArray array = new JSONArray(response);
                JSONObject obj = null;
                GroupModel model = null;
                // Each element is saved as soon as it is unpacked, so a failure partway leaves the
                // earlier groups stored.
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    model = new GroupModel(mContext);
                    pack.unpack(model, obj.toString());
                    model.save();
                }
            } catch (JSONException e) {
                // Parse errors are only printed; the method returns normally and the getter then
                // reads whatever is already stored.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseSaveDepartment() {
        String response = getField(ContactsGetModel._departments);
        if (response != null && !response.equals("") && !response.equals("{}")
                && !response.equals("[]")) {
            DepartmentPack pack = new DepartmentPack();
            try {
                JSONArray array = new JSONArray(response);
                JSONObject obj = null;
                DepartmentModel model = null;
                // Elements are stored one by one; an exception stops the loop, and the departments
                // saved before it stay saved.
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    model = new DepartmentModel(mContext);
                    pack.unpack(model, obj.toString());
                    model.save();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
