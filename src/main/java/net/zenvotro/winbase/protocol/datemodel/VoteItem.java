/*
 * Holds one vote entry made of a type, a name and a count. It is filled either from a JSON object
 * with the keys "type", "name" and "num" or from explicit values, and turned back into JSON inside
 * a single-element array.
 */
package net.zenvotro.winbase.protocol.datemodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteItem {
	public static final String SVOTE_TYPE = "type";
	public static final String SVOTE_NAME = "name";
	public static final String SVOTE_NUM = "num";

	private String mType;
	private String mName;
	private int mNum;
	
	public VoteItem(){}
	/**
	 * A missing key leaves its field at the default, which is null or 0 for the count. A JSON
	 * error is printed and parsing stops, keeping any fields already read.
	 */
	public VoteItem(JSONObject item){
		if(null == item) return;
		
		try {
			if(item.has(SVOTE_TYPE)){
				mType = item.getString(SVOTE_TYPE);
			}
			if(item.has(SVOTE_NAME)){
				mName = item.getString(SVOTE_NAME);
			}
			if(item.has(SVOTE_NUM)){
				mNum = item.getInt(SVOTE_NUM);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	public VoteItem(String type, String name, int num){
		this.mType = type;
		this.mName = name;
		this.mNum = num;
	}
	public void setType(String type) {
		mType = type;
	}
	public void setName(String name) {
		mName = name;
	}
	public void setNum(int num) {
		mNum = num;
	}
	
	/**
	 * Null strings are left out, but num is always written, so an empty item gives [{"num":0}].
	 */
	public JSONArray getJson(){
		JSONArray jsonVote = new JSONArray();
		JSONObject json = new JSONObject();
		
		try {
			if (mType != null)
				json.put(SVOTE_TYPE, mType);
			if (mName != null)
				json.put(SVOTE_NAME, mName);
			json.put(SVOTE_NUM, mNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonVote.put(json);
		return jsonVote;
	}
	
	public String getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public int getNum() {
		return mNum;
	}

}
