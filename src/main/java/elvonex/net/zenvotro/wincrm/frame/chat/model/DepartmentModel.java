/*
 * Stores one department, whose "contacts" field holds a JSON array of contact objects. getContacts
 * expands that array into ContactModels, stamps each with this department's id and name, builds
 * its search text and saves it. getDepartment instead loads every stored department and picks one
 * by id.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactPack;

public final class DepartmentModel extends BaseModel {

    public static class DepartmentColumns {
        public static final String _id = "departmentid";
        public static final String _name = "departmentname";
        public static final String _contacts = "contacts";

        public static final String[] _all = new String[]{_id, _name, _contacts};
    }

    public DepartmentModel(Context context) {
        super(context);
    }

    /**
     * Each contact is saved to the database as well as returned; parse errors in the contacts
     * field or in any element propagate to the caller, and contacts saved before the error stay
     * saved.
     */
    public List<ContactModel> getContacts() throws Exception {
        List<ContactModel> res = new ArrayList<ContactModel>();
        String contacts = getField(DepartmentColumns._contacts);
        ContactPack pack = new ContactPack(ContactPack.PackTag._4List);
        JSONArray array = new JSONArray(contacts);
        JSONObject obj = null;
        ContactModel cm = null;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            cm = new ContactModel(mContext);
            pack.unpack(cm, obj.toString());
            // The department id and name come from this model's own columns, departmentid and
            // departmentname, and are copied into the contact's departmentId and departmentName
            // columns.
            cm.setField(ContactModel.ContactColumns._departmentId, getField(DepartmentColumns._id));

            cm.setField(ContactModel.ContactColumns._departmentName,
                    getField(DepartmentColumns._name));

            // 将备注（shortname）字段设为首字母字段（firstletter）
            cm.setField(ContactModel.ContactColumns._firstletter,
                    cm.getField(ContactModel.ContactColumns._shortname));
            // Removing shortname after the copy keeps the key out of the saved record.
            cm.removeField(ContactModel.ContactColumns._shortname);

            String namespell = cm.getField(ContactModel.ContactColumns._namespell);
            String name = cm.getField(ContactModel.ContactColumns._name);
            String firstletter = cm.getField(ContactModel.ContactColumns._firstletter);
            String email = cm.getField(ContactModel.ContactColumns._email);
            String telephone = cm.getField(ContactModel.ContactColumns._telephone);

            String departmentName = cm.getField(ContactModel.ContactColumns._departmentName);

            // name|namespell|firstletter|email|telephone|department
            String search = name + "|" + namespell + "|" + firstletter + "|" + email + "|"
                    + telephone + "|" + departmentName;
            cm.setField(ContactModel.ContactColumns._search, search);
            cm.save();
            res.add(cm);
        }
        return res;
    }

    /**
     * Scans all stored departments and returns the first whose departmentid equals the argument,
     * or null.
     */
    public DepartmentModel getDepartment(String departmentId) {
        DepartmentModel res = null;
        List<DepartmentModel> list = queryDepartments();
        for (BaseModel m : list) {
            if (m.getField(DepartmentColumns._id).equals(departmentId)) {
                res = (DepartmentModel) m;
                return res;
            }
        }
        return res;
    }

}
