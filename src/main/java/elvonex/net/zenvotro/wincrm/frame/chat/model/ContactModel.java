/*
 * Represents one contact as a BaseModel whose fields are keyed by ContactColumns. Every column in
 * _all is preset to "" on construction. Lookups such as query and queryDepartment load every
 * stored contact through queryContacts and filter in memory by comparing string fields.
 * queryContactD instead goes straight to the database lookup by id.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.CommonUtils;

public class ContactModel extends BaseModel {

    private List<ContactModel> mContacts;

    public ContactModel(Context context) {
        super(context);
        // Runs after super so that the field map already exists.
        init();
    }

    /**
     * Presets each _all column to "", so getField on those keys returns "" until it is
     * overwritten; _shortname is not in _all and is not preset.
     */
    private void init() {
        String[] arr = ContactColumns._all;
        for (String s : arr) {
            setField(s, "");
        }
    }

    /**
     * Loads the full contact list on each call and scans it linearly; the list is kept in
     * mContacts and the first contact whose id equals the argument is returned, or null.
     */
    public ContactModel query(String id) {
        mContacts = queryContacts();
        if (mContacts != null && mContacts.size() > 0) {
            for (ContactModel m : mContacts) {
                if (m.getField(ContactColumns._id).equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    public ContactModel queryContactD(String contactId) {
        return queryContact(contactId);
    }

    /**
     * True when CommonUtils.isStrEmpty reports the telephone field as not empty.
     */
    public boolean isSave() {
        String tel = getField(ContactModel.ContactColumns._telephone);
        if (!CommonUtils.isStrEmpty(tel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据分组id返回该分组的联系人
     */
    public List<ContactModel> queryDepartment(String departmentId) {
        // Null when no contacts are stored at all; an empty list when contacts exist but none
        // carries this department id.
        List<ContactModel> res = null;
        List<ContactModel> contacts = queryContacts();
        if (contacts != null && contacts.size() > 0) {
            res = new ArrayList<ContactModel>();
            for (ContactModel c : contacts) {
                if (c.getField(ContactModel.ContactColumns._departmentId).equals(departmentId)) {
                    res.add(c);
                }
            }
        }
        return res;
    }

    public static class ContactColumns {
        public static final String _id = "id";
        public static final String _name = "name";
        public static final String _email = "email";
        public static final String _gender = "gender";
        public static final String _phone = "phone";
        public static final String _telephone = "telephone";
        public static final String _fax = "fax";
        public static final String _birthday = "birthday";
        public static final String _job = "job";
        public static final String _deviceNum = "devicenum";
        public static final String _largeHeadUrl = "largeheadurl";

        public static final String _departmentId = "departmentId";
        public static final String _departmentName = "departmentName";

        public static final String _namespell = "namespell";
        public static final String _firstletter = "firstletter";
        public static final String _search = "search";
        public static final String _shortname = "shortname";
        /**
         * _search is kept in _all, but _shortname is not, while _4list carries _shortname;
         * DepartmentModel moves the shortname value into firstletter before saving.
         */
        public static final String[] _all = new String[]{_id, _name, _email, _gender, _phone,
                _telephone, _fax, _birthday, _job, _deviceNum, _largeHeadUrl,
                _departmentId, _departmentName, _namespell, _firstletter, _search};
        public static final String[] _4list = new String[]{_id, _name, _gender, _largeHeadUrl,
                _deviceNum, _namespell, _shortname,
                _email, _telephone};
    }

}
