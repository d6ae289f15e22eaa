/*
 * Uploads a debug report built from whichever of four info holders was given. getRequestInfo
 * checks app info, then box info, then device info, then download info, and writes the first
 * non-null holder's fields with its subtype code, next to a timestamped log file name. sendRequest
 * builds that JSON once and passes it to postInfo both as the request string and as the byte
 * content. If all four holders are null, only the file name and timestamp keys are sent.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.debug.DebugAppDownloadActivity;
import elvonex.net.zenvotro.wincrm.frame.debug.DebugAppInfoActivity;
import elvonex.net.zenvotro.wincrm.frame.debug.DebugBoxInfoActivity;
import elvonex.net.zenvotro.wincrm.frame.debug.DebugDeviceInfoActivity;

public class WinProtocol446 extends WinProtocolBase
{
    public static final int ERR_CODE = 4466;

    private static final String UPLOADFILE = "uploadFile";

    private static final String UPLOADFILENAME = "uploadFileName";

    private static final String UPLOADFILEDATA = "uploadFileData";

    private static final String SUBTYPE = "subtype";

    private static final String APNSTOKEN="apnsToken";

    private static final String APPVERSION="appVersion";

    private static final String SVNVERSION="svnVersion";

    private static final String NAVIURL="naviURL";

    private static final String PLATFORM="platform";

    private static final String GROUP="group";
    
    private static final String SRC="src";

    private static final String CURRENTACCOUNT="currentAccount";

    private static final String LASTCRASHVIEW="lastCrashView";

    private static final String LASTCRASHLOG="lastCrashLog";

    private static final String BOXTYPE="boxType";

    private static final String SSID="ssid";

    private static final String REMINDTIME="remindTime";

    private static final String NAVIFILEINFO="naviFileInfo";

    private static final String JSONSTROF398="jsonStrOf398";

    private static final String LANG="lang";

    private static final String IPADDRESS="ipAddress";

    private static final String REMINDSPACE="remindSpace";

    private static final String DEVICETYPE="deviceType";

    private static final String IDENTITY="identity";

    private static final String OSVersion="OSVersion";

    private static final String ARRDOWNLOADRESOURCE="arrDownloadResource";

    private static final String SYNC302RESULT="sync302Result";

    /**
     * Subtype values written under "subtype", one per branch of getRequestInfo: JSONSAPP for app
     * info, JSONSBOX for box info, JSONSTROF404 for device info and JSONSTROF406 for download
     * info.
     */
    private static final String JSONSBOX="4461";

    private static final String JSONSTROF404="4462";

    private static final String JSONSAPP="4463";

    private static final String JSONSTROF406="4464";

    /**
     * At most one of these four is used per report; when several are non-null, the first in
     * getRequestInfo's order wins and the rest are ignored.
     */
    private DebugAppInfoActivity.AppInfo mAppInfo;

    private DebugBoxInfoActivity.BoxInfo mBoxInfo;

    private DebugDeviceInfoActivity.DeviceInfo mdDeviceInfo;

    private DebugAppDownloadActivity.AppDownlaod mAppDownlaod;

    public WinProtocol446(Context context, DebugAppInfoActivity.AppInfo appInfo, DebugBoxInfoActivity.BoxInfo boxInfo, DebugDeviceInfoActivity.DeviceInfo deviceInfo,
            DebugAppDownloadActivity.AppDownlaod appDownlaod)
    {
        super(context);
        mAppInfo = appInfo;
        mBoxInfo = boxInfo;
        mdDeviceInfo = deviceInfo;
        mAppDownlaod = appDownlaod;
        PROTOCOL_ID = 446;
    }
    @Override
    public void onResult(int reqCode, Response rsp, String actionName)
    {
      if (rsp.mError != 0)
      {
          if (rsp.mError == ERR_CODE)
          {
          }
      }

    }
    @Override
    public void sendRequest()
    {
        String url = mNaviHelper.getUploadUrl();
        byte[] crashcontent = null;
        // getRequestInfo runs once here, so the body and the bytes carry the same file name and
        // timestamps. getBytes uses the
        // platform default charset.
        String requestInfo = getRequestInfo();
        crashcontent = requestInfo.getBytes();
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, url, requestInfo, crashcontent, true);
    }
    @Override
    public String getRequestInfo()
    {
        // Each call builds a new object with fresh timestamps, so two calls give different file
        // names.
        JSONObject jo = new JSONObject();
        try {
            // The log name is the formatted current time with every ":" replaced by "_", plus
            // ".log"; uploadFile and uploadFileName both carry it.
            String log = DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis()).replace(":","_") + ".log";
            jo.put(UPLOADFILE,log);
            // This reads the clock a second time, so uploadFileData can show a later second than
            // the file name when the two reads fall on either side of a second boundary.
            jo.put(UPLOADFILEDATA,DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis()));
            jo.put(UPLOADFILENAME,log);
            if(mAppInfo!=null){
                jo.put(SUBTYPE,JSONSAPP);
                jo.put(APNSTOKEN,mAppInfo.getApnsToken());
                jo.put(APPVERSION,mAppInfo.getAppVersion());
                jo.put(SVNVERSION,mAppInfo.getSvnVersion());
                jo.put(NAVIURL,mAppInfo.getNaviURL());
                jo.put(PLATFORM,mAppInfo.getPlatform());
                jo.put(GROUP,mAppInfo.getGroup());
                jo.put(SRC,mAppInfo.getSrc());
                jo.put(CURRENTACCOUNT,mAppInfo.getCurrentAccount());
                jo.put(LASTCRASHVIEW,mAppInfo.getLastCrashView());
                jo.put(LASTCRASHLOG,"");
            } else if(mBoxInfo!=null){
                jo.put(SUBTYPE,JSONSBOX);
                jo.put(SSID,mBoxInfo.getSsid());
                jo.put(BOXTYPE,mBoxInfo.getBoxType());
                jo.put(REMINDTIME,mBoxInfo.getRemindTime());
                jo.put(NAVIFILEINFO,mBoxInfo.getNaviFileInfo());
                jo.put(JSONSTROF398,mBoxInfo.getJsonStrOf398());
            } else if(mdDeviceInfo!=null){
                jo.put(SUBTYPE,JSONSTROF404);
                jo.put(IDENTITY,mdDeviceInfo.getDeviceType());
                jo.put(LANG,mdDeviceInfo.getLang());
                jo.put(IPADDRESS,mdDeviceInfo.getIpAddress());
                jo.put(REMINDSPACE,mdDeviceInfo.getRemindSpace());
                jo.put(DEVICETYPE,mdDeviceInfo.getDeviceType());
                jo.put(OSVersion,mdDeviceInfo.getOSVersion());
            }else if(mAppDownlaod!=null){
                jo.put(SUBTYPE,JSONSTROF406);
                // JSONObject.wrap turns a collection or array into a JSONArray and a map into a
                // JSONObject; when it returns null, put drops the arrDownloadResource key.
                jo.put(ARRDOWNLOADRESOURCE,JSONObject.wrap(mAppDownlaod.getArrDownloadResource()));
                jo.put(SYNC302RESULT,mAppDownlaod.getSync302Result());
            }
        } catch (Exception e) {
            // An exception stops the remaining puts but keeps the keys already written, so a
            // failing getter yields a partial report rather than none.
            e.printStackTrace();
        }
        LOG.D(TAG, jo.toString());
        return jo.toString();
    }
    @Override
    public int getProtocalType()
    {
        return POST;
    }


}
