/*
 * Reports one crash: getRequestInfo describes it as JSON and getPostFile supplies the raw log
 * file. Both read the first entry of mEvents, so initEvent must be given a non-empty list whose
 * first entry is a WinStatCrashEvent before sendRequest. The base class posts the body and the
 * file bytes together to the upload URL, and any later events in the list are not sent.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 发送崩溃日志统计信息
 * @Package net.zenvotro.winbase.protocol
 * 
 */
public class WinProtocol444 extends WinProtocolBase {

    private String APPVER = "appver";

    private String UPLOADERFILE = "uploadFile";

    private String USERID = "userid";

    private String USERNAME = "username";

    private String PROJECT = "project";

    public WinProtocol444(Context context) {
        super(context);
        PROTOCOL_ID = ParserConstants.POST_TYPE_444_CRASH_LOG;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    /**
     * Returns the part after the last '/', e.g. "/sdcard/logs/crash_1.txt" gives "crash_1.txt",
     * and null gives "".
     */
    public String getLogFileName(String fullpath) {
        String name = "";
        if (fullpath == null) {
            return name;
        }
        // With no '/', lastIndexOf returns -1, so the substring starts at 0 and the whole path is
        // returned.
        name = fullpath.substring(fullpath.lastIndexOf("/") + 1,
                fullpath.length());
        return name;
    }

    @Override
    public String getRequestInfo() {
        LOG.e("444getRequestInfo", "444getRequestInfo");
        getBaseContent();
        JSONObject obj = new JSONObject();
        try {
            // Only the first event is used; an empty list throws IndexOutOfBoundsException, which
            // this handler does not catch.
            WinStatCrashEvent event = (WinStatCrashEvent) mEvents.get(0);
            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);
            obj.put(OSVER, event.getOSVersion());
            obj.put(APPVER, event.getAppVersion());
            obj.put(USERID, event.getUserId());
            obj.put(USERNAME, event.getUserName());
            obj.put(PROJECT, event.getProject());
            // Only the file name goes into the JSON; the file's bytes travel separately through
            // getPostFile.
            obj.put(UPLOADERFILE, getLogFileName(event.getCrashLogPath()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LOG.D(TAG, "this request size is: " + obj.toString().getBytes().length
                + " byte ");
        LOG.D(TAG, obj.toString());
        return obj.toString();
    }

    @Override
    public byte[] getPostFile() {
        WinStatCrashEvent event = (WinStatCrashEvent) mEvents.get(0);
        // Returns null when the log cannot be read, and that null is what the base class passes on
        // as the file.
        return getContent(event.getCrashLogPath());
    }

    public byte[] getContent(String filePath) {
        byte[] buffer = null;
        File file = new File(filePath);
        long fileSize = file.length();
        // A Java array cannot hold more than Integer.MAX_VALUE bytes, so larger files return null
        // instead of being read.
        if (fileSize > Integer.MAX_VALUE) {
            LOG.E(TAG, "file too big...");
            return null;
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            buffer = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked, so it is called until the buffer is full or
            // it returns -1 at end of file.
            while (offset < buffer.length
                    && (numRead = fi.read(buffer, offset,
                            buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            // 确保所有数据均被读取
            if (offset != buffer.length) {
                LOG.E(TAG, "Could not completely read file " + file.getName());
            }
            fi.close();
        } catch (Exception e) {
            // Any failure returns null; a missing file has length 0, but opening it throws
            // FileNotFoundException, so the result is null rather than an empty array.
            buffer = null;
            Utils.close(fi);
        }
        return buffer;
    }

    @Override
    public int getProtocalType() {
        return POST;
    }
}
