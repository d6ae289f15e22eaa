/*
 * Holds a parent account and its list of children, read from or written to JSON. It is built
 * either from a customer id and password or from a JSON string. The children list is filled by the
 * parser or by addChildInfo, using Child objects from createChildInfo, and is emptied by
 * clearChildInfo. toJsonString writes back the id, password, province, city and children; parent
 * name, mobile and email are kept in fields but not written.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoWithChilds {
	private static final String PARENTPROVINCEID = "parentProvinceId";
	private static final String PARENTCITYID = "parentCityId";
	private static final String ITEMS = "items";
	private static final String ITEMID = "itemId";
	private static final String NAME = "name";
	private static final String BIRTHDAY = "birthday";
	private static final String GENDER = "sex";
	private static final String CUSTOMID = "customerId";
	private static final String PASSWORD = "password";
	private static final String PARENTNAME = "parentName";
	private static final String PARENTMOBILE = "parentMobile";
	
	private String mPcustomerId;
	private String mPpwd;
	private String mPname;
	private String mPmobile;
	private String mPemail;
	private String mPprovinceId;
	private String mPcityId;
	
	
	/**
	 * Non-static inner class, so each Child needs an enclosing UserInfoWithChilds. Its id has no
	 * setter and is fixed at construction.
	 */
	public class Child {
		private String mItemId;
		private String mName;
		private String mBirthday;
		private String mGender;
		
		public Child(String id, String name, String birthday, String gender) {
			mItemId = id;
			mName = name;
			mBirthday = birthday;
			mGender = gender;
		}
		/**
		 * Reads itemId, name, birthday and the sex key, which goes into the gender field. A
		 * missing key leaves its field null, and a JSONException is dropped silently.
		 */
		public Child(String json) {
			try {
				JSONObject obj= new JSONObject(json);
				if(obj.has(ITEMID))
					this.mItemId = obj.getString(ITEMID);
				if(obj.has(NAME))
					this.mName = obj.getString(NAME);
				if(obj.has(BIRTHDAY))
					this.mBirthday = obj.getString(BIRTHDAY);
				if(obj.has(GENDER))
					this.mGender = obj.getString(GENDER);
			} catch (JSONException e) {
			}

		}
		public String getId() {
			return mItemId;
		}
		public String getName() {
			return mName;
		}
		public String getBirthday() {
			return mBirthday;
		}
		public String getGender() {
			return mGender;
		}
		public void setName(String name) {
			this.mName = name;
		}
		public void setGender(String gender) {
			this.mGender = gender;
		}
		public void setBirthday(String birthday) {
			this.mBirthday = birthday;
		}
	}
	
	/**
	 * Null until the JSON has an items key or addChildInfo runs, so getChilds may return null.
	 */
	private ArrayList<Child> mChilds;
	
	public UserInfoWithChilds(String customid, String password) {
		mPcustomerId = customid;
		mPpwd = password;
	}
	
	/**
	 * Each key is optional. An items key sets the list to a new one holding one Child per element,
	 * parsed from that element's text. Any JSONException is dropped, leaving the fields set before
	 * it.
	 */
	public UserInfoWithChilds(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if(obj.has(CUSTOMID))
				this.mPcustomerId = obj.getString(CUSTOMID);
			if(obj.has(PASSWORD))
				this.mPpwd = obj.getString(PASSWORD);
			if(obj.has(PARENTNAME))
				this.mPname = obj.getString(PARENTNAME);
			if(obj.has(PARENTMOBILE))
				this.mPmobile = obj.getString(PARENTMOBILE);
			if(obj.has(PARENTPROVINCEID))
				this.mPprovinceId = obj.getString(PARENTPROVINCEID);
			if(obj.has(PARENTCITYID))
				this.mPcityId = obj.getString(PARENTCITYID);
			
			if(obj.has(ITEMS)) {
				JSONArray childs = obj.getJSONArray(ITEMS);
				mChilds = new ArrayList<Child>();
				for (int i = 0; i < childs.length(); i++) {
					mChilds.add(new Child(childs.get(i).toString()));
				}
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Android's JSONObject.put removes a key whose value is null, so null top-level fields are
	 * left out of the output.
	 */
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(CUSTOMID, getPCustomId());
			obj.put(PASSWORD, getPpwd());
			obj.put(PARENTPROVINCEID, getPprovinceId());
			obj.put(PARENTCITYID, getPcityId());
			// When the list is null, calling isEmpty throws NullPointerException. The
			// catch(Exception) below absorbs it, so the output holds only the top-level keys. An
			// empty list also leaves out items.
			ArrayList<Child> childs = getChilds();
			if (!childs.isEmpty()) {
				JSONArray jsonEventItems = new JSONArray();
				for ( int i = 0; i< childs.size(); i++ ) {
					Child child = childs.get(i);
					JSONObject itemsObj = new JSONObject();
					
					String itemId = child.getId();
					// itemId is always written, as "" when null, while name, birthday and gender
					// are written only when non-null.
					itemsObj.put(ITEMID, itemId == null ? "" : itemId);
					
					if(child.getName() != null) {
						itemsObj.put(NAME, child.getName());
					}
					if(child.getBirthday() != null) {
						itemsObj.put(BIRTHDAY, child.getBirthday());
					}
					if(child.getGender() != null) {
						itemsObj.put(GENDER, child.getGender());
					}
					jsonEventItems.put( itemsObj );
				}
				obj.put(ITEMS, jsonEventItems);
			}
		} catch (Exception e) {
			
		}
		return obj.toString();
	}
	
	public String getPCustomId() {
		return mPcustomerId;
	}
	
	public String getPEmail() {
		return mPemail;
	}
	
	public void setPEmial(String email) {
		mPemail = email;
	}
	
	public void setPName(String name) {
		this.mPname = name;
	}

	public String getPName() {
		return mPname;
	}
	
	public void setPMobile(String mobile) {
		this.mPmobile = mobile;
	}
	
	public void setPprovinceId(String provinceid) {
		this.mPprovinceId = provinceid;
	}
	
	public void setPcityId(String cityid) {
		this.mPcityId = cityid;
	}
	
	
	
	public String getPMobile() {
		return mPmobile;
	}
	
	public String getPpwd() {
		return mPpwd;
	}
	
	public ArrayList<Child> getChilds() {
		return mChilds;
	}

	/**
	 * Empties the list but keeps it non-null, so a later toJsonString leaves out the items key.
	 */
	public void clearChildInfo() {
		if(mChilds != null)
			mChilds.clear();
	}
	
	public void addChildInfo(Child child) {
		if(mChilds == null) {
			mChilds = new ArrayList<UserInfoWithChilds.Child>();
		}
		mChilds.add(child);
	}
	
	/**
	 * Returns null when there is no list or when index is not below its size; for example, with
	 * two children, index 2 gives null.
	 */
	public String getChildId(int index) {
		if(mChilds != null && mChilds.size() > index) {
			return mChilds.get(index).getId();
		} else 
			return null;
	}
	
	public String getPprovinceId() {
		return mPprovinceId;
	}
	
	public String getPcityId() {
		return mPcityId;
	}
	
	/**
	 * Child is an inner class, so code outside this class can build one here, tied to this
	 * instance, and then pass it to addChildInfo.
	 */
	public Child createChildInfo(String id, String name, String birthday, String gender) {
		return new Child(id, name, birthday, gender);
	}
}
