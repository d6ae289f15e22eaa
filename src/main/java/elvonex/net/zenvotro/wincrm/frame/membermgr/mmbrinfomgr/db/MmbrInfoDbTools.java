/*
 * Moves member data between server JSON and the local member-info tables. On the write path,
 * inserOrUpdateData splits a response into customer, activities, signatures and schedule parts.
 * Each create* method copies the keys it knows into a model object, and the matching
 * change*ToValues helper turns that model into column values for an insert or an update. On the
 * read path, the current user id is resolved from the phone number saved in shared preferences,
 * and the first matching journey or activity row is loaded back into a model. Every database call
 * goes through MmbrInfoDbOperation.getInstance().
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model.Activities;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model.Customer;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model.Schedule;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.model.Signatures;

public class MmbrInfoDbTools {
	
	
	
	public static MmbrInfoDbTools sInstance;
	
	/**
	 * Shared operation object used for every query, insert and update below except the lookup in
	 * getUserID, which calls getInstance() itself.
	 */
	private MmbrInfoDbOperation dbOperation = MmbrInfoDbOperation.getInstance();

	/**
	 * The context is not kept; each method takes what it needs from its own arguments or the
	 * operation object.
	 */
	public MmbrInfoDbTools(Context context) {
		
	}
	
	
	//通过手机号查找用户id
	private String getUserID(Context mContext){
        String userid=null;
		// The phone number comes from the "usernumber" preference; when nothing is stored, the
		// literal "001" is looked up as if it were a mobile number.
		String number = SharedPreferenceUtils.getStringValue(mContext,"usernumber");
        if(TextUtils.isEmpty(number)) number="001";
		// After the fallback above the number is never empty, so this branch always runs.
		if(!TextUtils.isEmpty(number)){
			Cursor 	cursor = MmbrInfoDbOperation.getInstance().query("AudiA3_User", null,"mobile_number=?", new String[]{ number }, null, null );
			// Only the first matching user row counts. With no match the id also falls back to
			// "001", so a stored number that has no user row yields "001".
			if(cursor!= null && cursor.getCount()!=0) {
				cursor.moveToFirst();
				userid = cursor.getString( cursor.getColumnIndex("user_id") );
			}else {
				userid="001";
			}
			cursor.close();
		}
		
		// Non-null unless the matched row's user_id column itself holds NULL.
		return userid;
	}
	
	/**
	 * Returns null only when the resolved user id is empty. Otherwise it returns a Schedule filled
	 * from the first journey row of that user, or left with default fields when the user has none.
	 */
	public Schedule getScheduleInfoFromDB(Context context){
		Schedule schedule=null;
		String mUserid = getUserID(context);
		if(!TextUtils.isEmpty(mUserid)){
			Cursor sch_cur = dbOperation.query("AudiA3_Journey", null,"user_id=?", new String[]{ mUserid }, null, null );
			schedule=new Schedule();
			if(sch_cur!= null && sch_cur.moveToNext()) {
				schedule.setJourneyid( sch_cur.getString( sch_cur.getColumnIndex("journey_id") ) );
				schedule.setUserid( sch_cur.getString( sch_cur.getColumnIndex("user_id") ) );
				schedule.setReachtime(sch_cur.getString( sch_cur.getColumnIndex("reach_time")) );
				schedule.setReachairlinenumber(sch_cur.getString( sch_cur.getColumnIndex("reach_airline_number")) );
				// The column is spelled "hotleid" here and in ChangeScheduleToValues; both
				// spellings must change together or the value stops round-tripping.
				schedule.setHotelid(sch_cur.getString( sch_cur.getColumnIndex("hotleid")) );
				schedule.setHotelname(sch_cur.getString( sch_cur.getColumnIndex("hotel_name")) );
				schedule.setHoteladdress(sch_cur.getString(sch_cur.getColumnIndex("hotel_address")) );
				schedule.setHotelstartuptime(sch_cur.getString(sch_cur.getColumnIndex("hotel_startup_time")) );
				schedule.setHotelstartuppoint(sch_cur.getString(sch_cur.getColumnIndex("hotel_startup_point")) );
				schedule.setStartupairlinenumber(sch_cur.getString(sch_cur.getColumnIndex("startup_airline_number")) );
				schedule.setAirportPickUpInfo(sch_cur.getString(sch_cur.getColumnIndex("airportPickUpInfo")));
				schedule.setAirportOffInfo(sch_cur.getString(sch_cur.getColumnIndex("airportOffInfo")));
				schedule.setArrivalAddress(sch_cur.getString(sch_cur.getColumnIndex("arrivalAddress")));
				schedule.setLastupdatetime(sch_cur.getString(sch_cur.getColumnIndex("last_update_time")));
				schedule.setHoteFreeServvice(sch_cur.getString(sch_cur.getColumnIndex("hotel_free_Service")));
				schedule.setHoteDinerService(sch_cur.getString(sch_cur.getColumnIndex("hotel_diner_service")));
				schedule.setContact(sch_cur.getString(sch_cur.getColumnIndex("contact") ) );
			}
			sch_cur.close();
		}
		return schedule;
	}
	
	/**
	 * Unlike getScheduleInfoFromDB, this always returns a non-null Activities: it is empty when
	 * the user has no activity row, and only the first row is read when there are several.
	 */
	public Activities getActivitiesFromDb(Context context){
		String mUserid = getUserID(context);
		Cursor act_cur = dbOperation.query("AudiA3_Activity_Info", null, "user_id=?", new String[]{ mUserid }, null, null );
		Activities activities= new Activities();
		if(act_cur!=null&& act_cur.getCount()!=0){
			if(act_cur.moveToNext()){
				 activities.setActivitieId(act_cur.getString( act_cur.getColumnIndex("activity_id") ));
				 activities.setCustid( act_cur.getString( act_cur.getColumnIndex("user_id") ));
				 activities.setAssemblyTime( act_cur.getString( act_cur.getColumnIndex("aggregate_time")));
				 activities.setPlaceGroupNo( act_cur.getString( act_cur.getColumnIndex("ground_group_id")));
				 activities.setPlaceDescription( act_cur.getString( act_cur.getColumnIndex("ground_info")));
				 activities.setRoadGroupNo( act_cur.getString( act_cur.getColumnIndex("road_group_id")));
				 activities.setRoadDescription( act_cur.getString( act_cur.getColumnIndex("road_group_info")));
				 activities.setLastUpdateTime( act_cur.getString(act_cur.getColumnIndex("last_update_time")));
				}
			}
		if(act_cur!=null) act_cur.close();
		
		
		return activities;
	}
	
	/**
	 * True when at least one user row has exactly this mobile number; a null cursor counts as no
	 * user.
	 */
	public boolean isHavingUser(String phone){
		Cursor user_cur = dbOperation.query("AudiA3_User", null, "mobile_number=?",  new String[]{ phone }, null, null );
		if(user_cur!=null){
			if(user_cur.moveToNext()){
				user_cur.close();
				return true;
			}else{
		       user_cur.close();
			   return false;
			}
		}else {
			return false;
		}
	}
	
	/**
	 * 保存到数据库
	 * @param schedule
	 * @return
	 */
	public long saveScheduleInfoToData(Schedule schedule){
		ContentValues values = ChangeScheduleToValues(schedule);
		// Inserts unconditionally with no existence check; updateScheduleInfo is the path for a
		// journey that may already be stored.
		return dbOperation.insert("AudiA3_Journey", values);
	}
	
	
	/**
	 * Overwrites every mapped column of the row whose journey_id equals the schedule's id, so a
	 * model field that is null becomes SQL NULL in that row.
	 */
	public  int updateScheduleInfo(Schedule schedule){
		ContentValues values = ChangeScheduleToValues(schedule);
		return dbOperation.update("AudiA3_Journey", values, "journey_id=?", schedule.getJourneyid());
		
	}
	
	/**
	 * Works as an upsert keyed on user_id plus signin_station_id: no match inserts, exactly one
	 * match updates that row, and two or more matches leave the table unchanged. For example, a
	 * second sign-in by the same user at the same station rewrites the first row instead of adding
	 * one.
	 */
	public  void saveSinaturesInfoToData(Signatures sin){
		ContentValues values = changeSignaturesToValues(sin);
		Cursor cursor = dbOperation.query("AudiA3_signin", null, "user_id=? and signin_station_id=?", new String[]{sin.getUserid(),sin.getStationid()}, null, null);
				Log.e("AAAA", cursor.getCount()+"");
				if(cursor.getCount()==0){
					dbOperation.insert("AudiA3_signin", values);
				}else 
			if(cursor.getCount()==1){
				dbOperation.update( "AudiA3_signin", values,
						"user_id=? and signin_station_id=?", sin.getUserid(),sin.getStationid());
			}
				cursor.close();
	}

	/**
	 * Keyed on signin_id instead, so nothing changes when no row carries that id; createSignatures
	 * takes this path when isInsert is false.
	 */
	public int updateSinaturesInfoToData(Signatures sin){
		ContentValues values = changeSignaturesToValues(sin);
		return dbOperation.update("AudiA3_signin", values, "signin_id=?", sin.getSignId() );
	}
	
	public  long saveActivitiesInfoToData(Activities act){
		ContentValues values = changeActivitiesInfoToValues(act);
		// Plain insert into the activity table with no duplicate check.
		return dbOperation.insert("AudiA3_Activity_Info", values);
	}
	
	public  int updateActivitiesInfoToData(Activities act){
		ContentValues values =changeActivitiesInfoToValues(act);
		// Matches the row by activity_id; every mapped column is overwritten.
		return dbOperation.update("AudiA3_Activity_Info", values, "activity_id=?", act.getActivitieId() );
	}
	
	public long saveCustomerInfoToData(Customer custom){
		ContentValues values = changeCustomerInfoToValues(custom);
		// Plain insert into the user table with no duplicate check.
		return dbOperation.insert("AudiA3_User", values);
	}

	public int updateCustomerInfoToData(Customer custom){
		ContentValues values = changeCustomerInfoToValues(custom);
		// Matches the user row by the customer's user id.
		return dbOperation.update("AudiA3_User", values, "user_id=?", custom.getUserid());
	}
	
	
	
	/**
	 * Keys must stay identical to the column names read in getScheduleInfoFromDB. A getter that
	 * returns null is stored as SQL NULL.
	 */
	private ContentValues ChangeScheduleToValues(Schedule schedule){
		 ContentValues values = new ContentValues();
		 values.put("journey_id", schedule.getJourneyid());
		 values.put("user_id", schedule.getUserid()); 
		 values.put("reach_time",schedule.getReachtime()); 
		 values.put("reach_airline_number",schedule.getReachairlinenumber()); 
		 values.put("hotleid",schedule.getHotelid()); 
		 values.put("hotleid",schedule.getHotelid()); 
		 values.put("hotel_name",schedule.getHotelname()); 
		 values.put("hotel_address",schedule.getHoteladdress());
		 values.put("hotel_startup_time",schedule.getHotelstartuptime()); 
		 values.put("hotel_startup_point",schedule.getHotelstartuppoint());
		 values.put("startup_airline_number",schedule.getStartupairlinenumber()); 
		
		 values.put("arrivalAddress",schedule.getArrivalAddress());
		 values.put("airportPickUpInfo",schedule.getAirportPickUpInfo());
		 values.put("airportOffInfo",schedule.getAirportOffInfo());
		 values.put("last_update_time",schedule.getLastupdatetime());
		 values.put("hotel_diner_service",schedule.getHoteDinerService());
		 values.put("hotel_free_Service",schedule.getHoteFreeServvice());
		 values.put("contact",schedule.getContact());
		return values;
	}
	
	/**
	 * Includes signin_id, so an inserted row keeps the server's id and a later
	 * updateSinaturesInfoToData can find it.
	 */
	private ContentValues changeSignaturesToValues(Signatures sin){
		ContentValues values = new ContentValues();
		 values.put("signin_id",sin.getSignId() );
		 values.put("user_id",sin.getUserid());
		 values.put("signin_status", sin.getStatus());
		 values.put("signin_station_id", sin.getStationid());
		 values.put("signin_date", sin.getDate());
		 values.put("signin_type_id", sin.getTypeid());
		 values.put("signin_type_name", sin.getTypeneme());
		return  values;
	}
	
	/**
	 * Writes car_number as well as the columns that getActivitiesFromDb reads back.
	 */
	private ContentValues changeActivitiesInfoToValues(Activities act){
		ContentValues values = new ContentValues();
		 values.put("activity_id",act.getActivitieId() );
		 values.put("user_id",act.getCustid());
		 values.put("aggregate_time",act.getAssemblyTime());
		 values.put("ground_group_id",act.getPlaceGroupNo());
		 values.put("ground_info", act.getPlaceDescription());
		 values.put("road_group_id",act.getRoadGroupNo());
		 values.put("road_group_info",act.getRoadDescription());
		 values.put("car_number", act.getPlateNumber());
		 values.put("last_update_time", act.getLastUpdateTime());
		return  values;
	}
	/**
	 * Column values for the user table; user_id is also the key that updateCustomerInfoToData
	 * matches on.
	 */
	private ContentValues changeCustomerInfoToValues(Customer custom){
		ContentValues values = new ContentValues();
		values.put("user_id", custom.getUserid());
		values.put("user_name", custom.getName());
		values.put("mobile_number",custom.getNumber());
		values.put("is_bind",custom.getIsbind());
		values.put("bind_time",custom.getBindtime());
		values.put("app_reg_code",custom.getRegcode());
		values.put("two2src",custom.getTwo2src());
		values.put("last_update_time",custom.getLastupdatetime());
		return  values;
	}
	/**
	 * 插入或更新数据
	 * @param json
	 * @param isInsert
	 * @throws JSONException
	 */
	public  void inserOrUpdateData(JSONObject json,boolean isInsert)throws JSONException{
		// Sections run in a fixed order: customer, activities, signatures, schedule. A
		// JSONException from the customer part propagates and skips every later section.
		if( json.has("customer")){
			JSONObject jsonObjectCustomer = json.getJSONObject("customer");
			
			createCustomer(jsonObjectCustomer,isInsert);
		}
		
		if(json.has("activities")){
			// Any exception inside the activities array is swallowed so signatures and schedule
			// still run. Items before the failing one are already written, and the rest are
			// skipped.
			try {
				JSONArray jsonarrayActivities = json.getJSONArray("activities");
				createActivities(jsonarrayActivities,isInsert);
			} catch (Exception e){
			}
		}
		
		
		if(json.has("signatures")){
			// Same handling as activities: a failure here is dropped and processing continues with
			// the schedule.
			try {
				JSONArray jsonarraySignatures = json.getJSONArray("signatures");
				createSignatures(jsonarraySignatures,isInsert);
			} catch (Exception e) {
			}
		}
		
		
 	// Schedule errors propagate to the caller, but by then the earlier sections have already been
 	// written.
 	if(json.has("schedule")){
 			JSONObject  jsonobjectSchedule =json.getJSONObject("schedule");
 			createSchedule(jsonobjectSchedule,isInsert);
		}
		
		
		
	}
	
	
	/**
	 * 保存或更新行程数据到数据库
	 * @param jsonObject
	 * @param isInsert
	 * @throws JSONException
	 */
	private void  createSchedule(JSONObject jsonObject,boolean isInsert)throws JSONException{
		// A field stays null when its key is missing, so an update writes NULL into that column;
		// departureTime alone defaults to an empty string.
		String journeyid = null;
		String userid = null;
		String reachtime = null;
		String reachairlinenumber = null;
		String hotelid = null;
		String hotelname = null;
		String hoteladdress = null;
		String hotelstartuptime = null;
		String hotelstartuppoint = null;
		String startupairlinenumber = null;
		String arrivalAddress = null;
		String airportPickUpInfo = null;
		String airportOffInfo = null;
		String lastupdatetime = null;
		String hoteFreeServvice = null;
		String hoteDinerService = null;
		String contact = null;
		String departureTime = "";
		// getString coerces non-string JSON values, so a numeric scheduleId such as 42 arrives as
		// "42".
		if(jsonObject.has("scheduleId")) journeyid  = jsonObject.getString("scheduleId");
		if(jsonObject.has("custid")) userid  = jsonObject.getString("custid");
		if(jsonObject.has("arrivalTime")) reachtime = jsonObject.getString("arrivalTime");
		if(jsonObject.has("arrivalAirplaneNo")) reachairlinenumber  = jsonObject.getString("arrivalAirplaneNo");
		if(jsonObject.has("hotelId")) hotelid = jsonObject.getString("hotelId");
		if(jsonObject.has("hotelName")) hotelname = jsonObject.getString("hotelName");
		if(jsonObject.has("hotelAddress"))	hoteladdress = jsonObject.getString("hotelAddress");
		if(jsonObject.has("hotelLeaveTime")) hotelstartuptime = jsonObject.getString("hotelLeaveTime");
		if(jsonObject.has("hotelLeaveAddress")) hotelstartuppoint = jsonObject.getString("hotelLeaveAddress");
		if(jsonObject.has("departureAirplanNo")) startupairlinenumber = jsonObject.getString("departureAirplanNo");
		if(jsonObject.has("arrivalAddress")) arrivalAddress = jsonObject.getString("arrivalAddress");
		if(jsonObject.has("airportPickUpInfo")) airportPickUpInfo = jsonObject.getString("airportPickUpInfo");
		if(jsonObject.has("airportOffInfo")) airportOffInfo = jsonObject.getString("airportOffInfo");
		if(jsonObject.has("lastUpdateTime")) lastupdatetime = jsonObject.getString("lastUpdateTime");
		if(jsonObject.has("hotelDinerService")) hoteDinerService = jsonObject.getString("hotelDinerService");
		if(jsonObject.has("hotelFreeService")) hoteFreeServvice = jsonObject.getString("hotelFreeService");
		if(jsonObject.has("contact")) contact = jsonObject.getString("contact");
		if(jsonObject.has("departureTime")) departureTime = jsonObject.getString("departureTime");
		Schedule schedule= new Schedule(1, journeyid, userid, reachtime, reachairlinenumber, hotelid, hotelname,
				hoteladdress, hotelstartuptime, hotelstartuppoint, startupairlinenumber,arrivalAddress,airportPickUpInfo,airportOffInfo,lastupdatetime,hoteFreeServvice,hoteDinerService,contact,departureTime);
		// isInsert selects either a plain insert or an update keyed on the journey id.
		if(isInsert){
			saveScheduleInfoToData(schedule);
		}else{
			updateScheduleInfo(schedule);
		}
	}
	/**
	 * 保存或更新签到信息到数据库
	 * @param jsonArray
	 * @param isInsert
	 * @throws JSONException
	 */
	private void createSignatures(JSONArray jsonArray,boolean isInsert)throws JSONException{
		// Each element is written on its own, and no transaction is started here. A JSONException
		// on element i therefore leaves elements 0 to i-1 stored.
		for (int i = 0; i < jsonArray.length(); i++) {
			String signId = null;
			String custid = null;
			String typeid = null;
			String signTypeName = null;
			String stationId = null;
			String signatureTime = null;
			 JSONObject jsonObjectSign = jsonArray.getJSONObject(i);
			 if(jsonObjectSign.has("signId"))  signId =  jsonObjectSign.getString("signId");
			 if(jsonObjectSign.has("custid"))  custid =  jsonObjectSign.getString("custid");
			 if(jsonObjectSign.has("signTypeId"))  typeid =  jsonObjectSign.getString("signTypeId");
			 if(jsonObjectSign.has("signTypeName"))  signTypeName =  jsonObjectSign.getString("signTypeName");
			 if(jsonObjectSign.has("stationId"))  stationId =  jsonObjectSign.getString("stationId");
			 if(jsonObjectSign.has("signatureTime"))  signatureTime =  jsonObjectSign.getString("signatureTime");
			 
			 // The loop index goes in as the first constructor argument, and the status is fixed
			 // at "1" for every element.
			 Signatures sin = new Signatures(i, signId,  custid,"1", stationId, signatureTime, typeid, signTypeName);
			 // In insert mode the upsert in saveSinaturesInfoToData runs, so resending the same
			 // user and station pair updates that row instead of duplicating it.
			 if(isInsert){
				saveSinaturesInfoToData(sin);
			 }else{
				updateSinaturesInfoToData(sin);
			 }
			 
			 
			 
		}
	}
	/**
	 * 保存或更新活动信息
	 * @param jsonarrayActivities
	 * @param isInsert
	 * @throws JSONException
	 */
	public void createActivities(JSONArray jsonarrayActivities,boolean isInsert)throws JSONException{
		// Public, so it can also be called outside inserOrUpdateData; there, a JSONException
		// reaches the caller instead of being swallowed.
		for (int i = 0; i < jsonarrayActivities.length(); i++) {
			String activivitidId = null;
			String custid = null;
			String assemblyTime = null;
			String placeGroupNo = null;
			String  placeDescription = null;
			String roadGroupNo = null;
			String roadDescription = null;
			String plateNumber = null;
			String lastUpdateTime = null;
			 // getJSONObject throws when an element is not an object, which ends the loop with the
			 // earlier elements already written.
			 JSONObject jsonActivity = jsonarrayActivities.getJSONObject(i);
			 if(jsonActivity.has("activitieId"))  activivitidId = jsonActivity.getString("activitieId");
			 if(jsonActivity.has("custid"))  custid = jsonActivity.getString("custid");
			 if(jsonActivity.has("assemblyTime"))   assemblyTime = jsonActivity.getString("assemblyTime");
			 if(jsonActivity.has("placeGroupNo")) placeGroupNo =  jsonActivity.getString("placeGroupNo");
			 if(jsonActivity.has("placeDescription")) placeDescription =  jsonActivity.getString("placeDescription");
			 if(jsonActivity.has("roadGroupNo"))  roadGroupNo =  jsonActivity.getString("roadGroupNo");
			 if(jsonActivity.has("roadDescription"))  roadDescription =  jsonActivity.getString("roadDescription");
			 if(jsonActivity.has("plateNumber"))  plateNumber =  jsonActivity.getString("plateNumber");
			 if(jsonActivity.has("lastUpdateTime"))lastUpdateTime = jsonActivity.getString("lastUpdateTime");
			 // The loop index is the first argument; in update mode each element is matched on its
			 // activity id.
			 Activities act = new Activities(i, activivitidId, custid, assemblyTime, placeGroupNo, placeDescription, roadGroupNo, roadDescription, plateNumber, lastUpdateTime);
			 if(isInsert){
				saveActivitiesInfoToData(act);
			 }else{
				updateActivitiesInfoToData(act);
			 }
		}
	}
	
	/**
	 * 更新用户信息
	 * @param jsonCustomer
	 * @param isInsert
	 * @throws JSONException
	 */
	public  void  createCustomer(JSONObject jsonCustomer,boolean isInsert)throws JSONException{
		// Fields missing from the JSON stay null and, on update, overwrite the stored values with
		// NULL.
		String custid = null;
		String name = null;
		String mobile = null;
		String isValid = null;
		String validTime = null;
		String lastUpdateTime = null;
		if(jsonCustomer.has("custid")) custid  = jsonCustomer.getString("custid");
		if(jsonCustomer.has("name")) name  = jsonCustomer.getString("name");
		if(jsonCustomer.has("mobile")) mobile  = jsonCustomer.getString("mobile");
		if(jsonCustomer.has("isValid")) isValid  = jsonCustomer.getString("isValid");
		if(jsonCustomer.has("validTime")) validTime  = jsonCustomer.getString("validTime");
		if(jsonCustomer.has("lastUpdateTime")) lastUpdateTime  = jsonCustomer.getString("lastUpdateTime");
		 String regcode = null;
		 if(jsonCustomer.has("regcode")) regcode  = jsonCustomer.getString("regcode");
		 
		// The 1 and "img.png" are passed as given. Insert or update then follows isInsert, with
		// update matching on the customer's user id.
		Customer customer = new  Customer(1, custid,name,mobile, isValid, validTime, regcode, "img.png", lastUpdateTime);
		if(isInsert){
			saveCustomerInfoToData(customer);
		}else{
			updateCustomerInfoToData(customer);
		}

	}

}
