/*
 * Uploads one crash log file as a POST under the crash-log protocol id. The request carries a JSON
 * header with device, OS, app, user and project fields, plus the raw file bytes, which are first
 * read fully into memory. Results arrive through onResult and go on to an optional listener, so
 * setListener must run before uploadFile if the caller needs the response.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WinFileUploader extends WinProtocolBase{

	/**
	 * Receives only the parsed response; onResult drops the type and message.
	 */
	public static interface uploadResultListener {
		public void onUploaderResult(Response response);
	}
	
	private uploadResultListener mUploadResultListener;
	private String mFileName;
	private String mFullPath;
	private String mUsername;
	private String mUserId;
	private String mAppVersion;
	private String mProject;
	
	private String APPVER = "appver";
	private String UPLOADERFILE = "uploadFile";
	private String USERID = "userid";
	private String USERNAME = "username";
	private String PROJECT = "project";
	
	public WinFileUploader(Context context, String fullpath) {
		super(context);
		PROTOCOL_ID = ParserConstants.POST_TYPE_444_CRASH_LOG;
		mFullPath = fullpath; 
		mFileName = getLogFileName(fullpath);
	}
	
	public WinFileUploader(Context context, String fullpath, String appversion, String userid, String username, String project) {
		super(context);
		PROTOCOL_ID = ParserConstants.POST_TYPE_444_CRASH_LOG;
		mFullPath = fullpath;
		mFileName = getLogFileName(fullpath);
		mUsername = username;
		mUserId = userid;
		mAppVersion = appversion;
		mProject = project;
	}
	
    public void setListener(uploadResultListener listener){
    	mUploadResultListener = listener;
    }
    
    public void removeListener(){
    	mUploadResultListener = null;
    }

	public void setUserId(String userid) {
		mUserId= userid;
	}
	
	public void setUserName(String username) {
		mUsername= username;
	}
	
	public void setAppVersion(String appversion) {
		mAppVersion = appversion;
	}
	
	public void setProject(String project) {
		mProject = project;
	}
	
	/**
	 * Takes the text after the last slash, so /sdcard/log/crash.txt gives crash.txt; a path with
	 * no slash is returned whole because -1 + 1 is 0.
	 */
	private String getLogFileName(String fullpath) {		
		return fullpath == null ? "" : fullpath.substring(fullpath.lastIndexOf("/") + 1, fullpath.length());
	}
		
	@Override
	 public void onResult(int type, Response response, String message) {
		 if (mUploadResultListener != null) {
			 mUploadResultListener.onUploaderResult(response);
		 }
	 }
	
	private String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	@Override
	public String getRequestInfo() {
		JSONObject obj = null;
		// Runs before manufacturer and phonetype are read into the JSON.
		getBaseContent();
		// A missing version is looked up once and kept for later requests.
		if (mAppVersion == null) {
			mAppVersion = getAppVersion();
		}
		obj = new JSONObject();
		try {
			obj.put(MANUFACTURER, manufacturer);
	        obj.put(PHONETYPE, phonetype);
	        obj.put(OSVER, getOSVersion());
	        obj.put(APPVER, mAppVersion);
	        obj.put(UPLOADERFILE, mFileName);
	        obj.put(USERID, mUserId);
	        obj.put(USERNAME, mUsername);
	        obj.put(PROJECT, mProject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        LOG.D(TAG, obj.toString());
        return obj.toString();
	}
	
	@Override
	public int getProtocalType() {
		return POST;
	}
	
	
	public byte[] getContent(String filePath) {

		File file = new File(filePath);

		long fileSize = file.length();

		// The whole file goes into one byte array, whose length must fit in an int.
		if (fileSize > Integer.MAX_VALUE) {
			LOG.E(TAG, "file too big...");
			return null;
		}
		FileInputStream fi = null;
		
		try {
			fi = new FileInputStream(file);
			byte[] buffer = new byte[(int) fileSize];
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or the stream ends with -1.
			while (offset < buffer.length
					&& (numRead = fi.read(buffer, offset, buffer.length
							- offset)) >= 0) {
				offset += numRead;
			}
			// ensure all the bytes have been read in
			if (offset != buffer.length) {
				LOG.E(TAG,
						"Could not completely read file " + file.getName());
			}

			// Even after a short read the buffer is returned, with its unread tail left as zero
			// bytes.
			fi.close();
			return buffer;
		} catch (Exception e) {
			// Any exception hands the stream to Utils.close and yields null.
			Utils.close(fi);
			return null;
		}
	}
	
    public void uploadFile(String uploadurl) {
		// The file is read and the header built at call time, so the setters must run before this
		// call.
		byte[] crashcontent = getContent(mFullPath);
		mParserManager.postInfo(mReqCode, PROTOCOL_ID, uploadurl, getRequestInfo(), crashcontent, true);
    }
    
    public void uploadFile() {
    	uploadFile(mNaviHelper.getUploadUrl());
    }
}
