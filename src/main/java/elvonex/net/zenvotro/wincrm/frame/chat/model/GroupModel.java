/*
 * Holds one chat group's fields (id, name, describe, contacts) in the string field store inherited
 * from BaseModel. Can look up a stored group by id and turn the group's JSON list of members into
 * contact models.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.chat.pack.ContactPack;

public class GroupModel extends BaseModel {
	
	/**
	 * Key names under which the group fields are stored; _4List is the smaller id-and-name subset.
	 */
	public static class GroupColumns{
		public static final String _id = "id";
		public static final String _name = "name";
		public static final String _describe = "describe";
		public static final String _contacts = "contacts";
		public static final String[] _all = {_id,_name,_describe,_contacts};
		public static final String[] _4List = {_id,_name};
	}
	
	
	public GroupModel(Context context) {
		super(context);
	}
	
	/**
	 * 通过id获取组实例
	 * @param id
	 * @return GroupModel
	 */
	public GroupModel query(String id){
		return queryGroup(id);
	}
	
	/**
	 * Expects the contacts field to hold a JSON array of objects. Each element is unpacked in list
	 * mode into a new ContactModel, in array order. Text that is not a JSON array throws
	 * JSONException to the caller, and "[]" gives an empty list.
	 */
	public List<ContactModel> getContacts() throws Exception{
		List<ContactModel> list = new ArrayList<ContactModel>();
		String contacts = getField(GroupColumns._contacts);
		ContactPack pack = new ContactPack(ContactPack.PackTag._4List);
		JSONArray array = new JSONArray(contacts);
		for (int i=0;i<array.length();i++) {
			JSONObject contactObject = array.getJSONObject(i); 
			ContactModel contactModel = new ContactModel(mContext);
			pack.unpack(contactModel, contactObject.toString());
			list.add(contactModel);
		}
		return list;
	}

}
