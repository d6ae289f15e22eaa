/*
 * Uploads a growth-log entry with an optional picture. sendRequest reads the picture file named by
 * the log's getPicUrl into bytes and records whether that read failed. It then passes the JSON
 * from getRequestInfo, together with those bytes, to mParserManager.postInfo with the upload URL.
 * onResult keeps the "id" field of a successful reply for getID. getRequestInfo depends on
 * mPicUnread, which only sendRequest sets, so the body is meant to be built through sendRequest.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.GrowthLog;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;

public class WinProtocol441 extends WinProtocolBase
{
    public static final String ID = "id";

    public static final String RECORDTIME = "recordtime";

    public static final String CONTENT = "content";

    public static final String HEIGHT = "height";

    public static final String WEIGHT = "weight";

    public static final String UPLOAD_FILE = "uploadFile";

    public static final String IMAGE = "imgdesp";

    public static final String USER = "user";

    public static final String OWNER="owner";

    public static final String MOBILE = "mobile";
    public static final String TITLE = "title";

    private GrowthLog mGrowthLog;

    private UserInfo mUser;

    private String mId;

    /**
     * True when a non-blank picture path was given but its bytes could not be read. It starts
     * false, so a body built before sendRequest includes the picture name without checking the
     * file.
     */
    private boolean mPicUnread;

    public WinProtocol441(Context context, UserInfo user, GrowthLog gLog)
    {
        super(context);
        mGrowthLog = gLog;
        mUser = user;
        PROTOCOL_ID = 441;
    }

    @Override
    public int getProtocalType()
    {
        return POST;
    }

    @Override
    public String getRequestInfo()
    {
        JSONObject jo = new JSONObject();
        try {
            jo.put(RECORDTIME, mGrowthLog.getRecordTime());
            jo.put(CONTENT, mGrowthLog.getContent());
            jo.put(HEIGHT, mGrowthLog.getHeight());
            jo.put(WEIGHT, mGrowthLog.getWeight());
            // Only the last path segment is sent, e.g. "/sdcard/a/b.jpg" gives "b.jpg"; a null
            // path or an unreadable picture file gives "". imgdesp and uploadFile both carry this name.
            String name = mPicUnread ? "" : getFileName(mGrowthLog.getPicUrl());
            jo.put(IMAGE, name);
            jo.put(UPLOAD_FILE, name);
            jo.put(USER, mUser.getId());
            jo.put(MOBILE,mUser.getMobileNum());
            jo.put(OWNER,mGrowthLog.getChild());
        }
        catch (Exception ex)
        {

        }
        LOG.D(TAG, jo.toString());
        return jo.toString();
    }

    @Override
    public void onResult(int reqCode, Response rsp, String actionName) {
        if (rsp.mError == 0) {
            try {
                JSONObject jo = new JSONObject(rsp.mContent);

                // A successful reply without "id" leaves mId unchanged, so getID returns null if
                // no id has ever arrived.
                if (jo.has(ID)) {
                    mId = jo.getString(ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public String getID() {
        return mId;
    }

    /**
     * Reads the whole file into one array sized from File.length. A missing or unreadable file
     * fails when FileInputStream opens it and returns null. A file over Integer.MAX_VALUE bytes
     * returns null without being opened.
     */
    private byte[] getContent(String filePath)
    {
        File file = new File(filePath);
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            LOG.E(TAG, "file too big...");
            return null;
        }
        else
        {
            try{
                FileInputStream fi = new FileInputStream(file);
                byte[] buffer = new byte[(int) fileSize];
                int offset = 0;
                int numRead = 0;
                // read may return fewer bytes than asked for, so the loop advances offset until
                // the buffer is full or read returns -1 at end of file.
                while (offset < buffer.length
                        && (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
                    offset += numRead;
                }
                // A short read is only logged: the buffer is still returned, with the unread bytes
                // left as zero.
                if (offset != buffer.length) {
                    LOG.E(TAG, "Could not completely read file " + file.getName());
                }
                fi.close();
                return buffer;
            }catch (Exception e)
            {
                LOG.E(TAG, "Could not read file " + filePath + ": " + e);
            }
        }

        return null;
    }

    @Override
    public void sendRequest()
    {
        String uploadurl = mNaviHelper.getUploadUrl();
        String path = mGrowthLog.getPicUrl();
        byte[] content = null;
        // A blank path skips reading, leaving content null and mPicUnread false.
        if(!StringUtils.isBlank(path)){
            content = getContent(path);
        }
        mPicUnread = !StringUtils.isBlank(path) && content == null;
        // The picture name in the JSON and the file bytes both come from getPicUrl, so they
        // describe the same file; when the file cannot be read, no name is sent.
        mParserManager.postInfo(mReqCode, PROTOCOL_ID, uploadurl, getRequestInfo(), content,true);
    }

    /**
     * A path with no "/" gives lastIndexOf -1, so the substring starts at 0 and the whole path is
     * returned; for example, "b.jpg" stays "b.jpg".
     */
    public String getFileName(String path){
        return path == null ? "":path.substring(path.lastIndexOf("/")+1, path.length());
    }
}
