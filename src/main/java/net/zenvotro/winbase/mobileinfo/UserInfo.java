/*
 * Wraps the Android TelephonyManager fetched in the constructor and offers one getter per
 * telephony query, most of which return the manager's answer unchanged. A few getters translate
 * the result: getNetworkType maps the type code to a readable label, getPhoneType turns its code
 * into a string, isNetworkRoaming turns the flag into 1 or 0, and getHomeNetwork picks a localized
 * operator name from the subscriber ID. init logs every query in turn, and isRoaming asks
 * ConnectivityManager instead. Construct before any other call, since every getter reads the
 * manager set there.
 */
package net.zenvotro.winbase.mobileinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import net.zenvotro.winbase.R;

public class UserInfo {
	private static final String TAG = UserInfo.class.getSimpleName();

	/**
	 * Each of these holds the value last returned by its matching getter; they are written on
	 * every call and stay null until then.
	 */
	private String mDeviceId;
	private String mPhoneNum;
	private String mPhoneType;
	private String mServiceProviderName;
	private String mSIMId;
	private String mNetworkType;
	
	/**
	 * Fetched once in the constructor and shared by every getter; it may be null if the system
	 * offers no telephony service.
	 */
	private TelephonyManager mTelMgr;
	Context mContext;

	public UserInfo(Context context) {
		mContext = context;
		mTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing manager is only logged, not rejected, so any later getter call on such an
		// instance throws NullPointerException.
		if (null == mTelMgr)
			Log.i(TAG, "TelephonyManager is null.");
	}
	
