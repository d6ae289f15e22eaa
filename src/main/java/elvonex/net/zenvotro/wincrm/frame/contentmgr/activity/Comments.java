/*
 * Holds one comment's user name, text, date and avatar as strings set through its setters.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

/**
 * One comment of an article (customerName, content, created, avatar of the server's list).
 */
public class Comments {

    private String mUsername;

    private String mContent;

    /**
     * Kept as the string given; no date parsing happens here.
     */
    private String mDate;

    private String mAvatar;

    public void setmUsername(String username) {
        mUsername = username;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String content) {
        mContent = content;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String date) {
        mDate = date;
    }

    public void setmAvatar(String avatar) {
        mAvatar = avatar;
    }
}