	public void init() {
		// Ready and absent SIM states get their own log text; every other state, such as
		// PIN-locked or unknown, shares the third message. getSimState is queried again for the
		// second test.
		if(mTelMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
	    {
	      Log.i("JUnit","良好");
	    }
	    else if(mTelMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
	    {
	      Log.i("JUnit","无SIM卡");
	    }
	    else
	    {
	      Log.i("JUnit","SIM卡被锁定或未知的状态");
	    }
	    // Each line below calls a getter afresh, so every value logged here is a fresh query of
	    // the telephony service rather than a cached field.
	    Log.i("JUnit","电话状态[0 无活动/1 响铃/2 摘机]:"+getCallState());
	    Log.i("JUnit","电话方位:"+getCellLocation());
	    Log.i("JUnit","唯一的设备ID:"+getDeviceId());
	    Log.i("JUnit","设备的软件版本号:"+getDeviceSoftwareVersion());
	    Log.i("JUnit","手机号:"+getLine1Number());
	    Log.i("JUnit","附近的电话的信息:"+getNeighboringCellInfo());
	    Log.i("JUnit","获取ISO标准的国家码，即国际长途区号:"+getNetworkCountryIso());
	    Log.i("JUnit","MCC+MNC:"+getNetworkOperator());
	    Log.i("JUnit","(当前已注册的用户)的名字:"+getNetworkOperatorName());
	    Log.i("JUnit","当前使用的网络类型:"+getNetworkType());
	    Log.i("JUnit","手机类型:"+getPhoneType());
	    Log.i("JUnit","SIM卡的国家码:"+getSimCountryIso());
	    
	    Log.i("JUnit","获取SIM卡提供的移动国家码和移动网络码.5或6位的十进制数字:"+getSimOperator());
	    Log.i("JUnit","服务商名称:"+getSimOperatorName());
	    Log.i("JUnit","SIM卡的序列号:"+getSimSerialNumber());
	    Log.i("JUnit","SIM的状态信息:"+getSimState());
	    Log.i("JUnit","唯一的用户ID:"+getSubscriberId());
	    Log.i("JUnit","取得和语音邮件相关的标签，即为识别符:"+getVoiceMailAlphaTag());
	    Log.i("JUnit","获取语音邮件号码:"+getVoiceMailNumber());
	    
	    Log.i("JUnit","ICC卡是否存在:"+hasIccCard());
	    Log.i("JUnit","是否漫游:"+isNetworkRoaming());
	    Log.i("JUnit","获取数据活动状态:"+getDataActivity());
	    Log.i("JUnit","获取数据连接状态:"+getDataState());
	}
	
	public String getHomeNetwork() {
		String homenetwork = null;
		// With no subscriber ID, for example when no SIM is present, the same resource as the "01"
		// case is returned.
		if (getSubscriberId() == null) {
			homenetwork = mContext.getString(R.string.chinaunicom);
		} else {
			// Takes characters 3 and 4 of the subscriber ID, the two digits after its three-digit
			// country code; an ID beginning 12301 yields "01". An ID shorter than five characters
			// makes substring throw StringIndexOutOfBoundsException.
			String iscmcc = getSubscriberId().substring(3, 5);
			// Pairs 00, 02 and 07 share one resource, while 01 and 03 each have their own; any
			// other pair gets the same resource as 03.
			if (iscmcc.equals("00") || iscmcc.equals("02") || iscmcc.equals("07")) {
				homenetwork = mContext.getString(R.string.chinamobile);
			} else if (iscmcc.equals("01")) {
				homenetwork = mContext.getString(R.string.chinaunicom);
			} else if (iscmcc.equals("03")) {
				homenetwork = mContext.getString(R.string.chinatelecom);
			} else {
				homenetwork = mContext.getString(R.string.chinatelecom);
			}
		}
		
		return homenetwork;
	}


    //电话状态
    public int getCallState(){
        return mTelMgr.getCallState();
    }
    
    //电话方位
    public CellLocation getCellLocation(){
        return mTelMgr.getCellLocation();
    }
    
    //唯一的设备ID
    public String getDeviceId(){
    	mDeviceId = mTelMgr.getDeviceId();
        return mDeviceId;
    }
    
    //设备的软件版本号：
    public String getDeviceSoftwareVersion(){
        return mTelMgr.getDeviceSoftwareVersion();
    }
    
    //手机号：GSM手机的 MSISDN.
    public String getLine1Number(){
    	mPhoneNum = mTelMgr.getLine1Number();
        return mPhoneNum;
    }
    
    //附近的电话的信息
    public List<NeighboringCellInfo> getNeighboringCellInfo(){
        return mTelMgr.getNeighboringCellInfo();    	
    }

    //获取ISO标准的国家码，即国际长途区号。
    public String getNetworkCountryIso(){
        return mTelMgr.getNetworkCountryIso();
    }
    
    //MCC+MNC :
    public String getNetworkOperator(){
        return mTelMgr.getNetworkOperator();
    }
    
    //按照字母次序的current registered operator(当前已注册的用户)的名字
    public String getNetworkOperatorName(){
        return mTelMgr.getNetworkOperatorName();
    }
    
    //当前使用的网络类型：
    public String getNetworkType(){
    	// Types with no case here, such as NETWORK_TYPE_LTE, land in default and report UNKNOWN,
    	// the same as NETWORK_TYPE_UNKNOWN.
    	switch (mTelMgr.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_EDGE: 	mNetworkType = "EDGE";
											break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:	mNetworkType = "EVDO revision 0";
											break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:	mNetworkType ="EVDO revision A";
											break;
			case TelephonyManager.NETWORK_TYPE_CDMA:	mNetworkType = "CDMA: Either IS95A or IS95B";
											break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:	mNetworkType = "1xRTT";
											break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:	mNetworkType = "EVDO revision B";
											break;
			case TelephonyManager.NETWORK_TYPE_GPRS:	mNetworkType = "GPRS";
											break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:	mNetworkType = "HSDPA";
											break;
			case TelephonyManager.NETWORK_TYPE_HSPA:	mNetworkType = "HSPA";
											break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:	mNetworkType = "HSUPA";
											break;
			case TelephonyManager.NETWORK_TYPE_UMTS:	mNetworkType = "UMTS";
											break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:	mNetworkType = "UNKNOWN";
			     							break;
			default:	mNetworkType = "UNKNOWN";
											break;
    	}
    	return mNetworkType;
    }
    
    //手机类型
    public String getPhoneType(){
    	// Returns the numeric phone-type constant as text, for example "1" for PHONE_TYPE_GSM, not
    	// a name.
    	mPhoneType = "" + mTelMgr.getPhoneType();
        return mPhoneType;
        
        
    }
    
    //SIM卡的国家码：
    public String getSimCountryIso(){
        return mTelMgr.getSimCountryIso();
    }
    
    //获取SIM卡提供的移动国家码和移动 网络码。5或6位的十进制数
    public String getSimOperator(){
        return mTelMgr.getSimOperator();
    }
    
    //服务商名称：
    public String getSimOperatorName(){
        mServiceProviderName = mTelMgr.getSimOperatorName();
        return mServiceProviderName;
    }

    //Returns the serial number of the SIM, if applicable.
    public String getSimSerialNumber(){
    	mSIMId = mTelMgr.getSimSerialNumber();
        return mSIMId;
    }

    //SIM的状态信息：
    public int getSimState(){
        return mTelMgr.getSimState();
    }

    //唯一的用户ID
    public String getSubscriberId(){
        return mTelMgr.getSubscriberId();
    }

    //取得和语音邮件相关的标签，即为识别符
    public String getVoiceMailAlphaTag(){
        return mTelMgr.getVoiceMailAlphaTag();
    }

    //获取语音邮件号码：
    public String getVoiceMailNumber(){
         return mTelMgr.getVoiceMailNumber();
    }
    
    //ICC卡是否存在
    public boolean hasIccCard(){
        return mTelMgr.hasIccCard();
    }

    //是否漫游:
    public int isNetworkRoaming(){
        // Encodes roaming as an int, 1 when roaming and 0 otherwise, so init logs a number.
        return  mTelMgr.isNetworkRoaming() ? 1:0;
    }
    
    /**
     * Uses the Context passed in rather than mContext, and reads the mobile network's NetworkInfo
     * through ConnectivityManager, not TelephonyManager.
     */
    public boolean isRoaming ( Context context ) {  
    	  boolean bflag = false ;  
    	  ConnectivityManager conn = (ConnectivityManager) context  
    	    .getSystemService( Context.CONNECTIVITY_SERVICE );  
    	  NetworkInfo info = conn . getNetworkInfo ( ConnectivityManager . TYPE_MOBILE );  
    	  // With no mobile network info, for example on a device without mobile data, the result
    	  // stays false.
    	  if ( info != null )  
    	   bflag = info . isRoaming ();  
    	  return bflag;  
    }  
    
    //获取数据活动状态
    public int getDataActivity(){
        return mTelMgr.getDataActivity();
    }

    //获取数据连接状态
    public int getDataState(){
        return  mTelMgr.getDataState();
    }
    
}
